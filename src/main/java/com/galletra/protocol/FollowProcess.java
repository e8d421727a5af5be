/*
 * Follows or unfollows a target by its id. The constructor flag fixes which endpoint each run()
 * uses, and the same "target" parameter is sent either way.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class FollowProcess extends BaseProcess {
    private static final String unFollowURL = "http://api.app-backend.example/sns_relation/unfollow";
    private static final String followURL = "http://api.app-backend.example/sns_relation/follow";

    private long id;
    private boolean isFollow;

    /**
     * true selects the follow URL and false the unfollow URL for the life of the object.
     */
    public FollowProcess(boolean flag) {
        isFollow = flag;
    }

    @Override
    protected String getRequestUrl() {
        return isFollow ? followURL : unFollowURL;
    }

    public void setId(long targetId) {
        id = targetId;
    }

    @Override
    protected ArrayList<Pair<String, String>> getInfoParameter() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // id stays 0 when setId is not called, and 0 is then sent as the target.
        params.add(new Pair<String, String>("target", String.valueOf(id)));

        return params;
    }
}
