/*
 * Carries one item shown inside an album (database id, owning photo id, album name, file path,
 * name, extension and a video flag) and parcels it between components. The Parcel constructor
 * reads exactly what writeToParcel writes: an int, three strings, a byte for isVideo, an int, then
 * a string. ischeck and visiable are not parcelled and come back false.
 */
package com.belrolia.photos.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAlbumViews implements Parcelable {
	  int  mId;// id trong csdl
	  public int mIdPhotos;
	  public String mNameAlbum; 
	  public String mFilePath;
	  public String mNamePhoto;// ten
	  public String mExetension;// phan mo rong
	  public boolean ischeck=false, visiable=false, isVideo=false;
	  
	  
	  public ModelAlbumViews()  {
		    
	  }
	 
	 
	  public String getmNameAlbum() {
		  return mNameAlbum;
	  }
		
	  public void setmNameAlbum(String mNameAlbum) {
		  this.mNameAlbum = mNameAlbum;
	  }

	  public int getmIdPhotos() {
		return mIdPhotos;
	   }
  
  	  public void setmIdPhotos(int mIdPhotos) {
		this.mIdPhotos = mIdPhotos;
	   }
		
	public static Parcelable.Creator<ModelAlbumViews> CREATOR = new Parcelable.Creator<ModelAlbumViews>() {
		public ModelAlbumViews createFromParcel(Parcel in) {
			return new ModelAlbumViews(in);
		}

		public ModelAlbumViews[] newArray(int size) {
			return new ModelAlbumViews[size];
		}
  };
  
  public ModelAlbumViews(Parcel parcel) {
	  mId = parcel.readInt();
	  mFilePath = parcel.readString();
	  mNamePhoto = parcel.readString();
	  mExetension = parcel.readString();
	  // The boolean travels as one byte; only 1 reads as true, so any other value gives false.
	  isVideo = parcel.readByte() == 1;
	  mIdPhotos = parcel.readInt();
	  mNameAlbum = parcel.readString();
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
  public String getmFilePath() {
    return mFilePath;
  }
  public void setmFilePath(String mFilePath) {
    this.mFilePath = mFilePath;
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
    parcel.writeString(mFilePath);
    parcel.writeString(mNamePhoto);
    parcel.writeString(mExetension);
    // Sits between the extension and mIdPhotos to match the read order in the Parcel constructor.
    parcel.writeByte((byte) (isVideo ? 1 : 0));
    parcel.writeInt(mIdPhotos);
    parcel.writeString(mNameAlbum);
  }

}
