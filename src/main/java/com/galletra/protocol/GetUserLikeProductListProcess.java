/*
 * Fetches the products a user has liked and builds an outline Product for each. To each it adds
 * the content text and a publisher User with id, head and verification flag.
 */
package com.galletra.protocol;

import com.galletra.model.Product;
import com.galletra.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserLikeProductListProcess extends BaseProcess {

    private final static String URL = "http://api.shop.example/product_list/list_user_like";
    private long id;
    /**
     * Null until a reply with a "list" array arrives; an empty array gives an empty list.
     */
    private ArrayList<Product> mProducts = null;

    public void setId(long uid) {
        this.id = uid;
    }
    
    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected void onResult(JSONObject json) throws JSONException {
        // A missing or non-array "list" sets status -1 and keeps the earlier list.
        if (!json.has("list")) {
            setStatus(-1);
        } else {
            JSONArray jProducts = json.optJSONArray("list");
            if (jProducts != null) {
                ArrayList<Product> products = new ArrayList<Product>();
                for (int i = 0; i < jProducts.length(); i++) {
                    JSONObject jProduct = jProducts.getJSONObject(i);
                    Product product = Product.initForOutline(jProduct);
                    product.setContent(jProduct.optString("content"));
                    User user = new User();
                    // Each entry is read with a "publisher" object; an is_verify of 1 marks the
                    // publisher as vip, and any other value, including a missing one, does not.
                    JSONObject jUser = jProduct.optJSONObject("publisher");
                    user.setId(jUser.optLong("id"));
                    user.setHead(jUser.optString("head"));
                    user.setVip(jUser.optInt("is_verify") == 1 ? true : false);
                    product.setPublisher(user);
                    products.add(product);
                }
                mProducts = products;
            } else {
                setStatus(-1);
            }
        }
    }

    @Override
    protected void addGetParams(StringBuilder sb) {
        // Sends uid=0 if setId was never called.
        sb.append("&uid=" + String.valueOf(id));
    }

    @Override
    protected int getMethod() {
        // Method code 2, as in the other processes here that build their query through
        // addGetParams.
        return 2;
    }
}
