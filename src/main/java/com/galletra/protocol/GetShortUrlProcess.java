/*
 * Shortens a link through the Weibo short_url API, using the access token held by Sina.self() and
 * working outside the BaseProcess flow. run starts an asynchronous GET on the shared HttpClient
 * and returns at once. Every outcome ends by calling the listener with null, so the caller learns
 * the result by reading getStatus and getShortLink afterwards.
 */
package com.galletra.protocol;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galletra.sina.Sina;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShortUrlProcess {

    /**
     * 0 until a failure sets it to -1.
     */
    private int mStatus = 0;
    private String mShortLink = "";
    
    public int getStatus() {
        return mStatus;
    }
    
    public String getShortLink() {
        return mShortLink;
    }
    
    public void run(String link, final ResponseListener listener) {
        String url = "https://api.weibo.com/2/short_url/shorten.json";
        RequestParams param = new RequestParams();
        Sina sina = Sina.self();
        param.put("access_token", sina.getAccessToken());
        param.put("url_long", link);

        // The result comes back later through onSuccess or onFailure, not from run itself.
        HttpClient.getClient().get(Const.Application, url, param, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                BaseProcess.logger.d(String.format("recv short url:%s", result));
                parseShortLink(result, listener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                error.printStackTrace();
                String response = null;
                if (responseBody != null) {
                    response = new String(responseBody);
                }
                BaseProcess.logger.d("recv short url response fail; status code:"
                        + statusCode + ";response:" + response);
                // A transport or HTTP error sets status -1 before the listener runs, so the
                // listener sees the failure.
                mStatus = -1;
                listener.onResponse(null);
            }
        });
    }
    
    private void parseShortLink(String result, ResponseListener listener) {
        try {
            JSONObject json = new JSONObject(result);
            // A reply carrying "error_code" is treated as failure even though it arrived through
            // onSuccess.
            if (json.has("error_code")) {
                mStatus = -1;
                listener.onResponse(null);
                return;
            }
            JSONArray jUrls = json.optJSONArray("urls");
            // A missing or empty "urls" array counts as failure; otherwise only the first element
            // is used.
            if (jUrls == null || jUrls.length() == 0) {
                mStatus = -1;
                listener.onResponse(null);
                return;
            }
            JSONObject jUrl = jUrls.optJSONObject(0);
            // Set before the check, so on this failure getShortLink returns the empty string from
            // optString.
            mShortLink = jUrl.optString("url_short");
            if (StringUtils.isEmpty(mShortLink)) {
                mStatus = -1;
                listener.onResponse(null);
            } else {
                listener.onResponse(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mStatus = -1;
            listener.onResponse(null);
        }
    }
}
