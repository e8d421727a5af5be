/*
 * Fetches tag suggestions as a plain list of strings for getTags.
 */
package com.galletra.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTagSuggestionProcess extends BaseProcess {
    
    private final static String URL = "http://api.shop.example/index.php/product/get_tag_suggestion";
    
    private ArrayList<String> mTags = null;
    
    public ArrayList<String> getTags() {
        return mTags;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }
    
    @Override
    protected void onResult(JSONObject json) throws JSONException {
        // A missing or non-array "list" sets status -1; an empty array gives an empty list.
        if (!json.has("list")) {
            setStatus(-1);
        } else {
            JSONArray jTags = json.optJSONArray("list");
            if (jTags != null) {
                ArrayList<String> tags = new ArrayList<String>();
                for (int i = 0; i < jTags.length(); i++) {
                    // optString turns non-string items, such as numbers, into their text form.
                    tags.add(jTags.optString(i));
                }
                // Assigned only after the loop, so mTags stays null until a reply has a list
                // array.
                mTags = tags;
            } else {
                setStatus(-1);   
            }
        }
    }
}
