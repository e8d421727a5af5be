/*
 * Holds one trade order and builds it from a server JSON response at three depths. initForSaled
 * and initForBuyed read the order core plus a priced brief product, and the saled form also keeps
 * the buyer's name and head. initForDetail adds the memo, transfer, payment, and full buyer and
 * seller records. Each factory reads the nested "order" object first, then its sibling objects.
 * toBundle and fromBundle flatten the order with its product, buyer and address into an Android
 * Bundle and back, so both must use the same keys.
 */
package com.galletra.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	
	/**
	 * State codes compared with the int read from "state". setState and fromBundle accept any int
	 * without checking it against this set.
	 */
	public static final int STATE_INVALID = 0;
	public static final int STATE_NOTPAY = 10;
	public static final int STATE_PAYED = 30;
	public static final int STATE_TRANSFER = 40;
	public static final int STATE_COMPLETE = 50;

	/**
	 * Payment method codes for payMethod. No factory here fills that field from JSON; only
	 * setPayMethod and fromBundle set it.
	 */
	public static final int PAY_NO_NEED = 0;
	public static final int PAY_ALI = 1;
	public static final int PAY_WEI = 2;
	public static final int PAY_BAIDU = 3;

	/**
	 * Transfer type codes matched against "transfer_type". Only TRANS_ONLINE makes the factories
	 * read "pay", so any other type keeps pay at 0.
	 */
	public static final int TRANS_ONLINE = 1;
	public static final int TRANS_FACE = 2;
	
	private String id = "";
	private User buyer = new User();
	private User seller = new User();
	private Product product = new Product();
	private Address address = new Address();
	private String memo = "";
	private int count = 0;
	private double pay = 0;
	private int transMethod;
	private int payMethod;
	private String wayBillCompanyName = "";
	private String wayBillNumber = "";
	private int wayBillCompanyId;
	private long time;
	private int state;
	private int viewCount = 0;
	private int bargainCount = 0;
	private double bonus = 0;
	/**
	 * Payment record fields filled only by initForDetail from the "pay" object. They have no
	 * accessors and toBundle does not write them.
	 */
	private int pay_id;
	private int pay_count;
	private int pay_unpayed;
	private int pay_state;
	
	/**
	 * Builds the seller-side list entry: order core, priced brief product, and a buyer with only
	 * name and head. The response must hold "order", "product" and "buyer" objects, because each
	 * optJSONObject result is dereferenced without a null check.
	 */
	public static Order initForSaled(JSONObject json) throws JSONException {
		Order order = new Order();
		JSONObject jsonOrder = json.optJSONObject("order");
		order.count = jsonOrder.optInt("count");
		order.transMethod = jsonOrder.optInt("transfer_type");
		if (order.transMethod == TRANS_ONLINE)
			order.pay = jsonOrder.optDouble("pay");
		order.id = jsonOrder.optString("id");
		order.state = jsonOrder.optInt("state");

		// The server sends seconds, and time is kept in milliseconds, so 1500 becomes 1500000.
		// toBundle and fromBundle then carry this value unchanged.
		order.time = jsonOrder.optLong("time") * 1000;
		// initForBrief sets only id, content and main photo, so the price is copied from the same
		// "product" object afterwards.
		order.product = Product.initForBrief(json.optJSONObject("product"));
		order.product.setPrice(json.optJSONObject("product").optDouble(
				"price"));
		User user = new User();

		user.setName(json.optJSONObject("buyer").optString("name"));
		user.setHead(json.optJSONObject("buyer").optString("head"));
		order.buyer = user;

		return order;
	}
	/**
	 * Buyer-side variant of initForSaled with the same order core and priced product. The buyer
	 * and seller keep their empty defaults.
	 */
	public static Order initForBuyed(JSONObject json) throws JSONException {
		Order order = new Order();
		JSONObject jsonOrder = json.optJSONObject("order");
		order.count = jsonOrder.optInt("count");
		order.transMethod = jsonOrder.optInt("transfer_type");
		if (order.transMethod == TRANS_ONLINE)
			order.pay = jsonOrder.optDouble("pay");
		order.id = jsonOrder.optString("id");
		order.state = jsonOrder.optInt("state");
		order.time = jsonOrder.optLong("time") * 1000;
		order.product = Product.initForBrief(json.optJSONObject("product"));
		order.product.setPrice(json.optJSONObject("product").optDouble(
				"price"));
		return order;
	}
	/**
	 * Fullest factory. "order", "transfer", "pay", "product", "buyer" and "seller" must all be
	 * present, since none of their optJSONObject results is null-checked. The transfer object
	 * supplies the address and the waybill provider id, company and number.
	 */
	public static Order initForDetail(JSONObject json) throws JSONException {
		Order order = new Order();
		JSONObject jsonOrder = json.optJSONObject("order");
		order.count = jsonOrder.optInt("count");
		order.transMethod = jsonOrder.optInt("transfer_type");
		order.memo = jsonOrder.optString("memo");
		order.id = jsonOrder.optString("id");
		order.state = jsonOrder.optInt("state");
		order.time = jsonOrder.optLong("time") * 1000;
		if (order.transMethod == TRANS_ONLINE)
			order.pay = jsonOrder.optDouble("pay");
		JSONObject oTransfer = json.optJSONObject("transfer");
		order.address = Address.init(oTransfer.optJSONObject("address"));
		order.wayBillCompanyId = oTransfer.optInt("provider");
		order.wayBillCompanyName = oTransfer.optString("company");
		order.wayBillNumber = oTransfer.optString("number");
		
		JSONObject oPayment = json.optJSONObject("pay");
		order.pay_id = oPayment.optInt("id");
		order.pay_count = oPayment.optInt("count");
		order.pay_unpayed = oPayment.optInt("unpayed");
		order.pay_state = oPayment.optInt("state");
		order.product = Product.initForBrief(json.optJSONObject("product"));
		order.product.setPrice(json.optJSONObject("product").optDouble(
				"price"));
		JSONObject jsonUserBuyer = json.optJSONObject("buyer");
		User userBuyer = new User();
		userBuyer.setName(jsonUserBuyer.optString("name"));
		userBuyer.setWeixin(jsonUserBuyer.optString("weixin"));
		userBuyer.setHead(jsonUserBuyer.optString("head"));
		userBuyer.setPhone(jsonUserBuyer.optString("phone"));
		userBuyer.setVip(jsonUserBuyer.optBoolean("is_verify"));
		userBuyer.setId(jsonUserBuyer.optLong("user_id"));
	    // followed is true only when is_follow equals 30 or 40. Any other value gives false,
	    // including a missing key, which optInt reads as 0.
	    userBuyer.setFollowed(jsonUserBuyer.optInt("is_follow") == 30 || jsonUserBuyer.optInt("is_follow") == 40);
		order.buyer = userBuyer;
		JSONObject jsonUserSeller = json.optJSONObject("seller");
		User userSeller = new User();
		userSeller.setName(jsonUserSeller.optString("name"));
		userSeller.setWeixin(jsonUserSeller.optString("weixin"));
		userSeller.setHead(jsonUserSeller.optString("head"));
		userSeller.setPhone(jsonUserSeller.optString("phone"));
		userSeller.setVip(jsonUserSeller.optBoolean("is_verify"));
		userSeller.setId(jsonUserSeller.optLong("user_id"));
	    userSeller.setFollowed(jsonUserSeller.optInt("is_follow") == 30 || jsonUserSeller.optInt("is_follow") == 40);
		order.seller = userSeller;
		return order;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public User getBuyer() {
		return buyer;
	}
	public void setBuyer(User buyer) {
		this.buyer = buyer;
	}
	
	public  User getSeller() {
		return seller;
	}

	public void setSeller(User seller) {
		this.seller = seller;
	}
	/**
	 * Unlike the other object getters, this one never returns null. A product cleared by
	 * setProduct(null), or left null by fromBundle without a "product" entry, is replaced here
	 * with an empty one.
	 */
	public Product getProduct() {
		if (product == null) {
			product = new Product();
		}
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	public int getBargainCount() {
		return bargainCount;
	}
	public void setBargainCount(int bargainCount) {
		this.bargainCount = bargainCount;
	}
	public double getBonus() {
		return bonus;
	}
	public void setBonus(double bonus) {
		this.bonus = bonus;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public double getPay() {
		return pay;
	}
	public void setPay(double pay) {
		this.pay = pay;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	public int getPayMethod() {
		return payMethod;
	}
	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}
	public int getTransMethod() {
		return transMethod;
	}
	public void setTransMethod(int transMethod) {
		this.transMethod = transMethod;
	}
	public int getWayBillCompanyId() {
		return wayBillCompanyId;
	}
	public void setWayBillCompanyId(int wayBillCompanyId) {
		this.wayBillCompanyId = wayBillCompanyId;
	}
	public String getWayBillCompanyName() {
		return wayBillCompanyName;
	}
	public void setWayBillCompanyName(String wayBillCompanyName) {
		this.wayBillCompanyName = wayBillCompanyName;
	}
	public String getWayBillNumber() {
		return wayBillNumber;
	}
	public void setWayBillNumber(String wayBillNumber) {
		this.wayBillNumber = wayBillNumber;
	}

	/**
	 * Keys written here are read back by fromBundle, so a rename must touch both methods. The
	 * waybill keys are spelled with a lower-case "waybill" on both sides.
	 */
	public android.os.Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putBundle("buyer", buyer.toBundle());
		// product is the only nested object guarded here, because setProduct and fromBundle can
		// leave it null.
		if (product != null)
			bundle.putBundle("product", product.toBundle());
		bundle.putBundle("address", address.toBundle());
		bundle.putString("memo", memo);
		bundle.putInt("count", count);
		bundle.putDouble("pay", pay);
		bundle.putInt("transMethod", transMethod);
		bundle.putInt("payMethod", payMethod);
		bundle.putString("waybillNumber", wayBillNumber);
		bundle.putInt("waybillCompanyId", wayBillCompanyId);
		bundle.putString("waybillCompanyName", wayBillCompanyName);
		bundle.putLong("time", time);
		bundle.putInt("state", state);
		bundle.putInt("viewCount", viewCount);
		bundle.putInt("bargainCount", bargainCount);
		bundle.putDouble("bonus", bonus);
		return bundle;
	}
	
	/**
	 * Rebuilds an order from toBundle output and returns null for a null bundle. Missing entries
	 * fall back to Bundle defaults: null for strings, 0 for numbers. A missing product comes back
	 * from Product.fromBundle as null. The seller keeps the empty default of a new order.
	 */
	public static Order fromBundle(android.os.Bundle bundle) {
		if (bundle == null)
			return null;
		Order order = new Order();
		order.id = bundle.getString("id");
		order.buyer = User.fromBundle(bundle.getBundle("buyer"));
		order.product = Product.fromBundle(bundle.getBundle("product"));
		order.address = Address.fromBundle(bundle.getBundle("address"));
		order.memo = bundle.getString("memo");
		order.count = bundle.getInt("count");
		order.pay = bundle.getDouble("pay");
		order.time = bundle.getLong("time");
		order.transMethod = bundle.getInt("transMethod");
		order.payMethod = bundle.getInt("payMethod");
		order.wayBillNumber = bundle.getString("waybillNumber");
		order.wayBillCompanyId = bundle.getInt("waybillCompanyId");
		order.wayBillCompanyName = bundle.getString("waybillCompanyName");
		order.viewCount = bundle.getInt("viewCount");
		order.bargainCount = bundle.getInt("bargainCount");
		order.bonus = bundle.getDouble("bonus");
		order.state = bundle.getInt("state");
		return order;
	}
}
