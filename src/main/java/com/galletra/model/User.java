/*
 * Models a user profile built from four JSON shapes (publisher, preview, detail, login), each of
 * which fills a different subset of fields. The profile is copied between screens either as a
 * Bundle or as a Parcel. Fields start at empty strings or zero, so a partial parse still gives
 * usable defaults. The Bundle form keeps ids, names, contact strings, counts, flags and the
 * Relation. The Parcel form keeps only name, head and the verified flag, read back in the order
 * they were written.
 */
package com.galletra.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.galletra.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {
	public static final int MALE = 1;
	public static final int FEMALE = 2;


	private long id; //用户iD
	private boolean isFollowed;
	private long likeTime = 0; //用户点赞的时间

	private String name = ""; //用户名
	private String head = ""; //用户头像
	private int source; //登陆来源
	private String weibo = ""; //注册来源微博
	private String phone = ""; //注册来源手机
	private String weixin = ""; //注册来源微信
	private String location = ""; //用户地址
	private int gender; //用户性别
	private boolean isVip; //是否认证
	private int following; //用户关注数
	private int followers; //用户被关注数
	private String banner = ""; //用户的头部横条
	private String title = ""; //用户签名
	private Relation relation = new Relation(); //与用户的关系

	private int products; //用户发布商品个数
	private int friend; //用户与自己的朋友个数


	private String time = "";

	/**
	 * Uses getLong and getString, so a missing user_id, name or head throws JSONException. The
	 * relation comes from a nested relation object with unprefixed keys, and verified is true only
	 * when is_verify equals 1.
	 */
	public static User initForPublisher(JSONObject obj) throws JSONException {
		User self = new User();
		self.id = obj.getLong("user_id");
		self.name = obj.getString("name");
		self.head = obj.getString("head");
		self.relation = Relation.initForSub(obj.optJSONObject("relation"));
		self.isVip = (obj.optInt("is_verify")==1);
		return self;
	}

	/**
	 * Fills only id and head, and throws if either key is missing.
	 */
	public static User initForPreview(JSONObject obj) throws JSONException {
		User self = new User();
		self.id = obj.getLong("user_id");
		self.head = obj.getString("head");
		return self;
	}

	/**
	 * Missing keys are tolerated through opt methods. The relation is read from this same object
	 * via its rel_-prefixed keys. optString returns a JSON null as the text "null", so weixin and
	 * phone are reset to empty in that case; for example, phone: null becomes "".
	 */
	public static User initForDetail(JSONObject obj) throws JSONException {
		User self = new User();
		self.id = obj.optLong("user_id");
		self.name = obj.optString("name");
		self.head = obj.optString("head");
		self.relation = Relation.initForRel(obj);
		self.gender = obj.optInt("gender");
		self.location = obj.optString("location");
		self.weixin = obj.optString("weixin");
		if ("null".equals(self.weixin)) {
			self.weixin = "";
		}
		self.phone = obj.optString("phone");
		if ("null".equals(self.phone)) {
			self.phone = "";
		}
		self.banner = obj.optString("banner");
		self.title = obj.optString("title");
		self.setVip(obj.optInt("is_verify")==1);
		self.followers = obj.optInt("followers");
		self.following = obj.optInt("following");
		return self;
	}

	/**
	 * Profile fields sit under current_user, with the id under "id" rather than user_id, and the
	 * counters sit under a sibling count object. Both objects must be present, and the product
	 * count comes from the "product" key.
	 */
	public static User initForLogin(JSONObject obj) throws JSONException {
		User self = new User();
		JSONObject me = obj.optJSONObject("current_user");
		self.id = me.optLong("id");
		self.name = me.optString("name");
		self.head = me.optString("head");
		self.gender = me.optInt("gender");
		self.location = me.optString("location");
		self.weixin = me.optString("weixin");
		self.banner = me.optString("banner");
		self.title = me.optString("title");
		self.setVip(me.optInt("is_verify") == 1);
		self.phone = me.optString("phone");
		if ("null".equals(self.weixin)) {
			self.weixin = "";
		}
		if ("null".equals(self.phone)) {
			self.phone = "";
		}

		JSONObject count = obj.optJSONObject("count");
		self.followers = count.optInt("followers");
		self.following = count.optInt("following");
		self.products = count.optInt("product");
		self.friend = count.optInt("friend");

		return self;
	}

	public long getId() {
		return id;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public long getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(long likeTime) {
		this.likeTime = likeTime;
	}

	public int getProducts() {
		return products;
	}

	public void setProducts(int products) {
		this.products = products;
	}

	public int getFriend() {
		return friend;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getBananer() {
		return banner;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public void setBananer(String bananer) {
		this.banner = bananer;
	}



	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Relation getRelation() {
		return relation;
	}

	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * Maps letter codes: "m" to MALE (1), "f" to FEMALE (2) and "n" to 3. Any other value leaves
	 * gender unchanged, and the argument must be non-null.
	 */
	public void setGender(String gender) {
		if (gender.equals("m")) {
			this.gender = MALE;
		} else
		if (gender.equals("f")) {
			this.gender = FEMALE;
		} else
		if (gender.equals("n")) {
			this.gender = 3;
		}
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	/**
	 * True only when weibo is exactly the empty string; a null weibo, which fromBundle can produce
	 * when that key is absent, counts as not empty.
	 */
	public boolean isEmpty() {
		return "".equals(weibo);
	}

	/**
	 * Requires weibo, name and head to pass StringUtils.isEmpty as non-empty. None of the JSON
	 * factories sets weibo, so their results keep it at the empty default unless setWeibo is
	 * called.
	 */
	public boolean isValid() {
		if (StringUtils.isEmpty(weibo) || StringUtils.isEmpty(name) || StringUtils.isEmpty(head)) {
			return false;
		}
		return true;
	}


	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(";weibo:").append(weibo);
		builder.append(";name").append(name);
		builder.append(";head").append(head);
		builder.append(";phone").append(phone);
		builder.append(";weixin").append(weixin);
		return builder.toString();
	}

	/**
	 * source, location, gender, banner, title and time are not written, so fromBundle leaves them
	 * at their defaults. The relation is added only when it is non-null.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putLong("likeTime", likeTime);
		bundle.putString("name", name);
		bundle.putString("head", head);
		bundle.putString("weibo", weibo);
		bundle.putString("phone", phone);
		bundle.putString("weixin", weixin);
		bundle.putBoolean("vip", isVip);
		bundle.putBoolean("isFollowed", isFollowed);
		bundle.putInt("followers", followers);
		bundle.putInt("following", following);
		bundle.putInt("products", products);
		bundle.putInt("friend", friend);
		if (relation != null) {
			bundle.putBundle("relation", relation.toBundle());
		}
		return bundle;
	}

	/**
	 * A null bundle gives null. Absent string keys read back as null, replacing the empty
	 * defaults, and an absent relation bundle leaves relation null.
	 */
	public static User fromBundle(Bundle bundle) {
		User user = null;
		if (bundle == null) {
			user = null;
		} else {
			user = new User();
			user.id = bundle.getLong("id");
			user.likeTime = bundle.getLong("likeTime");
			user.name = bundle.getString("name");
			user.head = bundle.getString("head");
			user.weibo = bundle.getString("weibo");
			user.phone = bundle.getString("phone");
			user.weixin = bundle.getString("weixin");
			user.isVip = bundle.getBoolean("vip");
			user.isFollowed = bundle.getBoolean("isFollowed");
			user.followers = bundle.getInt("followers");
			user.following = bundle.getInt("following");
			user.products = bundle.getInt("products");
			user.friend = bundle.getInt("friend");
			user.relation = Relation.fromBundle(bundle.getBundle("relation"));
		}
		return user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The verified flag travels as 1 or 0. The parcel constructor reads name, head and then the
	 * flag, so both sides must keep this order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeString(head);
		parcel.writeInt(isVip?1:0);
	}

	public static final Creator<User> CREATOR = new Creator<User>() {

		@Override
		public User createFromParcel(Parcel parcel) {
			return new User(parcel);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/**
	 * Every other field, including id, keeps its default after unparceling.
	 */
	private User(Parcel parcel) {
		name = parcel.readString();
		head = parcel.readString();
		isVip = parcel.readInt()==1;
	}
	
	public User() {
	}
}
