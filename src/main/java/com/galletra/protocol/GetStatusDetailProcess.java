/*
 * Loads one feed item's details by feed id and builds a Status from the reply, passing the feed's
 * "type" value to Status.initForDetail.
 */
package com.galletra.protocol;

import android.util.Pair;

import com.galletra.model.Status;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusDetailProcess extends BaseProcess {

    private final static String URL = "http://api.shop.example/sns_feed_meta/feed_info";
    
    /**
     * 0 until setFeedId is called; it is sent both as an info parameter and in the query string.
     */
    private long feedId = 0;
    private Status mStatus = null;
    
    public void setFeedId(long id) {
        feedId = id;
    }
    
    public Status getDetailStatus() {
        return mStatus;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }
    
    @Override
    protected ArrayList<Pair<String, String>> getInfoParameter() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("feed_id", String.valueOf(feedId)));
        return params;
    }

    @Override
    protected void onResult(JSONObject json) throws JSONException {
        // Both "product" and "feed" must be present; otherwise status is -1 and getDetailStatus
        // stays null or keeps an earlier result.
        if (!json.has("product") || !json.has("feed")) {
            setStatus(-1);
        } else {
            mStatus = Status.initForDetail(json, json.optJSONObject("feed").optInt("type"));
        }
    }
    
    @Override
    protected int getMethod() {
        // Method code 2 is shared by the other processes here that override addGetParams.
        return 2;
    }
    
    @Override
    protected void addGetParams(StringBuilder sb) {
        sb.append("&feed_id=" + String.valueOf(feedId));
    }
}
