/*
 * Requests the address list and builds an Address from each element of the reply's "list" array
 * through Address.init. getAddresseList returns null until a reply with that array has arrived.
 */
package com.galletra.protocol;

import com.galletra.model.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressListProcess extends BaseProcess{
	
	private final static String URL = "http://api.shopserver.example/address/get_list";

	@Override
	protected String getRequestUrl() {
		return URL;
	}
	
	/**
	 * Package-visible; null before parsing and replaced by a fresh list on each successful reply.
	 */
	ArrayList<Address> addresseList = null;
	public ArrayList<Address> getAddresseList(){
		return addresseList;
	}
	
	@Override
	protected void onResult(JSONObject result) throws JSONException {
		if(!result.has("list")){
			this.setStatus(-1);
			return;
		}
		
		JSONArray array = result.optJSONArray("list");
		if(array == null){
			this.setStatus(-1);
			return;
		}

		addresseList = new ArrayList<Address>();
		
		for(int i = 0; i < array.length() ; i++){
			// optJSONObject returns null for a non-object element, and that null goes to
			// Address.init as is.
			JSONObject json = array.optJSONObject(i);
			Address address = Address.init(json);
			addresseList.add(address);
		}
		
	}
}
