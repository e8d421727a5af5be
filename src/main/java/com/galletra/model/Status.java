/*
 * Wraps one feed entry with its product, like previews, comment previews and an optional share
 * link. Two JSON factories build it from list and detail responses. toBundle/fromBundle and the
 * Parcelable methods move it between components, and each carries only part of the state. Bundles
 * keep type, product, feed and share link, while the parcel keeps feed and product alone; neither
 * keeps the like or comment lists.
 */
package com.galletra.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Status implements Parcelable {
    /*动态类型*/
    private int type;
    private Product mProduct = new Product();
    private Feed mFeed = new Feed();
    private ArrayList<User> likerList = new ArrayList<User>();
    private ArrayList<Comment> commentList = new ArrayList<Comment>();
    private ShareLink shareLink = null;

    /**
     * The liked flag is read from the nested feed object, so obj must contain "feed"; any nonzero
     * value counts as liked. Entries of type 3 keep the default empty Product even when a product
     * object is present.
     */
    public static Status initForList(JSONObject obj) throws JSONException {
        Status self = new Status();
        self.type = obj.optInt("type");
        self.mFeed = Feed.initForList(obj);
        self.mFeed.setLiked(obj.optJSONObject("feed").optInt("liked")!=0);
        if (self.type!=3 && obj.optJSONObject("product")!=null) {
            self.mProduct = Product.initForOutline(obj.optJSONObject("product"));
        }

        return self;
    }

    /**
     * The type argument is handed to the Feed, not stored here, so this object's type stays 0. The
     * share link is attached to the product, and this object's own shareLink stays null.
     */
    public static Status initForDetail(JSONObject obj, int type) throws JSONException {
        Status self = new Status();
        self.mFeed = Feed.initForList(obj, type);
        self.mProduct = Product.initForDetail(obj.optJSONObject("product"));
        ShareLink shareLink = new ShareLink();
        shareLink.setLink(obj.optString("share_link"));
        self.mProduct.setShareLink(shareLink);

        ArrayList<User> likeList = new ArrayList<User>();
        JSONArray likes = obj.optJSONArray("like_preview");
        // An absent like_preview leaves an empty list, not null. Each element must carry user_id
        // and head, or User.initForPreview throws.
        if (likes!=null) {
            for (int i = 0, size = likes.length(); i < size;  i++) {
                User user = User.initForPreview(likes.optJSONObject(i));
                likeList.add(user);
            }
        }
        self.likerList = likeList;

        ArrayList<Comment> commentList = new ArrayList<Comment>();
        JSONArray comments = obj.optJSONArray("comment_preview");
        // An absent comment_preview likewise yields an empty list.
        if (comments!=null) {
            for (int i = 0, size = comments.length(); i < size; i++) {
                Comment comment = Comment.initForList(comments.optJSONObject(i));
                commentList.add(comment);
            }
        }
        self.commentList = commentList;

        return self;
    }

    public ArrayList<User> getLikerList() {
        return likerList;
    }

    public void setLikerList(ArrayList<User> likerList) {
        this.likerList = likerList;
    }

    public void setProduct(Product product) {
        this.mProduct = product;
    }

    public Feed getFeed() {
        return mFeed;
    }

    public void setFeed(Feed feed) {
        this.mFeed = feed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ShareLink getShareLink() {
        return shareLink;
    }

    public void setShareLink(ShareLink shareLink) {
        this.shareLink = shareLink;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        if (mProduct != null) {
            bundle.putBundle("product", mProduct.toBundle());
        }
        bundle.putBundle("feed", mFeed.toBundle());
        if (shareLink != null) {
            bundle.putBundle("shareLink", shareLink.toBundle());
        }
        return bundle;
    }

    /**
     * Reads the keys toBundle writes; the like and comment lists come back empty because they were
     * never stored.
     */
    public static Status fromBundle(Bundle bundle) {
        Status status = new Status();
        status.type = bundle.getInt("type");
        status.mProduct = Product.fromBundle(bundle.getBundle("product"));
        status.mFeed = Feed.fromBundle(bundle.getBundle("feed"));
        status.shareLink = ShareLink.fromBundle(bundle.getBundle("shareLink"));
        return status;
    }

    public Product getProduct() {
        return mProduct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(mFeed.toBundle());
        parcel.writeBundle(mProduct.toBundle());
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {

        @Override
        public Status createFromParcel(Parcel parcel) {
            return new Status(parcel);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    /**
     * Restores only feed and product; afterwards type is 0, shareLink is null and both lists are
     * empty.
     */
    private Status(Parcel parcel) {
        mFeed = Feed.fromBundle(parcel.readBundle());
        mProduct = Product.fromBundle(parcel.readBundle());
    }

    public Status() {
    }
}
