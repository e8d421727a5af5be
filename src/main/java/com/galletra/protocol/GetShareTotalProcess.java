/*
 * Reads the user's share totals (bonus plus share, view and bargain counts) into fields that the
 * getters expose once onResult has run.
 */
package com.galletra.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShareTotalProcess extends BaseProcess {

    private final static String URL = "http://api.shop.example/share/get_total";
    
    private double mBonus = 0;
    private int mShareCount = 0;
    private int mViewCount = 0;
    private int mBargainCount = 0;
    
    public double getBonus() {
        return mBonus;
    }
    
    public int getShareCount() {
        return mShareCount;
    }
    
    public int getViewCount() {
        return mViewCount;
    }
    
    public int getBargainCount() {
        return mBargainCount;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected void onResult(JSONObject json) throws JSONException {
        // All four keys must be present; if any is missing, status is -1 and no field changes, so
        // each keeps 0 or the last successful value.
        if (json.has("count") && 
            json.has("view_count") && 
            json.has("bargain_count") && 
            json.has("bonus")) {
            mBonus = json.optDouble("bonus");
            // The server's "count" is the share count.
            mShareCount = json.optInt("count");
            mViewCount = json.optInt("view_count");
            mBargainCount = json.optInt("bargain_count");
        } else {
            setStatus(-1);
        }
    }
}
