/*
 * Category tree node passed between components as a Parcelable. Key, display text and child nodes
 * are written and read back in one fixed order, recursing through the children. The product list
 * stays in memory only, so a node rebuilt from a Parcel has an empty product list.
 */
package com.galletra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A category node (key, display value, children). The recommend list also hangs products on it;
 * those are not parcelled.
 */
public class Category implements Parcelable {
	private String key = "";
	private String value = "";
	private ArrayList<Category> childCategories = new ArrayList<Category>();
	private ArrayList<Product> productList = new ArrayList<Product>();

	public Category() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ArrayList<Category> getChildCategories() {
		return childCategories;
	}

	public void setChildCategories(ArrayList<Category> childCategories) {
		this.childCategories = childCategories;
	}

	public ArrayList<Product> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(key);
		parcel.writeString(value);
		// writeTypedList calls writeToParcel on each child, so the whole subtree is written depth
		// first.
		parcel.writeTypedList(childCategories);
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel parcel) {
			Category category = new Category();
			// Reads must follow the write order exactly (key, value, then children); a reordered
			// read would shift every later value.
			category.key = parcel.readString();
			category.value = parcel.readString();
			// Fills the new node's empty list in place, reusing CREATOR so nested children are
			// rebuilt the same way.
			parcel.readTypedList(category.childCategories, CREATOR);
			return category;
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
