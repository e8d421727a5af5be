/*
 * Delivery address that is filled from server JSON, passed between screens as a Bundle and read
 * field by field when uploading. Every field starts as "", and both readers fall back to "" for a
 * missing key. The two readers differ on null input: init gives an empty Address, while fromBundle
 * returns null. The Bundle keys follow the field names, which for the post code is not the JSON
 * key "postcode".
 */
package com.galletra.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery address. The id is text; "" or "0" means not yet saved on the server.
 */
public class Address {
	private String id = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";
	private String name = "";
	private String phone = "";
	private String postCode = "";

	/**
	 * Keys: id, province, city, district, address, name, phone, postcode. A null json gives an
	 * empty Address.
	 */
	public static Address init(JSONObject json) throws JSONException {
		Address self = new Address();
		if (json != null) {
			// optString yields "" for a missing key, so an address without an id reads as unsaved;
			// a numeric id such as 42 becomes the text "42".
			self.id = json.optString("id");
			self.province = json.optString("province");
			self.city = json.optString("city");
			self.district = json.optString("district");
			self.address = json.optString("address");
			self.name = json.optString("name");
			self.phone = json.optString("phone");
			self.postCode = json.optString("postcode");
		}
		return self;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("province", province);
		bundle.putString("city", city);
		bundle.putString("district", district);
		bundle.putString("address", address);
		bundle.putString("name", name);
		bundle.putString("phone", phone);
		// Stored as "postCode", not the JSON "postcode"; fromBundle reads this same key, so the
		// two must change together.
		bundle.putString("postCode", postCode);
		return bundle;
	}

	public static Address fromBundle(Bundle bundle) {
		// Unlike init, a null input gives null here, so callers reading an optional extra must
		// check the result.
		if (bundle == null)
			return null;
		Address self = new Address();
		// The "" default keeps the unsaved-id convention when the key is absent.
		self.id = bundle.getString("id", "");
		self.province = bundle.getString("province", "");
		self.city = bundle.getString("city", "");
		self.district = bundle.getString("district", "");
		self.address = bundle.getString("address", "");
		self.name = bundle.getString("name", "");
		self.phone = bundle.getString("phone", "");
		self.postCode = bundle.getString("postCode", "");
		return self;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
}
