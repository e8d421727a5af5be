/*
 * Builds a request that confirms or refuses a face trade; the single confirm flag picks both the
 * endpoint and the name under which the id is sent.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class FaceTradeProcess extends BaseProcess {

	private static final String URL = "https://api.shop.example/order/confirm_face";
	private boolean isConfirm = false;
	private long id = 0; // orderID or productID
	public void setConfirm(boolean isConfirm) {
		this.isConfirm = isConfirm;
	}
	public void setId(long id) {
		this.id = id;
	}
	@Override
	protected String getRequestUrl() {
		String url = "https://api.shop.example/";
		if (isConfirm) {
			url += "order/confirm_face";
		} else {
			url += "order/refuse_face";
		}
		return url;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> contactInfo = new ArrayList<Pair<String, String>>();
		// Example: confirm false with id 7 posts product_id=7 to refuse_face, while confirm true
		// posts order_id=7 to confirm_face.
		contactInfo.add(new Pair<String, String>(isConfirm? "order_id" : "product_id", String.valueOf(id)));
		return contactInfo;
	}

}
