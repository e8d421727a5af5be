/*
 * Exposes a singleton facade over Weibo login, profile lookup and posting. Credentials are read
 * from AccessTokenKeeper on every call, so getUid and getAccessToken return an empty string
 * whenever no valid session is stored. auth returns the Login as an SsoCallback, and the caller
 * must feed activity results into it. getUserInfo calls the users/show endpoint with the stored
 * token and uid and maps the reply to a User. The two share methods post text, or text with an
 * image URL, through StatusesAPI, and each reports Success or Unknown to the given listener.
 */
package com.galletra.sina;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.controller.event.UserEventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.User;
import com.galletra.protocol.HttpClient;
import com.galletra.util.Const;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Sina {
	/**
	 * The instance is created eagerly when the class loads.
	 */
	private static final Sina ins = new Sina();
	
	public static final Sina self() {
		return ins;
	}
	
	public String getUid() {
		// readAccessToken returns null only when Const.Application is null; an empty or expired
		// token is caught by isSessionValid.
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(Const.Application);
		if (token == null)
			return "";
		else
			if (!token.isSessionValid())
				return "";
			else
				return token.getUid();
	}
	
	public String getAccessToken() {
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(Const.Application);
		if (token == null)
			return "";
		else
			if (!token.isSessionValid())
				return "";
			else
				return token.getToken();
	}
	
	public User getUser() {
		return AccessTokenKeeper.getUser();
	}
	
	public void setUser(User user) {
		AccessTokenKeeper.setUser(user);
	}
	
	public void logout() {
		AccessTokenKeeper.clear(Const.Application);
	}
	
	/**
	 * Each call creates a new Login, so the caller must keep the returned callback and pass it the
	 * activity results for this attempt.
	 */
	public SsoCallback auth(EventListener listener) {
		Login login = new Login();
		login.auth(listener);
		
		return login;
	}
	
	public void getUserInfo(final EventListener listener) {
		// Without a valid session both query values are empty strings, and the request is still
		// sent.
		final String url = String.format("https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s", getAccessToken(), getUid());
		HttpClient.getClient().get(Const.Application, url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The bytes are decoded with the platform default charset.
				String content = new String(responseBody);
				try {
					JSONObject json = new JSONObject(content);
					// A JSON body containing "error" counts as failure even though the HTTP call
					// succeeded.
					if (json.has("error")) {
						listener.onEvent(EventId.None, new UserEventArgs(OperErrorCode.Unknown, null));
					} else {
						User user = new User();
						user.setHead(json.optString("profile_image_url"));
						user.setName(json.optString("name"));
						// The weibo id comes from the stored uid rather than from the response.
						user.setWeibo(getUid());
						// Gender arrives as a string here, whereas AccessTokenKeeper reads and
						// writes it with int accessors.
						user.setGender(json.optString("gender"));
						user.setLocation(json.optString("location"));
						user.setVip(json.optBoolean("verified"));
						user.setTitle(json.optString("description"));
						listener.onEvent(EventId.None, new UserEventArgs(OperErrorCode.Success, user));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onEvent(EventId.None, new UserEventArgs(OperErrorCode.Unknown, null));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				listener.onEvent(EventId.None, new UserEventArgs(OperErrorCode.Unknown, null));
			}
		});
	}
	
	public void share(final String content, final EventListener listener) {
		// The stored token is passed as read, without a session-validity check.
		StatusesAPI mStatusesAPI = new StatusesAPI(AccessTokenKeeper.readAccessToken(Const.Application));
		mStatusesAPI.update(content, null, null, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				e.printStackTrace();
				listener.onEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Unknown, "SinaWeibo"));
			}
			
			@Override
			public void onComplete(String response) {
				try {
					// The response is parsed only to confirm it is JSON, so any parseable reply
					// counts as success.
					@SuppressWarnings("unused")
					JSONObject json = new JSONObject(response);
					listener.onEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Success, "SinaWeibo"));
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Unknown, "SinaWeibo"));
				}
			}
		});
	}
	
	public void share(final String content, final String imgUrl, final EventListener listener) {
		StatusesAPI mStatusesAPI = new StatusesAPI(AccessTokenKeeper.readAccessToken(Const.Application));
		mStatusesAPI.uploadUrlText(content, imgUrl, null, null, null, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				e.printStackTrace();
				listener.onEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Unknown, "SinaWeibo"));
			}
			
			@Override
			public void onComplete(String response) {
				// The success rule is the same as in the text-only share: any response that parses
				// as JSON reports Success.
				try {
					@SuppressWarnings("unused")
					JSONObject json = new JSONObject(response);
					listener.onEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Success, "SinaWeibo"));
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Unknown, "SinaWeibo"));
				}
			}
		});
	}
}
