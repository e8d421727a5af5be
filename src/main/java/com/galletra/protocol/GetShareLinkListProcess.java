/*
 * Fetches the share link list without extra request parameters and maps each entry, with its
 * publisher and product, into a ShareLink. The result is read through getShareLinks once onResult
 * has run.
 */
package com.galletra.protocol;

import com.galletra.model.ShareLink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareLinkListProcess extends BaseProcess {

    private final static String URL = "http://api.shop.example/index.php/share/get";
    
    private ArrayList<ShareLink> mShareLinks = null;
    
    public ArrayList<ShareLink> getShareLinks() {
        return mShareLinks;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected void onResult(JSONObject json) throws JSONException {
        // Without a "list" key, or when it is not an array, status becomes -1 and mShareLinks
        // keeps its earlier value, which is null on a fresh instance.
        if (!json.has("list")) {
            setStatus(-1);
        } else {
            JSONArray jShareLinks = json.optJSONArray("list");
            if (jShareLinks != null) {
                ArrayList<ShareLink> shareLinks = new ArrayList<ShareLink>();
                for (int i = 0; i < jShareLinks.length(); i++) {
                    JSONObject jShareLink = jShareLinks.getJSONObject(i);
                    ShareLink shareLink = new ShareLink();
                    shareLink.setId(jShareLink.optString("key"));
                    // Missing counts default to 0 and missing strings to "" through optInt and
                    // optString.
                    shareLink.setBargainCount(jShareLink.optInt("bargain_count"));
                    shareLink.setViewCount(jShareLink.optInt("view_count"));
                    shareLink.setTime(jShareLink.optString("time"));
                    // Entries here are read with both "publisher" and "product" objects; no
                    // forwarder is read, unlike the by-product reply.
                    JSONObject jPublisher = jShareLink.optJSONObject("publisher");
                    shareLink.getPublisher().setName(jPublisher.optString("name"));
                    shareLink.getPublisher().setHead(jPublisher.optString("head"));
                    JSONObject jProduct = jShareLink.optJSONObject("product");
                    shareLink.getProduct().setContent(jProduct.optString("content"));
                    shareLink.getProduct().setMainPhoto(jProduct.optString("main_photo"));
                    shareLink.getProduct().setState(jProduct.optInt("state"));
                    shareLinks.add(shareLink);
                }
                // Published only after every entry has parsed; an empty array gives an empty list.
                mShareLinks = shareLinks;
            } else {
                setStatus(-1);   
            }
        }
    }
}
