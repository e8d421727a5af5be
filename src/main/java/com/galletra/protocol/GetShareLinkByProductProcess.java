/*
 * Asks the server for the share links of one product and turns the reply into ShareLink objects.
 * The caller must set the product first, because getInfoParameter reads its id as the "key"
 * parameter. BaseProcess then passes the parsed reply to onResult. After that, getShareLinks
 * returns the list, or null if no list was ever parsed.
 */
package com.galletra.protocol;

import android.util.Pair;

import com.galletra.model.Product;
import com.galletra.model.ShareLink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareLinkByProductProcess extends BaseProcess {
    
    private final static String URL = "http://api.shop.example/index.php/share/get_by_product";
    
    private Product mProduct = null;
    /**
     * Stays null until a reply with a "list" array arrives; an empty array yields an empty list,
     * not null.
     */
    private ArrayList<ShareLink> mShareLinks = null;
    
    public void setProduct(Product value) {
        mProduct = value;
    }
    
    public ArrayList<ShareLink> getShareLinks() {
        return mShareLinks;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected ArrayList<Pair<String, String>> getInfoParameter() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // Throws NullPointerException if setProduct was not called or was given null.
        params.add(new Pair<String, String>("key", String.valueOf(mProduct.getId())));
        return params;
    }
    
    @Override
    protected void onResult(JSONObject json) throws JSONException {
        // A missing "list" and a "list" that is not an array, such as JSON null, both set status
        // -1 and leave the previous links in place.
        if (!json.has("list")) {
            setStatus(-1);
        } else {
            JSONArray jShareLinks = json.optJSONArray("list");
            if (jShareLinks != null) {
                ArrayList<ShareLink> shareLinks = new ArrayList<ShareLink>();
                for (int i = 0; i < jShareLinks.length(); i++) {
                    // getJSONObject throws JSONException on a non-object entry, which ends the
                    // parse before mShareLinks is assigned.
                    JSONObject jShareLink = jShareLinks.getJSONObject(i);
                    ShareLink shareLink = new ShareLink();
                    shareLink.setId(jShareLink.optString("key"));
                    shareLink.setLink(jShareLink.optString("link"));
                    shareLink.setViewCount(jShareLink.optInt("view_count"));
                    shareLink.setBargainCount(jShareLink.optInt("bargain_count"));
                    shareLink.setTime(jShareLink.optString("time"));
                    // Each entry is read with a "forwarder" object; absent string fields inside it
                    // come back as empty strings from optString.
                    JSONObject jForwarder = jShareLink.optJSONObject("forwarder");
                    shareLink.getForwarder().setWeibo(jForwarder.optString("weibo"));
                    shareLink.getForwarder().setName(jForwarder.optString("name"));
                    shareLink.getForwarder().setHead(jForwarder.optString("head"));
                    shareLink.getForwarder().setPhone(jForwarder.optString("phone"));
                    shareLink.getForwarder().setWeixin(jForwarder.optString("weixin"));
                    shareLinks.add(shareLink);
                }
                // Assigned only after every entry has parsed, so a failure part-way leaves the
                // earlier value.
                mShareLinks = shareLinks;
            } else {
                setStatus(-1);   
            }
        }
    }
}
