/*
 * Searches products using filters and sort options set through the setters before the request;
 * addGetParams turns them into query parameters, and unset filters add nothing. Each reply element
 * becomes a Status pairing a Product from Product.initForDetail, with its share link, and a Feed
 * with counts and a publisher from User.initForPublisher. A successful reply replaces statusList
 * with a new list.
 */
package com.galletra.protocol;

import com.galletra.model.Feed;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductListProcess extends BaseProcess {
	private final static String URL = "http://api.shopserver.example/product/get/list";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	private ArrayList<Status> statusList = new ArrayList<Status>();

	public ArrayList<Status> getStatusList() {
		return statusList;
	}
	
	/**
	 * 0 means no state filter, because addGetParams skips a zero state.
	 */
	private int state = 0;
	public void setState(int state){
		this.state = state;
	}
	
	/**
	 * 0 means no publisher filter; any other value is sent as publisher_id.
	 */
	private long userID = 0;
	public void setId(long userID){
		this.userID = userID;
	}
	
	/**
	 * Null sends no category; elements are sent indexed, e.g. [3, 5] becomes
	 * &category[0]=3&category[1]=5.
	 */
	private ArrayList<Integer> categoryList = null;
	public void setCategoryList(ArrayList<Integer> categoryList){
		this.categoryList = categoryList;
	}
	
	/**
	 * Null sends no keyword parameter.
	 */
	private String keyWord = null;
	public void setKeyWord(String keyWord){
		this.keyWord = keyWord;
	}

	private int orderByTime = 0;
	/**
	 * Null turns distance ordering off; otherwise index 0 is sent as lat and index 1 as lon, so
	 * the array needs at least two values.
	 */
	private double[] orderByDistance = null;
	public void setOrderByDistance(double[] latLng){
		this.orderByDistance = latLng;
	}

	private boolean isOrderByTime;
	public void setOrderByTime(boolean isOrderTime){
		this.isOrderByTime = isOrderTime;
	}
	
	private boolean isOrderByPrice;
	public void setOrderByPrice(boolean isOrderPrice){
		this.isOrderByPrice = isOrderPrice;
	}
	
	/**
	 * The fixed value sent as order_relation whenever relation ordering is on.
	 */
	private String orderByRelation = "yes";
	private boolean isOrderByRelation;
	public void setOrderByRelation(boolean isOrderRelation){
		this.isOrderByRelation = isOrderRelation;
	}

	
	@Override
	protected void addGetParams(StringBuilder sb) {
		if(keyWord != null){
			try {
				// Encoded as UTF-8 so spaces and non-ASCII keywords survive the query string;
				// every JVM supports UTF-8, so the wrapped exception is not expected in practice.
				sb.append("&keyword=" + URLEncoder.encode(keyWord, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		
		if(categoryList != null){
			for(int i= 0; i < categoryList.size(); i++){
				sb.append("&category[" + i +"]=" + String.valueOf(categoryList.get(i)));
			}
		}
		
		
		
		// 排序：无其他排序条件时按价格排序
		if(!isOrderByRelation && orderByDistance==null && !isOrderByTime){
			// Reached only when no relation, distance or time order is set: setOrderByPrice(true)
			// sends 0 and false sends 1, so with every option left off the request carries
			// order_price=1.
			if(isOrderByPrice){
				sb.append("&order_price=" + 0);
			}else {
				sb.append("&order_price=" + 1);
			}
		}
		
		// Time, relation and distance orders are independent of each other, so several can be sent
		// together.
		if(isOrderByTime){
			sb.append("&order_time=" + 1);
		}
		
		if(isOrderByRelation){
			sb.append("&order_relation=" + orderByRelation);
		}
	
		
		if(orderByDistance!=null){
			sb.append("&order_distance[lat]=" + String.valueOf(orderByDistance[0]));
			sb.append("&order_distance[lon]=" + String.valueOf(orderByDistance[1]));
		}
		
		
		
		
		
		
		
		
		// Publisher and state filters come last and are added only when non-zero.
		if(userID != 0){
			sb.append("&publisher_id=" + userID);
		}
		
		if(state != 0){
			sb.append("&state=" + state);
		}

	}

	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		if (!result.has("list")) {
			this.setStatus(-1);
			return;
		}
		
		JSONArray array = result.optJSONArray("list");
		if(array == null){
			this.setStatus(-1);
			return;
		}

		// Built locally so statusList changes only after every element parsed.
		ArrayList<Status> statusList = new ArrayList<Status>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);

			Product product = Product.initForDetail(o);
			product.getShareLink().setLink(o.optString("share_link"));

			JSONObject jsonFeed = o.optJSONObject("feed");
			Feed feed = new Feed();
			feed.setId(jsonFeed.optLong("id"));
			feed.setCountLike(jsonFeed.optInt("like_count"));
			feed.setCountTrans(jsonFeed.optInt("repost_count"));
			feed.setCountComment(jsonFeed.optInt("comment_count"));
			// The publisher comes from the nested feed object, unlike GetMyProductListProcess,
			// which sets none.
			feed.setPublisher(User.initForPublisher(jsonFeed.optJSONObject("publisher")));
			
			Status status = new Status();
			status.setProduct(product);
			status.setFeed(feed);
			
			statusList.add(status);
		}

		this.statusList = statusList;
	}

}
