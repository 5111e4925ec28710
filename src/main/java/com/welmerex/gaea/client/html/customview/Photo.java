/*
 * A data holder for one album photo that can travel between activities inside an Intent or Bundle.
 * writeToParcel and the private Parcel constructor must write and read the fields in the same
 * order, so a new field has to be added at the same place in both. CREATOR is the static field
 * Android looks up to rebuild Photo objects and arrays.
 */
package com.welmerex.gaea.client.html.customview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of an album: id, icon and full image (as resolved paths and as written in the page),
 * caption and cell colour, whether icon and image come from the network, and how often each was
 * requested. Parcelable, so AlbumView can hand the list to PhotoActivity.
 */
public class Photo implements Parcelable {
	public String photoId = "";
	public String photoIcon = "";
	public String photoIconOriginal = "";
	public String photoSrc = "";
	public String photoSrcOriginal = "";
	public String photoCaption = "";
	public int photoCellColor;
	public int reqIconIndex;
	public int reqSrcIndex;
	public boolean isIconNetImage;
	public boolean isSrcNetImage;

	public Photo() {
	}

	private Photo(Parcel in) {
		photoId = in.readString();
		photoIcon = in.readString();
		photoIconOriginal = in.readString();
		photoSrc = in.readString();
		photoSrcOriginal = in.readString();
		photoCaption = in.readString();
		photoCellColor = in.readInt();
		reqIconIndex = in.readInt();
		reqSrcIndex = in.readInt();
		isIconNetImage = in.readInt() != 0;
		isSrcNetImage = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoId);
		dest.writeString(photoIcon);
		dest.writeString(photoIconOriginal);
		dest.writeString(photoSrc);
		dest.writeString(photoSrcOriginal);
		dest.writeString(photoCaption);
		dest.writeInt(photoCellColor);
		dest.writeInt(reqIconIndex);
		dest.writeInt(reqSrcIndex);
		// Booleans are written as the ints 1 or 0 and read back with "!= 0".
		dest.writeInt(isIconNetImage ? 1 : 0);
		dest.writeInt(isSrcNetImage ? 1 : 0);
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		@Override
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		@Override
		public Photo[] newArray(int size) {
			// Gives an array of nulls for the caller to fill.
			return new Photo[size];
		}
	};
}
