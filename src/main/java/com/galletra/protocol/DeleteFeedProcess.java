/*
 * Removes one feed by sending its id as "feed_id" to the sns_feed/remove endpoint.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class DeleteFeedProcess extends BaseProcess {
    private static final String URL = "http://api.app-backend.example/sns_feed/remove";

    /**
     * Stays 0 unless setId is called, and 0 is then sent as "feed_id".
     */
    private long id;

    public DeleteFeedProcess() {

    }

    @Override
    protected String getRequestUrl() {
        return URL;
    }

    public void setId(long fid) {
        id = fid;
    }

    @Override
    protected ArrayList<Pair<String, String>> getInfoParameter() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("feed_id", String.valueOf(id)));
        return params;
    }
}
