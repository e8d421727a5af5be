/*
 * Sends a new Address's fields to the server and keeps the id assigned in the reply. setAddress
 * must run before the parameters are built, because each field is read from it. The address's own
 * id is not sent.
 */
package com.galletra.protocol;

import android.util.Pair;

import com.galletra.model.Address;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a new address with the [Address] keys; the reply's "id" is the new address id.
 */
public class UploadAddressProcess extends BaseProcess {
	private static final String URL = "http://api.shopserver.example/address/add";

	private Address mAddress = null;
	/**
	 * Stays 0 until a reply has been handled.
	 */
	private long mAddressId = 0;

	public void setAddress(Address value) {
		mAddress = value;
	}

	public long getAddressID() {
		return mAddressId;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("province", mAddress.getProvince()));
		params.add(new Pair<String, String>("city", mAddress.getCity()));
		params.add(new Pair<String, String>("district", mAddress.getDistrict()));
		params.add(new Pair<String, String>("address", mAddress.getAddress()));
		params.add(new Pair<String, String>("name", mAddress.getName()));
		params.add(new Pair<String, String>("phone", mAddress.getPhone()));
		params.add(new Pair<String, String>("postcode", mAddress.getPostCode()));
		return params;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		// A reply without "id" gives 0, which, stored as the text "0", matches the Address
		// convention for an address not yet saved.
		mAddressId = result.optLong("id");
	}
}
