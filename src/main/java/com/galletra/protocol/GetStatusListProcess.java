/*
 * Loads one page of the status feed and turns each entry into a Status. Callers set the cursor,
 * filters and optional location before the request. addGetParams turns these into the query
 * string, and onResult builds the list that getStatuses returns. Voice clips on products download
 * in the background, and the value each download reports replaces the product's voice after the
 * list has already been published.
 */
package com.galletra.protocol;

import android.util.Pair;

import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Status;
import com.galletra.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusListProcess extends BaseProcess {

    private final static String URL = "http://api.shop.example/sns_feed_list/index";
    
    /**
     * The three filters default to 1, so a fresh instance asks for repost filtering, text
     * filtering and relation 1.
     */
    private int filterTrans = 1;
    private int filterText = 1;
    private int filterRelation = 1;
    
    private int cursor = 0;
    /**
     * An optional latitude and longitude pair; null sends no location ordering.
     */
    private double[] orderLocation = null;
    
    private ArrayList<Status> mStatuses = null;

    public GetStatusListProcess() {
    }
    
    public int getCursor() {
        return cursor;
    }

    public void setCursor(int c) {
        cursor = c;
    }

    public int getFilterTrans() {
        return filterTrans;
    }

    public void setFilterTrans(int filterTrans) {
        this.filterTrans = filterTrans;
    }

    public int getFilterText() {
        return filterText;
    }

    public void setFilterText(int filterText) {
        this.filterText = filterText;
    }

    public int getFilterRelation() {
        return filterRelation;
    }

    public void setFilterRelation(int filterRelation) {
        this.filterRelation = filterRelation;
    }

    
    /**
     * Index 0 is sent as lat and index 1 as lng, so the array needs at least two elements.
     */
    public void setOrdeLocation(double[] ordeLocation) {
        this.orderLocation = ordeLocation;
    }

    @Override
    protected int getMethod() {
        return 2;
    }
    
    public ArrayList<Status> getStatuses() {
        return mStatuses;
    }
    
    @Override
    protected String getRequestUrl() {
        return URL;
    }

    @Override
    protected ArrayList<Pair<String, String>> getInfoParameter() {
        // Returns no info parameters; every input goes through addGetParams instead.
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        return params;
    }
    
    @Override
    protected void onResult(JSONObject json) throws JSONException {
        if (!json.has("list")) {
            setStatus(-1);
        } else {
            JSONArray jStatuses = json.optJSONArray("list");
            if (jStatuses != null) {
                ArrayList<Status> statuses = new ArrayList<Status>();
                for (int i = 0; i < jStatuses.length(); i++) {
                    JSONObject jStatus = jStatuses.optJSONObject(i);
                    final Status status = Status.initForList(jStatus);
                    // a type 2 status without a product is shown as type 3
                    if (status.getType() == 2
                            && (status.getProduct() == null
                            || status.getProduct().getId() == 0)) {
                        status.setType(3);
                    }
                    // Type 3 entries are added as they are; for every other type, the product is
                    // dereferenced below.
                    if (status.getType() == 3) {
                        statuses.add(status);
                    } else {
                        
                        if (!StringUtils.isEmpty(status.getProduct().getVoice())) {
                            // The download is asynchronous: the status is added right away, and
                            // its voice value changes only if the download succeeds, possibly
                            // after getStatuses has been read.
                            ControllerFactory.self().getResource().
                                downloadToFile(status.getProduct().getVoice(), new EventListener() {
                                    
                                @Override
                                public void onEvent(EventId event, EventArgs args) {
                                    // On failure, the original voice value stays on the product.
                                    StringEventArgs eArgs = (StringEventArgs) args;
                                    if (eArgs.isSuccess()) {
                                        status.getProduct().setVoice(eArgs.getValue());
                                    }
                                }
                            });
                        }
                        statuses.add(status);
                    }
                }
                mStatuses = statuses;
            } else {
                setStatus(-1);   
            }
        }
    }

    @Override
    protected void addGetParams(StringBuilder sb) {
        // The page size is fixed at 25. With the defaults and cursor 0, this builds
        // "&count=25&cursor=0&filter_repost=1&filter_text=1&filter_relation=1".
        sb.append("&count=" + String.valueOf(25));
        sb.append("&cursor=" + String.valueOf(cursor));
        if (filterTrans == 1) {
            sb.append("&filter_repost=1");
        }
        if (filterText == 1) {
            sb.append("&filter_text=1");
        }
        // -1 turns the relation filter off; any other value, including 0, is sent.
        if (filterRelation != -1) {
            sb.append("&filter_relation=" + String.valueOf(filterRelation));
        }
        if (orderLocation != null) {
            sb.append("&order_location[lat]=" + String.valueOf(orderLocation[0]));
            sb.append("&order_location[lng]=" + String.valueOf(orderLocation[1]));
        }
    }
}
