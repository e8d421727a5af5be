/*
 * Looks up the feed item tied to a product id and parses it into a Status the same way the feed-id
 * lookup does.
 */
package com.galletra.protocol;

import com.galletra.model.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusFromProductProcess extends BaseProcess {

    private final static String URL = "http://api.shop.example/sns_feed_meta/feed_info/product_id";
    private long id;
    private Status mStatus = null;
    
    public void setId(long pId) {
        id = pId;
    }
    
    public Status getDetailStatus() {
        return mStatus;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected void addGetParams(StringBuilder sb) {
        // The product id travels only in the query string; without a setId call it is 0.
        sb.append("&product_id=" + String.valueOf(id));
    }

    @Override
    protected int getMethod() {
        return 2;
    }
    
    @Override
    protected void onResult(JSONObject json) throws JSONException {
        // Needs both "product" and "feed"; otherwise status is -1 and mStatus keeps its earlier
        // value.
        if (!json.has("product") || !json.has("feed")) {
            setStatus(-1);
        } else {
            mStatus = Status.initForDetail(json, json.optJSONObject("feed").optInt("type"));
        }
    }
}
