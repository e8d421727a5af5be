/*
 * Sends the SNS profile and access token to the login endpoint, then keeps what the reply returns:
 * the server's own user record, a message array and a list of friend ids as text. setUser must be
 * called before the parameters are built, because every parameter except the token is read from
 * that user. The getters hold results only after onResult has run.
 */
package com.galletra.protocol;

import android.util.Pair;

import com.galletra.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server login with the SNS profile and token. The session token comes back in "auth".
 */
public class LoginProcess extends BaseProcess {
	private static final String URL = "http://api.shop.example/user/login";

	private User mUser = null;
	private String mAccessToken = "";

	private User mMyself = null;
	private JSONArray mMsg = new JSONArray();
	private List<String> mFriend = new ArrayList<String>();

	public void setUser(User value) {
		mUser = value;
	}

	public void setAccessToken(String value) {
		mAccessToken = value;
	}

	/**
	 * Null when the reply has no "current_user"/"count".
	 */
	public User getUser() {
		return mMyself;
	}

	public JSONArray getMsg() {
		return mMsg;
	}

	public List<String> getFriend() {
		return mFriend;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// mUser must be set by now; a null user throws NullPointerException on this first read.
		params.add(new Pair<String, String>("weibo", mUser.getWeibo()));
		params.add(new Pair<String, String>("access_token", mAccessToken));
		params.add(new Pair<String, String>("name", mUser.getName()));
		params.add(new Pair<String, String>("head", mUser.getHead()));
		params.add(new Pair<String, String>("gender", String.valueOf(mUser.getGender())));
		params.add(new Pair<String, String>("location", mUser.getLocation()));
		// The verified flag goes as "1" or "0".
		params.add(new Pair<String, String>("is_verify", mUser.isVip() ? "1" : "0"));
		params.add(new Pair<String, String>("title", mUser.getTitle()));
		return params;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		// Both keys must be present before User.initForLogin parses the whole reply; otherwise
		// mMyself stays null.
		if (result.has("current_user") && result.has("count")) {
			mMyself = User.initForLogin(result);
		}
		// Only an array present in the reply replaces mMsg, so it stays an empty array when the
		// key is missing.
		if (result.optJSONArray("msg") != null) {
			mMsg = result.optJSONArray("msg");
		}
		JSONArray friend = result.optJSONArray("friend");
		// The null check in the loop condition means a missing friend array adds nothing. Entries
		// are appended to a list that is never cleared and are read as text, so a number such as
		// 123 becomes "123".
		for (int i = 0; friend != null && i < friend.length(); i++) {
			mFriend.add(friend.optString(i));
		}
	}
}
