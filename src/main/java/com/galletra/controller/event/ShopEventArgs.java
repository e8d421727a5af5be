/*
 * Pairs an operation status with one Shop; UserController.getShop fills it from the finished
 * process.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Shop;

public class ShopEventArgs extends StatusEventArgs {

	private Shop Shop = null;

	public ShopEventArgs(OperErrorCode errCode, Shop shop) {
		super(errCode);

		this.Shop = shop;
	}

	public Shop getShop() {
		return Shop;
	}

}
