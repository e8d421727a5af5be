/*
 * Turns a Product into the form fields of the publish request and reads back the new product's id
 * and share link. Scalar fields go as decimal text, while photos, tags, category and geo are
 * packed into JSON text first. setProduct must be called before the parameters are built. mProduct
 * is protected so that UpdateProductProcess can reuse this list and add the product id.
 */
package com.galletra.protocol;

import android.util.Pair;

import com.galletra.model.Product;
import com.galletra.model.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a product with the [Product.detail] keys; category, photos, geo and tags go as JSON
 * text. The reply carries product_id and share_link.
 */
public class PublishProductProcess extends BaseProcess {
	private static final String URL = "http://api.shop.example/product/publish";

	protected Product mProduct = null;
	private long mInsertedId = 0;
	private String mLink = "";

	public void setProduct(Product value) {
		mProduct = value;
	}

	public long getInsertedId() {
		return mInsertedId;
	}

	public String getLink() {
		return mLink;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		Product p = mProduct;
		JSONArray photos = new JSONArray();
		// Null or empty extra photos are dropped and the rest keep their order: "a", "", "c" gives
		// ["a","c"].
		for (String photo : new String[] { p.getAttachPhoto1(), p.getAttachPhoto2(), p.getAttachPhoto3() }) {
			if (photo != null && !photo.isEmpty())
				photos.put(photo);
		}
		JSONArray tags = new JSONArray();
		for (Tag tag : p.getTags()) {
			try {
				// Only the position and text of each tag are sent; the tag's direction stays on
				// the device.
				tags.put(new JSONObject().put("x", tag.getxMargin()).put("y", tag.getyMargin()).put("value", tag.getContent()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("content", p.getContent()));
		params.add(new Pair<String, String>("price", String.valueOf(p.getPrice())));
		params.add(new Pair<String, String>("stock", String.valueOf(p.getStock())));
		params.add(new Pair<String, String>("depreciation", String.valueOf(p.getDepreciation())));
		params.add(new Pair<String, String>("commision", String.valueOf(p.getCommision())));
		params.add(new Pair<String, String>("category", p.categoryToString()));
		params.add(new Pair<String, String>("main_photo", p.getMainPhoto()));
		params.add(new Pair<String, String>("photos", photos.toString()));
		params.add(new Pair<String, String>("voice", p.getVoice()));
		params.add(new Pair<String, String>("voice_length", String.valueOf(p.getVoiceLength())));
		params.add(new Pair<String, String>("express_fee", String.valueOf(p.getTransExpense())));
		params.add(new Pair<String, String>("trade_mode", String.valueOf(p.getTradeMode())));
		params.add(new Pair<String, String>("geo", p.getLocation().toProtocolString()));
		params.add(new Pair<String, String>("tags", tags.toString()));
		return params;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		// A reply without product_id leaves the id at 0, and a missing share_link gives "".
		mInsertedId = result.optLong("product_id");
		mLink = result.optString("share_link");
	}
}
