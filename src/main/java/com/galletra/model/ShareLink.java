/*
 * Plain holder for a shared product link: id, link, publisher and forwarder users, two product
 * objects, view and bargain counters, a bonus amount and a time string. It is flattened to and
 * rebuilt from a Bundle for passing between screens. Strings and users start non-null, while both
 * products start null and are created lazily on first get. Whether a getter has been called
 * therefore decides whether toBundle writes that product.
 */
package com.galletra.model;

import android.os.Bundle;

public class ShareLink {
    private String id = "";
    private String link = "";
    private User publisher = new User();
    private User forwarder = new User() ;
    private Product product = null;
    private Product productInfo = null;
    private int viewCount = 0;
    private int bargainCount = 0;
    private double bonus = 0;
    private String time = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public User getPublisher() {
        return publisher;
    }

    public void setPublisher(User publisher) {
        this.publisher = publisher;
    }

    public User getForwarder() {
        return forwarder;
    }

    public void setForwarder(User forwarder) {
        this.forwarder = forwarder;
    }

    /**
     * Creates an empty Product on the first call so callers never get null; from then on toBundle
     * includes it.
     */
    public Product getProduct() {
        if (product == null) {
            product = new Product();
        }
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Same lazy creation as getProduct, for the separate productInfo object.
     */
    public Product getProductInfo() {
        if (productInfo == null) {
            productInfo = new Product();
        }
        return productInfo;
    }

    public void setProductInfo(Product productInfo) {
        this.productInfo = productInfo;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getBargainCount() {
        return bargainCount;
    }

    public void setBargainCount(int bargainCount) {
        this.bargainCount = bargainCount;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * publisher and forwarder are written unconditionally, so both must be non-null here. Each
     * product is included only if it was set or already fetched through its getter.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("link", link);
        bundle.putBundle("publisher", publisher.toBundle());
        bundle.putBundle("forwarder", forwarder.toBundle());
        if (product != null) {
            bundle.putBundle("product", product.toBundle());
        }
        if (productInfo != null) {
            bundle.putBundle("productInfo", productInfo.toBundle());
        }
        bundle.putInt("viewCount", viewCount);
        bundle.putInt("bargainCount", bargainCount);
        bundle.putInt("viewCount", viewCount);
        bundle.putDouble("bonus", bonus);
        bundle.putString("time", time);
        return bundle;
    }

    /**
     * A null bundle gives null. A missing nested user bundle goes to User.fromBundle, which
     * returns null for it, so publisher or forwarder can end up null. Missing strings read back as
     * null rather than the empty defaults.
     */
    public static ShareLink fromBundle(Bundle bundle) {
        ShareLink shareLink = null;
        if (bundle == null) {
            shareLink = null;
        } else {
            shareLink = new ShareLink();
            shareLink.id = bundle.getString("id");
            shareLink.link = bundle.getString("link");
            shareLink.publisher = User.fromBundle(bundle.getBundle("publisher"));
            shareLink.forwarder = User.fromBundle(bundle.getBundle("forwarder"));
            shareLink.product = Product.fromBundle(bundle.getBundle("product"));
            shareLink.productInfo = Product.fromBundle(bundle.getBundle("productInfo"));
            shareLink.viewCount = bundle.getInt("viewCount");
            shareLink.bargainCount = bundle.getInt("bargainCount");
            shareLink.bonus = bundle.getDouble("bonus");
            shareLink.time = bundle.getString("time");
        }
        return shareLink;
    }
}
