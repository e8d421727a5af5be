/*
 * Describes how the signed-in user is connected to another user: a kind code, an intermediate
 * person's name and a source-network number, parsed from JSON in two key layouts and carried
 * between screens as a Bundle. toString turns the kind into a display sentence using the two label
 * maps. toSpan wraps that sentence and makes the name clickable for the mutual-friend kind.
 */
package com.galletra.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.galletra.R;
import com.galletra.ui.sns.UserActivity;
import com.galletra.util.TextSpannerCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class Relation {
    private int type; /* 0：没有共同好友 10：你的朋友认识 30：你关注了TA 40：社交网络好友 */
    private String middleName;
    private int fromSns; /* 0： 有闲 1:新浪微博 2:通讯录 3:人人网 4:豆瓣 5：腾讯微博 6:QQ空间*/

    /**
     * Reads rel_-prefixed keys from a user object that holds its relation fields inline; absent
     * keys become 0 and empty text, so a bare object yields kind 0 from source 0.
     */
    public static Relation initForRel(JSONObject obj) throws JSONException {
        Relation self = new Relation();
        self.type = obj.optInt("rel_result");
        self.middleName = obj.optString("rel_middlename");
        self.fromSns = obj.optInt("rel_from_sns");
        return self;
    }

    /**
     * Same three fields under unprefixed keys, for a separate nested relation object; obj must be
     * non-null.
     */
    public static Relation initForSub(JSONObject obj) throws JSONException {
        Relation self = new Relation();
        self.type = obj.optInt("result");
        self.middleName = obj.optString("middlename");
        self.fromSns = obj.optInt("from_sns");
        return self;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getSnsName() {
        String name = "";
        switch (fromSns) {
            case 0: name = "有闲"; break;
            case 1: name = "新浪微博"; break;
            case 2: name = "通讯录"; break;
            case 3: name = "人人"; break;
            case 4: name = "豆瓣"; break;
            case 5: name = "腾讯微博"; break;
            case 6: name = "QQ空间"; break;
            default: break;
        }
        return name;
    }


    public int getFromSns() {
        return fromSns;
    }

    public void setFromSns(int fromSns) {
        this.fromSns = fromSns;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("middleName", middleName);
        bundle.putInt("fromSns", fromSns);
        return bundle;
    }

    /**
     * A null bundle gives null rather than an empty Relation; absent keys read back as 0 and a
     * null name.
     */
    public static Relation fromBundle(Bundle bundle) {
        Relation relation = null;
        if (bundle == null) {
            relation = null;
        } else {
            relation = new Relation();
            relation.type = bundle.getInt("type");
            relation.middleName = bundle.getString("middleName");
            relation.fromSns = bundle.getInt("fromSns");
        }
        return relation;
    }


    /**
     * Kind 10 gives the name plus " 认识", and 40 gives the network label plus "好友", so fromSns 4
     * gives "豆瓣好友". Kind 30 gives the getSnsActionName sentence and 0 the no-common-friends text;
     * any other kind gives an empty string.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (type == 10) {
            builder.append(middleName);
            builder.append(" 认识");
        } else if (type == 40) {
            builder.append(getSnsName());
            builder.append("好友");
        } else if (type == 30) {
            builder.append(getSnsActionName(fromSns));
        }  else if (type == 0) {
            builder.append("你们没有共同好友");
        }
        return builder.toString();
    }

    /**
     * Only kind 10 adds a link, on middleName, using the two colours passed to addClickable; the
     * listener receives that name as tag and opens UserActivity with it as the "name" extra.
     */
    public SpannableStringBuilder toSpan(final Context context) {
        TextSpannerCreator creator = new TextSpannerCreator(toString());
        if (type == 10) {
            creator.addClickable(middleName, Color.rgb(0xCC,0x50,0x37), Color.rgb(0xDC,0xDC,0xDC), new TextSpannerCreator.OnClickListener() {
                @Override
                public void onClick(String tag) {
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("name", tag);
                    context.startActivity(intent);
                    // overridePendingTransition belongs to Activity, so the slide animation is
                    // applied only when the given context is one.
                    if (context instanceof Activity) {
                        ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }

            });
        }
        return creator.getStringBuilder();
    }

    /**
     * Full sentences for kind 30. Only 0, 1, 2, 4 and 5 have text, so 3, 6 or any other number
     * give an empty string.
     */
    public static String getSnsActionName(int fromSns) {
        String name = "";
        switch (fromSns) {
            case 0: name = "你在有闲关注了TA"; break;
            case 1: name = "你在新浪微博关注了TA"; break;
            case 2: name = "来自通讯录"; break;
            case 4: name = "你在豆瓣关注了TA"; break;
            case 5: name = "你在腾讯微博收听了TA"; break;
            default: break;
        }
        return name;
    }
}
