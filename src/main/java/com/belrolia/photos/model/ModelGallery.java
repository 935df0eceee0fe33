/*
 * Describes one gallery file (database id, photo id, path, name, extension and a video flag) and
 * makes it Parcelable. writeToParcel emits an int, three strings, an int, then a byte for isVideo,
 * and the Parcel constructor reads them back in that order. The byte comes after the second int
 * here but before it in ModelAlbumViews, so the two formats are not interchangeable.
 */
package com.belrolia.photos.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelGallery implements Parcelable {
  public int mId, mIdPhoto;//id trong csdl
  public String mPath;
  public String mNamePhoto;// ten
  public String mExetension;// phan mo rong
  public boolean isVideo;
  
  
  
  public ModelGallery()  {}

  public int getmIdPhoto() {
	return mIdPhoto;
}
public void setmIdPhoto(int mIdPhoto) {
	this.mIdPhoto = mIdPhoto;
}

public String getmNamePhoto() {
    return mNamePhoto;
  }
  public void setmNamePhoto(String mname) {
    this.mNamePhoto = mname;
  }
  public String getmExetension() {
	    return mExetension;
	  }
	  public void setmExetension(String mExetension) {
	    this.mExetension = mExetension;
	  }
  public String getmPath() {
    return mPath;
  }
  public void setmPath(String mPath) {
    this.mPath = mPath;
  }

  public int getmId() {
    return mId;
  }
  public void setmId(int mId) {
    this.mId = mId;
  }
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(this.mId);
    parcel.writeString(mPath);
    parcel.writeString(mNamePhoto);
    parcel.writeString(mExetension);
    parcel.writeInt(mIdPhoto);
    // 1 encodes true and 0 false; the reader treats only 1 as true.
    parcel.writeByte((byte) (isVideo ? 1 : 0));
  }

  /**
   * Android finds this field by name when unparceling ModelGallery.
   */
  public static Creator<ModelGallery> CREATOR = new Creator<ModelGallery>() {

  @Override
  public ModelGallery createFromParcel(Parcel parcel) {
    return new ModelGallery(parcel);
  }

  @Override
  public ModelGallery[] newArray(int size) {
    return new ModelGallery[size];
  }
  };
  public ModelGallery(Parcel parcel) {
    this.mId = parcel.readInt();
    this.mPath = parcel.readString();
    this.mNamePhoto = parcel.readString();
    this.mExetension = parcel.readString();
    this.mIdPhoto = parcel.readInt();
    this.isVideo = parcel.readByte() == 1;
  }

}
