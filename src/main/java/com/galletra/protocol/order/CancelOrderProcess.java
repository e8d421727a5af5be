/*
 * Builds a cancel request for one order, sending the order id to either a buyer cancel endpoint or
 * a seller refuse endpoint, chosen by the buyer flag. setOrder must be called before the
 * parameters are built, because getInfoParameter reads mOrder.getId() with no null check.
 */
package com.galletra.protocol.order;

import android.util.Pair;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

/**
* @Description 取消订单
*/
public class CancelOrderProcess extends BaseProcess {
	private Order mOrder;
	/**
	 * Defaults to false, so unless setBuyer(true) is called the seller path
	 * order_seller/refuse_online is used.
	 */
	private boolean isBuyer = false;
	
	public void setBuyer(boolean isBuyer){
		this.isBuyer = isBuyer;
	}
	
	public void setOrder(Order mOrder) {
		this.mOrder = mOrder;
	}

	@Override
	protected String getRequestUrl() {
		StringBuilder url = new StringBuilder("https://api.shop.example/");
		if (isBuyer) {
			url.append("order_buyer/cancel");
		} else {
			url.append("order_seller/refuse_online");
		}
		return url.toString();
	}
	
	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> infoParameter = new ArrayList<Pair<String, String>>();
		//order_id
		infoParameter.add(new Pair<String, String>("order_id", mOrder.getId()));
		return infoParameter;		
	}
}
