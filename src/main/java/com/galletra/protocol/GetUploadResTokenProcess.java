/*
 * Obtains an upload token from the server; getUploadToken returns it, or an empty string when none
 * was received.
 */
package com.galletra.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUploadResTokenProcess extends BaseProcess {

    private final static String URL = "http://api.shop.example/dataprovider/qiniu_token";
    
    private String mToken = "";
    
    public String getUploadToken() {
        return mToken;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected void onResult(JSONObject json) throws JSONException {
        mToken = json.optString("token");
        // A missing "token" key comes back as "" from optString and is treated as failure.
        if ("".equals(mToken)) {
            setStatus(-1);
        }
    }
}
