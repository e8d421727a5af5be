/*
 * Likes or unlikes one feed item. The isLike flag picks which endpoint getRequestUrl returns, and
 * the feed id goes out as the "feed_id" parameter.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStatusProcess extends BaseProcess {

    private final static String likeURL = "http://api.shop.example/sns_feed/like";
    private final static String unlikeURL = "http://api.shop.example/sns_feed/unlike";
    
    private long feedId;
    private boolean isLike;
    
    public LikeStatusProcess(boolean isLike) {
        this.isLike = isLike;
    }
    
    /**
     * Lets one instance switch between like and unlike before its next request.
     */
    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }
    
    public void setFeedId(long id) {
        feedId = id;
    }
    
    @Override
    protected String getRequestUrl() {
        return isLike ? likeURL : unlikeURL;
    }
    
    @Override
    protected ArrayList<Pair<String, String>> getInfoParameter() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("feed_id", String.valueOf(feedId)));
        return params;
    }

    /**
     * Reads nothing from the reply and never sets a status itself.
     */
    @Override
    protected void onResult(JSONObject json) throws JSONException {
    }
}
