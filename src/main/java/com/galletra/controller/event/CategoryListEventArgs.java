/*
 * Pairs an operation status with a category list for a listener; the constructor stores the list
 * reference as given, so it can be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Category;

import java.util.ArrayList;

public class CategoryListEventArgs extends StatusEventArgs{

	private ArrayList<Category> categoryList = null;
	
	public CategoryListEventArgs(OperErrorCode errCode, ArrayList<Category> categoryList) {
		super(errCode);
		this.categoryList = categoryList;
	}
	
	public ArrayList<Category> getCategoryList() {
		return this.categoryList;
	}

	
	
	
}
