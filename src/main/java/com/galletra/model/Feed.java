/*
 * Holds one feed post parsed from server JSON and carries it between Android components as a
 * Bundle. The static init methods fill a new instance from JSON, converting the server's
 * second-based timestamps to milliseconds. A type-2 post can carry a nested original feed, which
 * is parsed the same way. toBundle and fromBundle mirror each other key by key, nesting the
 * publisher's bundle and, for type 2, the original feed's bundle.
 */
package com.galletra.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed {
    private User publisher = new User();//发布者
    private boolean isLiked; //是否点赞
    private long id; //feed的id
    private int type; //2: 转发
    private String content = ""; //内容
    private long time; //发送时间 1970以后毫秒数
    private int countLike; //赞数
    private int countTrans;//转发数
    private int countComment;//评论数
    /**
     * Filled by initForList or fromBundle when the type is 2; it stays null otherwise unless
     * setOriginalFeed is called.
     */
    private Feed originalFeed = null;

    /**
     * Reads each field with the opt methods, so a missing key gives 0 or an empty string rather
     * than an exception, but json itself must not be null. Times arrive in seconds, so 1500
     * becomes 1500000 ms. publisher keeps its default empty User unless the publisher key is
     * present. isLiked is not read here.
     */
    public static Feed init(JSONObject json) throws JSONException {
        Feed feed = new Feed();
        feed.id = json.optLong("feed_id");
        feed.type = json.optInt("type");
        feed.content = json.optString("content");
        feed.time = json.optLong("time") * 1000;
        feed.countLike = json.optInt("like_count");
        feed.countTrans = json.optInt("repost_count");
        feed.countComment = json.optInt("comment_count");
        if (json.has("publisher")) {
            feed.publisher = User.initForPublisher(json.optJSONObject("publisher"));
        }
        return feed;
    }

    /**
     * The repost test uses the outer object's type, not the nested feed's. For type 2 the
     * original_feed object must be present, because init dereferences whatever optJSONObject
     * returns, and that is null when the key is missing.
     */
    public static Feed initForList(JSONObject json) throws JSONException {
        int type = json.optInt("type");
        JSONObject feedData = json.optJSONObject("feed");
        Feed feed = Feed.init(feedData);
        if (type == 2) {
            JSONObject oFeedData = json.optJSONObject("original_feed");
            feed.originalFeed = Feed.init(oFeedData);
        }
        return feed;
    }

    /**
     * Works like the other overload, but the caller's mode decides whether original_feed is
     * parsed. isLiked is true when the feed's liked value is non-zero, so 1 gives true and a
     * missing key gives false.
     */
    public static Feed initForList(JSONObject json, int mode) throws JSONException {
        JSONObject feedData = json.optJSONObject("feed");
        Feed feed = Feed.init(feedData);
        feed.isLiked = feedData.optInt("liked") != 0;
        if (mode == 2) {
            JSONObject oFeedData = json.optJSONObject("original_feed");
            feed.originalFeed = Feed.init(oFeedData);
        }
        return feed;
    }

    public User getPublisher() {
        return publisher;
    }

    public void setPublisher(User publisher) {
        this.publisher = publisher;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCountLike() {
        return countLike;
    }

    public void setCountLike(int countLike) {
        this.countLike = countLike;
    }

    public int getCountTrans() {
        return countTrans;
    }

    public void setCountTrans(int countTrans) {
        this.countTrans = countTrans;
    }

    public int getCountComment() {
        return countComment;
    }

    public void setCountComment(int countComment) {
        this.countComment = countComment;
    }

    public Feed getOriginalFeed() {
        return originalFeed;
    }

    public void setOriginalFeed(Feed originalFeed) {
        this.originalFeed = originalFeed;
    }

    /**
     * Keys here must match those read by fromBundle. publisher must be non-null. The original feed
     * is nested only when type is 2 and one is set.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putInt("type", type);
        bundle.putString("content", content);
        bundle.putLong("time", time);
        bundle.putInt("countLike", countLike);
        bundle.putInt("countTrans", countTrans);
        bundle.putInt("countComment", countComment);
        bundle.putBoolean("isLiked", isLiked);
        bundle.putBundle("user", publisher.toBundle());
        if (type == 2 && originalFeed != null) {
            bundle.putBundle("feed", originalFeed.toBundle());
        }
        return bundle;
    }

    /**
     * A null bundle yields null. This also covers a type-2 bundle with no nested feed, because
     * getBundle returns null for a missing key, which leaves originalFeed null.
     */
    public static Feed fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Feed feed = new Feed();
        feed.id = bundle.getLong("id");
        feed.time = bundle.getLong("time");
        feed.content = bundle.getString("content");
        feed.type = bundle.getInt("type");
        feed.countLike = bundle.getInt("countLike");
        feed.countTrans = bundle.getInt("countTrans");
        feed.countComment = bundle.getInt("countComment");
        feed.isLiked = bundle.getBoolean("isLiked");
        feed.publisher = User.fromBundle(bundle.getBundle("user"));
        if (feed.type == 2) {
            feed.originalFeed = Feed.fromBundle(bundle.getBundle("feed"));
        }
        return feed;
    }
}
