/*
 * Models one chat message built from a conversation-preview JSON entry and carried between
 * components as an Android Bundle. initForPreview fills the sender from flat keys and converts the
 * seconds timestamp to milliseconds. getTime(long) formats that timestamp relative to a reference
 * moment in four tiers. toBundle and fromBundle mirror each other's keys, nesting the product and
 * sender bundles.
 */
package com.galletra.model;

import android.os.Bundle;

import com.galletra.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    private Product mProduct = null;
    private long id;
    private String content = "";
    private long time = 0;
    private User sendUser;
    /**
     * Read from JSON but never written to the Bundle, so a message rebuilt by fromBundle has it
     * false.
     */
    private boolean direction;

    /**
     * The sender is built from the entry's target, nick and head keys rather than from a nested
     * object, and missing keys give 0 or empty values. A time of 1500 s becomes 1500000 ms.
     */
    public static Message initForPreview(JSONObject json) throws JSONException {
        Message message = new Message();
        message.id = json.optLong("id");
        User user = new User();
        user.setId(json.optLong("target"));
        user.setName(json.optString("nick"));
        user.setHead(json.optString("head"));
        message.setSendUser(user);
        message.content = json.optString("message").toString();
        message.direction = json.optBoolean("direction");
        message.time = json.optLong("time") * 1000;

        return message;
    }

    public User getSendUser() {
        return sendUser;
    }

    public void setSendUser(User sendUser) {
        this.sendUser = sendUser;
    }

    public boolean getDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    /**
     * day is a millisecond timestamp compared against time; the Calendar fields below use the
     * default time zone.
     */
    public String getTime(long day) {
        String strTime;
        // Whole days by which day exceeds time. 86400000 ms per day fits in int, and division
        // truncates, so 3.5 days gives 3 and shows a weekday.
        int past = (int) ((day - this.time) / (1000 * 24 * 60 * 60));
        Date date = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR); // 获取年

        int month = c.get(Calendar.MONTH) + 1; // 获取月份，0表示1月份
        int daym = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // Under one day, which also covers a time later than day (negative past), the result is a
        // zero-padded hour and minute: 9 and 5 give 09:05. The padded string built on the next
        // line is the one returned.
        if (past < 1) {
            strTime = String.format("%d:%d", hour, min);
            strTime = (hour < 10 ? "0" + hour : hour + "") + ":" + (min < 10 ? "0" + min : min + "");
        } else if (past < 7) {
            strTime = TimeUtil.getChineseWeek(time);
        } else if (past < 365) {
            strTime = (month < 10 ? "0" + month : month + "") + "-" + (daym < 10 ? "0" + daym : daym + "");
        } else {
            strTime = String.format("%d-%d-%d", year, month, daym);
        }

        return strTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * mProduct and sendUser are dereferenced, so both must be set before this call; direction is
     * not stored.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBundle("product", mProduct.toBundle());
        bundle.putLong("id", id);
        bundle.putString("content", content);
        bundle.putLong("time", time);
        bundle.putBundle("user", sendUser.toBundle());

        return bundle;
    }

    /**
     * Expects a non-null bundle carrying the keys written by toBundle.
     */
    public static Message fromBundle(Bundle bundle) {
        Message message = new Message();
        message.mProduct = Product.fromBundle(bundle.getBundle("product"));
        message.id = bundle.getLong("id");
        message.content = bundle.getString("content");
        message.time = bundle.getLong("time");
        message.sendUser = User.fromBundle(bundle.getBundle("user"));
        return message;
    }
}
