/*
 * Persists Weibo OAuth credentials and a cached user profile. Token fields are written and read
 * directly through a private SharedPreferences file named by PREFERENCES_NAME. The user is instead
 * serialized to a JSON string and stored under the key "user" through SharedPreferencesUtil, using
 * the same name. getUser and setUser must keep their JSON keys identical for a round trip to
 * restore every field.
 */
package com.galletra.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.galletra.model.User;
import com.galletra.util.SharedPreferencesUtil;
import com.galletra.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存和读取微博授权 Token 及用户信息。
 *
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "youxian_sina";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	/**
	 * Holds whatever getExpiresTime() returns, and readAccessToken passes it back unchanged to
	 * setExpiresTime.
	 */
	private static final String KEY_EXPIRES_IN = "expires_in";

	/**
	 * 保存 Token 对象到 SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token 对象
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token leaves the stored values untouched.
		if (null == context || null == token) {
			return;
		}
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		// commit writes synchronously, so a readAccessToken call made right after sees the new
		// values.
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 读取 Token 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 Token 对象
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// Null is returned only for a null context. Otherwise a token always comes back, with
		// empty uid and token and an expiry of 0 when nothing is stored, so callers must check
		// isSessionValid.
		if (null == context) {
			return null;
		}
		
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	/**
	 * 清空 SharedPreferences 中 Token信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clear(Context context) {
		if (null == context) {
			return;
		}
		
		// editor.clear removes every entry in this preferences file, not only the three token
		// keys.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	public static User getUser() {
		// A missing or empty string means no cached user, and null is returned.
		String userStr = SharedPreferencesUtil.getString(PREFERENCES_NAME, "user", "");
		if (StringUtils.isEmpty(userStr))
			return null;
		
		User user = new User();
		// If parsing fails, a User with default field values is still returned, not null.
		try {
			JSONObject json = new JSONObject(userStr);
			user.setId(json.optInt("id"));
			user.setWeibo(json.optString("weibo"));
			user.setName(json.optString("name"));
			user.setHead(json.optString("head"));
			user.setGender(json.optInt("gender"));
			user.setLocation(json.optString("location"));
			user.setBananer(json.optString("banner"));
			user.setTitle(json.optString("title"));
			user.setVip(json.optBoolean("is_verify"));
			user.setWeixin(json.optString("weixin"));
			user.setPhone(json.optString("phone"));
			user.setFollowers(json.optInt("followers"));
			// The key "followings" maps to setFollowing, mirroring the key that setUser writes.
			user.setFollowing(json.optInt("followings"));
			user.setProducts(json.optInt("products"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	public static void setUser(User user) {
		// If building the JSON fails, an empty string is stored, which getUser then reads as no
		// user.
		String userStr = "";
		try {
			JSONObject json = new JSONObject();
			json.put("id", user.getId());
			json.put("weibo", user.getWeibo());
			json.put("name", user.getName());
			json.put("head", user.getHead());
			json.put("gender", user.getGender());
			json.put("location", user.getLocation());
			json.put("banner", user.getBananer());
			json.put("title", user.getTitle());
			json.put("is_verify", user.isVip());
			json.put("weixin", user.getWeixin());
			json.put("phone", user.getPhone());
			json.put("followers", user.getFollowers());
			json.put("followings", user.getFollowing());
			json.put("products", user.getProducts());
			userStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferencesUtil.set(PREFERENCES_NAME, "user", userStr);
	}
}
