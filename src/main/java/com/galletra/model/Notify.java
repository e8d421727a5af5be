/*
 * Models one user notification parsed from server JSON and passed around as an Android Bundle.
 * init reads a required user object plus optional product and comment objects, and takes the feed
 * id from the comment when there is one. The nested Type enum maps the integer codes to kinds and
 * the kinds to display labels. Neither parsing nor the bundle methods set type, so callers assign
 * it with setType.
 */
package com.galletra.model;

import android.os.Bundle;

import org.json.JSONObject;

public class Notify {
    /**
     * Wire codes for the notification kinds, translated into Type values by Type.getType.
     */
    public final static int AT = 1;
    public final static int COMMENT = 2;
    public final static int ATTEND = 3;
    public final static int PRAISE = 4;
    public final static int SMS = 5;

    private long time;
    private long productId;
    private long id;
    private long feedId;
    private String mainPhoto = "";
    private Type type;
    private User user = new User();
    private Comment comment = new Comment();
    private String content = "";
    private boolean direction;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The user object is required: optJSONObject returns null when it is absent, and the next line
     * dereferences that result. id, type, content and direction are left unset. Unlike Feed and
     * Message, time is stored exactly as read, with no scaling from seconds to milliseconds.
     */
    public static Notify init(JSONObject json) {
        Notify notify = new Notify();
        User user = new User();
        JSONObject userData = json.optJSONObject("user");
        user.setId(userData.optLong("user_id"));
        user.setName(userData.optString("name"));
        user.setHead(userData.optString("head"));
        user.setVip(userData.optBoolean("is_verify"));
        notify.user = user;
        // Without a product object, productId stays 0 and mainPhoto stays empty.
        if (json.has("product")) {
            JSONObject productData = json.optJSONObject("product");
            notify.productId = productData.optLong("product_id");
            notify.mainPhoto = productData.optString("main_photo");
        }

        // A comment notification points at its comment's feed. Otherwise the top-level feed_id is
        // used, which gives 0 when absent. Without a comment, the default empty Comment remains.
        if (json.has("comment")) {
            JSONObject commentData = json.optJSONObject("comment");
            Comment comment = new Comment();
            comment.setId(commentData.optLong("comment_id"));
            comment.setContent(commentData.optString("content"));

            notify.feedId = commentData.optLong("feed_id");
            notify.comment = comment;
        } else {
            notify.feedId = json.optLong("feed_id");
        }

        notify.time = json.optLong("time");
        return notify;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public long getProductId() {
        return productId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    /**
     * Mirrors fromBundle key by key. type is not stored, and user and comment must be non-null.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        bundle.putLong("productId", productId);
        bundle.putLong("feedId", feedId);
        bundle.putLong("id", id);
        bundle.putString("mainPhoto", mainPhoto);
        bundle.putBundle("user", user.toBundle());
        bundle.putBundle("comment", comment.toBundle());
        bundle.putString("content", content);
        bundle.putBoolean("direction", direction);

        return bundle;
    }

    /**
     * bundle must be non-null, and type stays null after restoring.
     */
    public static Notify fromBundle(Bundle bundle) {
        Notify notify = new Notify();
        notify.time = bundle.getLong("time");
        notify.productId = bundle.getLong("productId");
        notify.id = bundle.getLong("id");
        notify.feedId = bundle.getLong("feedId");
        notify.mainPhoto = bundle.getString("mainPhoto");
        notify.user = User.fromBundle(bundle.getBundle("user"));
        notify.comment = Comment.fromBundle(bundle.getBundle("comment"));
        notify.content = bundle.getString("content");
        notify.direction = bundle.getBoolean("direction");
        return notify;
    }

    /**
     * The declaration order differs from the integer codes, so convert codes with getType and
     * never with ordinal.
     */
    public enum Type {
        Sms,
        At,
        Comment,
        Praise,
        Attend;

        /**
         * Maps a kind to its display label. type must be non-null, because a switch on a null enum
         * throws NullPointerException.
         */
        public static String getTypeName(Type type) {
            String content = "";
            switch (type) {
                case Sms:
                    content = "私信";
                    break;
                case At:
                    content = "@";
                    break;
                case Comment:
                    content = "评论";
                    break;
                case Praise:
                    content = "喜欢了";
                    break;
                case Attend:
                    content = "关注了你";
                    break;
            }
            return content;
        }

        /**
         * Any code outside 1 to 5 falls back to Sms: 3 gives Attend, while 9 gives Sms.
         */
        public static Type getType(int intType) {
            Type type = Sms;
            switch (intType) {
                case Notify.AT:
                    type = At;
                    break;
                case Notify.COMMENT:
                    type = Comment;
                    break;
                case Notify.ATTEND:
                    type = Attend;
                    break;
                case Notify.PRAISE:
                    type = Praise;
                    break;
                case Notify.SMS:
                    type = Sms;
                    break;
            }
            return type;
        }
    }

}
