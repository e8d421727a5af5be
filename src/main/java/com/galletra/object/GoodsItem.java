/*
 * Goods listing with the seller's image and name, the goods image and description, shelf status,
 * stock and sales counters, and a time value. It travels between Android components as a
 * Parcelable, whose read and write sequences must stay in step.
 */
package com.galletra.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class GoodsItem extends BaseObject {
	public String userImageUrl = "";
	public String goodsImageUrl = "";
	public String userName = "";
	public String goodsDesc = "";
	// 1：上架  2：已下架
	public int status;
	public int inventory;
	public int salesVolume;
	public int transmitAmount; // 转发数
	public int browerAmount; // 浏览量
	public long time;
  /**
   * Values that the status field takes.
   */
  public static final int ON_STORE = 1;
	public static final int OFF_STORE = 2;

	/**
	 * Reads ten values in the same order writeToParcel writes them: four strings, five ints, then
	 * time as a long. Adding a field means changing both methods in the same position.
	 */
	private GoodsItem(Parcel parcel) {

		userImageUrl = parcel.readString();
		goodsImageUrl = parcel.readString();
		userName = parcel.readString();
		goodsDesc = parcel.readString();
		status = parcel.readInt();
		inventory = parcel.readInt();
		salesVolume = parcel.readInt();
		transmitAmount = parcel.readInt();
		browerAmount = parcel.readInt();
		time = parcel.readLong();
	}

	/**
	 * Parcelable requires this static CREATOR to unmarshal single items and arrays.
	 */
	public static final Creator<GoodsItem> CREATOR = new Creator<GoodsItem>() {

		@Override
		public GoodsItem createFromParcel(Parcel source) {

			return new GoodsItem(source);
		}

		@Override
		public GoodsItem[] newArray(int size) {

			return new GoodsItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {

		parcel.writeString(userImageUrl);
		parcel.writeString(goodsImageUrl);
		parcel.writeString(userName);
		parcel.writeString(goodsDesc);
		parcel.writeInt(status);
		parcel.writeInt(inventory);
		parcel.writeInt(salesVolume);
		parcel.writeInt(transmitAmount);
		parcel.writeInt(browerAmount);
		parcel.writeLong(time);
	}

	@Override
	public long insertIntoDb(Context context) {
		return 0;
	}

}
