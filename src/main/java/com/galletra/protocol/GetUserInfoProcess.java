/*
 * Fetches a user's profile by numeric id or, when the id is 0, by name. It builds a User with
 * follower and following counts and whether the user is followed.
 */
package com.galletra.protocol;

import com.galletra.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoProcess extends BaseProcess {
    
    private final static String URL = "http://api.shop.example/user/get_info";
    
    private User user = null;
    private long userID;
    private String userName = "";
    
    public User getUser() {
        return user;
    }
    
    public void setUserID(long id) {
        userID = id;
    }
    
    public void setUserName(String name) {
        userName = name;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected void onResult(JSONObject json) throws JSONException {
        if (!json.has("info")) {
            setStatus(-1);
        } else {
            user = User.initForDetail(json.optJSONObject("info"));
            user.setFollowers(json.optJSONObject("info").optInt("follower"));
            user.setFollowing(json.optJSONObject("info").optInt("following"));
            // An is_follow value of 30 or 40 counts as followed; any other value, including a
            // missing key read as 0, does not.
            user.setFollowed(json.optInt("is_follow") == 30 || json.optInt("is_follow") == 40);
        }
    }
    
    @Override
    protected void addGetParams(StringBuilder sb) {
        // A nonzero id takes precedence; the name is used only when the id is 0.
        if (userID != 0) {
            sb.append("&uid=" + String.valueOf(userID));
        } else {
            try {
                // The name is URL-encoded as UTF-8, so "a b" is sent as "&user=a+b".
                sb.append("&user=" + URLEncoder.encode(userName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this unencoded fallback is not
                // expected to run.
                sb.append("&user=" + userName);
            }
        }
    }
    
    @Override
    protected int getMethod() {
        return 2;
    }
}
