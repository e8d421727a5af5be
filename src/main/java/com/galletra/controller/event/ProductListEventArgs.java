/*
 * Pairs an operation status with a product list; UserController fills it from the finished
 * product-list processes.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Product;

import java.util.ArrayList;

public class ProductListEventArgs extends StatusEventArgs {

	private ArrayList<Product> products = null;
	public ProductListEventArgs(OperErrorCode errCode,
			ArrayList<Product> products) {
		super(errCode);

		this.products = products;
	}
	public ArrayList<Product> getProducts() {
		return products;
	}
	
	

}
