/*
 * Answers a face-to-face trade request as a seller. When agree is true it uses the confirm
 * endpoint and sends id as order_id; otherwise it uses the refuse endpoint and sends the same id
 * as product_id.
 */
package com.galletra.protocol.order;

import android.util.Pair;

import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

/**
 * @Description 当面交易操作：同意与拒绝
 */
public class FaceTradeActionProcess extends BaseProcess {
	/**
	 * Holds either an order id or a product id depending on agree, so the caller must set the kind
	 * that matches the chosen action.
	 */
	private long id;
	private boolean agree;

	public void setAgree(boolean agree) {
		this.agree = agree;
	}	
	
	public void setId(long _id){
		id = _id;
	}
	
	@Override
	protected String getRequestUrl() {
		StringBuilder url = new StringBuilder("https://api.shop.example/");
		if (agree) {
			url.append("order_seller/confirm_face");
		} else {
			url.append("order_seller/refuse_face");
		}
		return url.toString();
	}
	
	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> infoParameter = new ArrayList<Pair<String, String>>();
		
		if (agree) {
//			订单ID
			infoParameter.add(new Pair<String, String>("order_id", String.valueOf(id)));
		} else {
//			宝贝id
			infoParameter.add(new Pair<String, String>("product_id", String.valueOf(id)));
		}
		
		return infoParameter;
	}
}
