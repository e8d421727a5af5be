/*
 * Photo tag passed between screens as a Parcelable, with each field written and read back in one
 * fixed order. A new Tag has empty text, zero margins and direction 1.
 */
package com.galletra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text tag placed on a product photo; the margins are fractions of the image size.
 */
public class Tag implements Parcelable {
	private String content = "";
	private double xMargin;
	private double yMargin;
	/**
	 * Defaults to 1 when no direction is set; the same value is restored from a Parcel.
	 */
	private int direction = 1;

	public Tag() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public double getxMargin() {
		return xMargin;
	}

	public void setxMargin(double xMargin) {
		this.xMargin = xMargin;
	}

	public double getyMargin() {
		return yMargin;
	}

	public void setyMargin(double yMargin) {
		this.yMargin = yMargin;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// createFromParcel reads in this same order (text, x, y, direction); a new field must be
		// added at the same place in both methods.
		parcel.writeString(content);
		parcel.writeDouble(xMargin);
		parcel.writeDouble(yMargin);
		parcel.writeInt(direction);
	}

	public static final Creator<Tag> CREATOR = new Creator<Tag>() {
		@Override
		public Tag createFromParcel(Parcel parcel) {
			Tag tag = new Tag();
			tag.content = parcel.readString();
			tag.xMargin = parcel.readDouble();
			tag.yMargin = parcel.readDouble();
			tag.direction = parcel.readInt();
			return tag;
		}

		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};
}
