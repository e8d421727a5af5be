/*
 * Overrides only the URL and the parameter list, so setProduct, the reply handling and the getters
 * all come from PublishProductProcess; the product given must already carry its server id.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Same fields as publishing, plus product_id.
 */
public class UpdateProductProcess extends PublishProductProcess {
	private static final String URL = "http://api.shop.example/product/update";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = super.getInfoParameter();
		params.add(new Pair<String, String>("product_id", String.valueOf(mProduct.getId())));
		return params;
	}
}
