/*
 * Wraps an int and a string as a Parcelable, writing and reading the two values in the same fixed
 * order.
 */
package com.galletra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelPair implements Parcelable {

	public int first;
	public String second;
	
	/**
	 * Android calls CREATOR to rebuild instances from a Parcel. It delegates to the Parcel
	 * constructor below.
	 */
	public static final Parcelable.Creator<ParcelPair> CREATOR = new Parcelable.Creator<ParcelPair>() {
		
		@Override
		public ParcelPair createFromParcel(Parcel source) {		
			return new ParcelPair(source);
		}

		@Override
		public ParcelPair[] newArray(int size) {
			return new ParcelPair[size];
		}
		
	};
	
	public ParcelPair(int first, String second) {
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The int goes before the string because the Parcel constructor reads them back in exactly
		// this order.
		dest.writeInt(first);
		dest.writeString(second);
	}
	
	/**
	 * 构造函数
	 * @param in
	 */
	ParcelPair(Parcel in) {
		first = in.readInt();
		second = in.readString();
	}
	
}
