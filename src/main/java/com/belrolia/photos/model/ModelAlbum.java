/*
 * Holds one album's data (ids, a position, a photo count, a name and paths for the album, a video
 * and a photo) and lets it pass between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must agree on order: four ints, then four strings. CREATOR rebuilds instances
 * from that stream. The ischeck and visiable flags are not written, so a copy read back from a
 * parcel always has them false.
 */
package com.belrolia.photos.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAlbum implements Parcelable {
  public int mIdAlbum, mIdPhotos, mIdPosition,mNumberPhoto;
  public String mNameAlbum, mPathAlbum, mPathVideo, mPathPhoto;
  public boolean ischeck=false, visiable=false;
  
  
  public ModelAlbum()  {
    
  }
  
  public int getmIdPhotos() {
	return mIdPhotos;
	}
	public void setmIdPhotos(int mIdPhotos) {
		this.mIdPhotos = mIdPhotos;
	}
	public int getmNumberPhoto() {
		return mNumberPhoto;
	}
	public void setmNumberPhoto(int mNumberPhoto) {
		this.mNumberPhoto = mNumberPhoto;
	}
	public String getmPathVideo() {
		return mPathVideo;
	}
	public void setmPathVideo(String mPathVideo) {
		this.mPathVideo = mPathVideo;
	}
	public String getmPathPhoto() {
		return mPathPhoto;
	}
	public void setmPathPhoto(String mPathPhoto) {
		this.mPathPhoto = mPathPhoto;
	}
	
	/**
	 * Android looks this static field up by name when unparceling; it hands each parcel to the
	 * Parcel constructor below.
	 */
	public static final Parcelable.Creator<ModelAlbum> CREATOR = new Parcelable.Creator<ModelAlbum>() {
		public ModelAlbum createFromParcel(Parcel in) {
			return new ModelAlbum(in);
		}

		public ModelAlbum[] newArray(int size) {
			return new ModelAlbum[size];
		}
  };
  public ModelAlbum(Parcel parcel) {
	  mIdAlbum = parcel.readInt();
	  mIdPhotos = parcel.readInt();
	  mIdPosition = parcel.readInt();
	  mNumberPhoto = parcel.readInt();
	  mNameAlbum = parcel.readString();
	  mPathAlbum = parcel.readString();
	  mPathVideo = parcel.readString();
	  mPathPhoto = parcel.readString();
	 
  }
  
  

  public int getmIdAlbum() {
    return mIdAlbum;
  }
  public int getmIdPosition() {
	return mIdPosition;
  }
  public void setmIdPosition(int mIdPosition) {
	this.mIdPosition = mIdPosition;
  }
  public void setmIdAlbum(int mIdAlbum) {
    this.mIdAlbum = mIdAlbum;
  }
  public String getmNameAlbum() {
    return mNameAlbum;
  }
  public void setmNameAlbum(String mNameAlbum) {
    this.mNameAlbum = mNameAlbum;
  }
  public String getmPathAlbum() {
    return mPathAlbum;
  }
  public void setmPathAlbum(String mPathAlbum) {
    this.mPathAlbum = mPathAlbum;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Any field added here must be read at the same position in the Parcel constructor, or every
    // later field reads shifted data.
    parcel.writeInt(this.mIdAlbum);
    parcel.writeInt(this.mIdPhotos);
    parcel.writeInt(this.mIdPosition);
    parcel.writeInt(this.mNumberPhoto);
    parcel.writeString(this.mNameAlbum);
    parcel.writeString(mPathAlbum);
    parcel.writeString(mPathVideo);
    parcel.writeString(mPathPhoto);
    
   
  }


}
