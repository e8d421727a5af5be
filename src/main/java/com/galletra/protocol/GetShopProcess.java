/*
 * Fetches the shop record and copies its id, title, banner and link into a new Shop that getShop
 * returns.
 */
package com.galletra.protocol;

import com.galletra.model.Shop;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShopProcess extends BaseProcess {

    private final static String URL = "http://api.shop.example/index.php/shop/find";
    
    private Shop mShop = null;
    
    public Shop getShop() {
        return mShop;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }
    
    @Override
    protected void onResult(JSONObject json) throws JSONException {
        // There is no presence check: the reply must contain a "shop" object, and missing fields
        // inside it become empty strings.
        JSONObject jsonShop = json.optJSONObject("shop");
        mShop = new Shop();
        mShop.setId(jsonShop.optString("id"));
        mShop.setTitle(jsonShop.optString("title"));
        mShop.setBanner(jsonShop.optString("banner"));
        mShop.setLink(jsonShop.optString("link"));
    }
}
