/*
 * Posts a comment. The comment targets a feed or an existing comment depending on which id is
 * nonzero, and it carries a repost flag. After a reply with a non-negative status, the feed and
 * comment ids returned by the server are kept for callers.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentProcess extends BaseProcess {
    private static final String URL = "http://api.app-backend.example//sns_feed/comment";

    /**
     * 0 means not set, and getInfoParameter uses that to choose which id to send.
     */
    private long feedId = 0, commentId = 0;
    private int trans;
    private String content = "";

    private long retFeedId = 0;
    private long retCommentId = 0;

    public CommentProcess() {

    }

    public void setFeedId(long id) {
        feedId = id;
    }

    public void setContent(String s) {
        content = s;
    }

    public void setCommentId(long id) {
        commentId = id;
    }

    public void setTrans(int t) {
        trans = t;
    }

    public long getRetFeedId() {
        return retFeedId;
    }

    public long getRetCommentId() {
        return retCommentId;
    }

    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected ArrayList<Pair<String, String>> getInfoParameter() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        if (commentId == 0) {
            params.add(new Pair<String, String>("feed_id", String.valueOf(feedId)));
        }
        params.add(new Pair<String, String>("content", content));
        if (feedId == 0) {
            params.add(new Pair<String, String>("comment_id", String.valueOf(commentId)));
        }
        params.add(new Pair<String, String>("repost", String.valueOf(trans)));

        return params;
    }

    @Override
    protected void onResult(JSONObject result) throws JSONException {
        // optLong yields 0 when feed_id is absent. retCommentId changes only when comment_id is
        // present, so otherwise it keeps its earlier value.
        retFeedId = result.optLong("feed_id");
        if (result.has("comment_id")) {
            retCommentId = result.optLong("comment_id");
        }
    }
}
