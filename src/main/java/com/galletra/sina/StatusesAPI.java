/*
 * Client for two status-posting calls of the SNS open API, sending form posts through the shared
 * HttpClient and reporting back through the SDK's RequestListener. Both calls start from the same
 * parameters (token, text, latitude and longitude) and post to a path under one base URL. On
 * success the reply body comes back as text. Any failure becomes a WeiboException carrying the
 * HTTP status and the body, and in both cases the listener must be non-null.
 */
package com.galletra.sina;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.galletra.protocol.HttpClient;
import com.galletra.util.Const;

import org.apache.http.Header;

/**
 * Posts statuses to the SNS open API with the user's access token. Null arguments are left out.
 */
public class StatusesAPI {
	private static final String API = "https://api.weibo.com/2/statuses/";

	private final Oauth2AccessToken mToken;

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		RequestParams params = createParams(status, lat, lon);
		post("update.json", params, listener);
	}

	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
		RequestParams params = createParams(status, lat, lon);
		params.put("url", imageUrl);
		params.put("pic_id", picId);
		post("upload_url_text.json", params, listener);
	}

	private RequestParams createParams(String status, String lat, String lon) {
		RequestParams params = new RequestParams();
		// The token object itself may be null, not only its value, so it is checked before reading
		// the token.
		params.put("access_token", mToken == null ? null : mToken.getToken());
		params.put("status", status);
		params.put("lat", lat);
		// The API's parameter name for longitude is "long".
		params.put("long", lon);
		return params;
	}

	private void post(String path, RequestParams params, final RequestListener listener) {
		HttpClient.getClient().post(Const.Application, API + path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// The body is decoded with the platform's default charset.
				listener.onComplete(new String(body));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				// For example, a 400 with body {"error":"x"} becomes "status 400: {"error":"x"}",
				// and a failure with no body gives just "status 400".
				listener.onWeiboException(new WeiboException("status " + statusCode
						+ (body == null ? "" : ": " + new String(body))));
			}
		});
	}
}
