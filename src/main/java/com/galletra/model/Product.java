/*
 * Holds one listed product and fills it from JSON at three depths. initForOutline covers listing
 * entries with price, stock, state, photo, voice and geo location. initForBrief covers only id,
 * content and main photo. initForDetail covers the full record with categories and up to three
 * attached photos. Categories are kept as a list of ints and cross a Bundle as JSON array text.
 * toBundle and fromBundle must keep matching keys, and both the detail factory and fromBundle
 * build attachList from the three photo fields.
 */
package com.galletra.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

	/**
	 * Codes numbered 1 to 3. Online and Face equal Order.TRANS_ONLINE and Order.TRANS_FACE in
	 * value. No method in this class compares a field against them.
	 */
	public static final int Online = 1;
	public static final int Face = 2;
	public static final int Both = 3;

    private long id;
    private User publisher = new User();
    private String mainPhoto = "";
    private String attachPhoto1 = "";
    private String attachPhoto2 = "";
    private String attachPhoto3 = "";
    /**
     * initForDetail and fromBundle each append attachPhoto1, attachPhoto2 and attachPhoto3 in that
     * order. A photo slot that was never filled shows up as its field value.
     */
    private ArrayList<String> attachList = new ArrayList<String>();
    private String voice = "";
    private int voiceLength;
    private String content = "";
    private ArrayList<Integer> categoryList = new ArrayList<Integer>();
    private int stock = 0;
    private int depreciation = 0;
    private double price = 0;
    private int commision = 0;
    private List<Tag> tags = new ArrayList<Tag>();
    /**
     * Stays null until initForOutline, initForDetail, fromBundle or getLocation sets it. toBundle
     * skips it while it is null.
     */
    private Location location;
    private ShareLink shareLink = null;
    private int viewCount = 0;
    private int forwardCount = 0;
    private int salesVolume;
    /**
     * A new product starts with 1 here and in tradeMode. initForDetail and fromBundle overwrite
     * both with the value they read, which is 0 when the key is absent.
     */
    private int transExpense = 1;
    private int state;
    private int tradeMode = 1;
    private long time;
    
    public ArrayList<String> getAttachList() {
		return attachList;
	}
	public void setAttachList(ArrayList<String> attachList) {
		this.attachList = attachList;
	}
	public long getId() {
		return id;
	}
    public int getVoiceLength() {
		return voiceLength;
	}
	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
	public void setId(long id) {
		this.id = id;
	}
	public User getPublisher() {
		return publisher;
	}
	public void setPublisher(User publisher) {
		this.publisher = publisher;
	}
	public String getMainPhoto() {
		return mainPhoto;
	}
	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}
	public String getAttachPhoto1() {
		return attachPhoto1;
	}
	public void setAttachPhoto1(String attachPhoto1) {
		this.attachPhoto1 = attachPhoto1;
	}
	public String getAttachPhoto2() {
		return attachPhoto2;
	}
	public void setAttachPhoto2(String attachPhoto2) {
		this.attachPhoto2 = attachPhoto2;
	}
	public String getAttachPhoto3() {
		return attachPhoto3;
	}
	public void setAttachPhoto3(String attachPhoto3) {
		this.attachPhoto3 = attachPhoto3;
	}
	public List<Tag> getTags() {
		return tags;
	}
	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public ArrayList<Integer> getCategory() {
		return categoryList;
	}
	
	public int getTradeMode() {
		return tradeMode;
	}

	public void setTradeMode(int tradeMode) {
		this.tradeMode = tradeMode;
	}
	
	/**
	 * Serializes the category ids as JSON array text, so [3, 7] becomes "[3,7]".
	 * setCategory(String) parses this form back in fromBundle.
	 */
	public String categoryToString () {
		JSONArray array = new JSONArray(categoryList);
		return array.toString();
	}
	/**
	 * The int[], String and JSONArray overloads append to the current list, so repeated calls
	 * accumulate ids. Only the ArrayList overload replaces the list, and it keeps the caller's
	 * list object itself.
	 */
	public void setCategory(int[] cs) {
		for (int i = 0; i < cs.length; i++) {
			categoryList.add(cs[i]);
		}
	}
	public void setCategory(String s) {
		try {
			// Text that is not a JSON array is logged, and the list stays as it was.
			JSONArray array = new JSONArray(s);
			for (int i = 0; i < array.length(); i++) {
				categoryList.add(array.optInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void setCategory(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			categoryList.add(array.optInt(i));
		}
	}
	public void setCategory(ArrayList<Integer> cs) {
		this.categoryList = cs;
	}
	public int getStock() {
		return stock;
	}
	public void setStock(int count) {
		this.stock = count;
	}
	public int getDepreciation() {
		return depreciation;
	}
	public void setDepreciation(int depreciation) {
		this.depreciation = depreciation;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	
	public int getCommision() {
		return commision;
	}
	public void setCommision(int commision) {
		this.commision = commision;
	}
	public int getSalesVolume() {
		return salesVolume;
	}
	public void setSalesVolume(int salesVolume) {
		this.salesVolume = salesVolume;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Location getLocation() {
		// Creates an empty Location on first access, so callers never receive null; getShareLink
		// does the same for its link.
		if (location == null) {
			location = new Location();
		}
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public ShareLink getShareLink() {
		if (shareLink == null) {
			shareLink = new ShareLink();
		}
		return shareLink;
	}
	public void setShareLink(ShareLink link) {
		this.shareLink = link;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	public int getForwardCount() {
		return forwardCount;
	}
	public void setForwardCount(int forwardCount) {
		this.forwardCount = forwardCount;
	}
	public int getTransExpense() {
		return transExpense;
	}
	public void setTransExpense(int transExpense) {
		this.transExpense = transExpense;
	}
	
	public enum State {
		None(0), Online(1), Offline(2);
		private int value;
		private State(int value) {
			this.value = value;
		}
		public int getValue() {
			return this.value;
		}
	}
	
	/**
	 * Listing-level factory that reads the photo from "photo", not the "main_photo" key the other
	 * two factories use. It always builds a Location from "geo".
	 */
	public static Product initForOutline(JSONObject json) throws JSONException {
		Product product = new Product();
		product.id = json.optLong("product_id");
		product.price = json.optDouble("price");
		product.stock = json.optInt("stock");
		product.state = json.optInt("state");
		product.mainPhoto = json.optString("photo");
		product.voice = json.optString("voice");
		product.location = new Location(json.optJSONObject("geo"));
		return product;
	}
	/**
	 * Minimal factory called by all three Order factories, which then set the price themselves.
	 */
	public static Product initForBrief(JSONObject json) throws JSONException {
		Product product = new Product();
		product.id = json.optLong("product_id");
		product.content = json.optString("content");
		product.mainPhoto = json.optString("main_photo");
		return product;
	}
    /**
     * The "category" and "photos" arrays must be present, since their lengths are read without a
     * null check. The server's "bargain_count" is stored as salesVolume.
     */
    public static Product initForDetail(JSONObject json) throws JSONException {
    	Product product = new Product();
    	
    	product.id = json.optLong("product_id");
    	product.price = json.optDouble("price");
    	product.stock = json.optInt("stock");
    	product.mainPhoto = json.optString("main_photo");
    	product.voice = json.optString("voice");
    	product.location = new Location(json.optJSONObject("geo"));
		JSONArray jsonArray = json.optJSONArray("category");
		for (int i = 0; i < jsonArray.length(); i++) {
			product.categoryList.add(jsonArray.optInt(i));
		}
		product.setState(json.optInt("state"));
		product.setContent(json.optString("content"));
		product.setPrice(json.optDouble("price"));
		product.setCommision(json.optInt("commision"));
		product.setDepreciation(json.optInt("depreciation"));
		// The server sends seconds, scaled here to milliseconds as in Order's factories.
		product.setTime(json.optLong("time") * 1000);
		
		product.setViewCount(json.optInt("view_count"));
		product.setForwardCount(json.optInt("forward_count"));
		product.setSalesVolume(json.optInt("bargain_count"));
		product.transExpense = json.optInt("express_fee");
		product.tradeMode = json.optInt("trade_mode");
		product.voiceLength = json.optInt("voice_length");
		
		// Only the first three photos are kept, in attachPhoto1 to attachPhoto3; any later ones
		// fall to the default branch. For ["a","b"], attachList ends as ["a","b",""] because the
		// third slot keeps its empty default.
		JSONArray aPhotos = json.optJSONArray("photos");
		for (int j  = 0; j < aPhotos.length(); j++) {
			switch (j) {
			case 0:
				product.setAttachPhoto1(aPhotos.optString(j));
				break;
			case 1:
				product.setAttachPhoto2(aPhotos.optString(j));
				break;
			case 2:
				product.setAttachPhoto3(aPhotos.optString(j));
				break;
			default:
				break;
			}
		}
		product.attachList.add(product.attachPhoto1);
		product.attachList.add(product.attachPhoto2);
		product.attachList.add(product.attachPhoto3);
		return product;
    }

	/**
	 * publisher must be non-null. tags is cast to ArrayList for putParcelableArrayList, so setTags
	 * must have been given an ArrayList or this cast throws ClassCastException. The location and
	 * share link are written only while non-null.
	 */
	public android.os.Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putBundle("publisher", publisher.toBundle());
		bundle.putString("mainPhoto", mainPhoto);
		bundle.putString("attachPhoto1", attachPhoto1);
		bundle.putString("attachPhoto2", attachPhoto2);
		bundle.putString("attachPhoto3", attachPhoto3);
		bundle.putString("voice", voice);
		bundle.putString("content", content);
		bundle.putString("category", categoryToString());
		bundle.putInt("stock", stock);
		bundle.putInt("depreciation", depreciation);
		bundle.putDouble("price", price);
		bundle.putInt("commision", commision);
		bundle.putInt("salesVolume", salesVolume);
		bundle.putInt("state", state);
		bundle.putInt("transExpense", transExpense);
		bundle.putInt("voiceLength", voiceLength);
		bundle.putParcelableArrayList("tags", (ArrayList<Tag>) tags);
		if (location != null)
			bundle.putBundle("location", location.toBundle());
		if (shareLink != null)
			bundle.putBundle("shareLink", shareLink.toBundle());
		bundle.putLong("time", time);
		bundle.putInt("viewCount", viewCount);
		bundle.putInt("forwardCount", forwardCount);
		bundle.putInt("tradeMode", tradeMode);
		return bundle;
	}

	/**
	 * Returns null for a null bundle. Categories are appended to the new product's empty list.
	 * attachList is not stored in the bundle but rebuilt from the three photo strings, so it again
	 * gets three entries.
	 */
	public static Product fromBundle(android.os.Bundle bundle) {
		if (bundle == null)
			return null;
		Product product = new Product();
		product.id = bundle.getLong("id");
		product.publisher = User.fromBundle(bundle.getBundle("publisher"));
		product.mainPhoto = bundle.getString("mainPhoto");
		product.attachPhoto1 = bundle.getString("attachPhoto1");
		product.attachPhoto2 = bundle.getString("attachPhoto2");
		product.attachPhoto3 = bundle.getString("attachPhoto3");
		product.voice = bundle.getString("voice");
		product.content = bundle.getString("content");
		product.setCategory(bundle.getString("category"));
		product.stock = bundle.getInt("stock");
		product.depreciation = bundle.getInt("depreciation");
		product.price = bundle.getDouble("price");
		product.commision = bundle.getInt("commision");
		// If these entries were absent and the fields end up null, getLocation and getShareLink
		// later replace them with empty objects.
		product.location = Location.fromBundle(bundle.getBundle("location"));
		product.shareLink = ShareLink.fromBundle(bundle.getBundle("shareLink"));
		product.time = bundle.getLong("time");
		product.viewCount = bundle.getInt("viewCount");
		product.salesVolume = bundle.getInt("salesVolume");
		product.forwardCount = bundle.getInt("forwardCount");
		product.tags = bundle.getParcelableArrayList("tags");
		product.transExpense = bundle.getInt("transExpense");
		product.tradeMode = bundle.getInt("tradeMode");
		product.state = bundle.getInt("state");
		product.voiceLength = bundle.getInt("voiceLength");
		product.attachList.add(product.attachPhoto1);
    	product.attachList.add(product.attachPhoto2);
    	product.attachList.add(product.attachPhoto3);
		return product;
	}
}
