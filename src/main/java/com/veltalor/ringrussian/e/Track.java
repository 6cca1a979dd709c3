/*
 * Holds one audio track's display and playback data and moves it between Android components as a
 * Parcelable. The Parcel constructor reads fields back in exactly the order writeToParcel writes
 * them: title, path, the four flags, itemId, then the three counters. CREATOR is the factory
 * Android uses to rebuild single instances and arrays from a Parcel.
 */
package com.veltalor.ringrussian.e;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Track data passed between components as a Parcelable. artist and extension are not written to
 * the parcel, so they arrive null.
 */
public class Track implements Parcelable {

	public String title;
	public String artist;
	public String extension;
	public String path;
	public boolean isRemote;
	public boolean isSelected;
	public boolean isPlaying;
	public boolean isLocal;

	public int downloads;
	public int plays;
	public int durationSeconds;
	public String itemId;

	public Track() {
	}

	/**
	 * Any field added to the parcel must be read here at the same position it is written in
	 * writeToParcel, or every later field is read from the wrong slot.
	 */
	protected Track(Parcel in) {
		title = in.readString();
		path = in.readString();
		isSelected = in.readByte() != 0;
		isRemote = in.readByte() != 0;
		isPlaying = in.readByte() != 0;
		isLocal = in.readByte() != 0;
		itemId = in.readString();
		downloads = in.readInt();
		plays = in.readInt();
		durationSeconds = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(path);
		// Each flag is written as 1 or 0, and the reader treats any non-zero value as true.
		dest.writeInt(isSelected ? 1 : 0);
		dest.writeInt(isRemote ? 1 : 0);
		dest.writeInt(isPlaying ? 1 : 0);
		dest.writeInt(isLocal ? 1 : 0);
		dest.writeString(itemId);
		dest.writeInt(downloads);
		dest.writeInt(plays);
		dest.writeInt(durationSeconds);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	public static final Creator<Track> CREATOR = new Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};
}
