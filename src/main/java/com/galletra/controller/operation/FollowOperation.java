/*
 * Sends a follow or unfollow request for a user id through FollowProcess. The direction passes to
 * the process constructor from the value given to setFollow. The listener body is empty, so no
 * status is recorded from the response.
 */
package com.galletra.controller.operation;

import com.galletra.protocol.FollowProcess;
import com.galletra.protocol.ResponseListener;

public class FollowOperation extends DefaultProtocolOperation {
    private long id;
    private boolean isFollow;
    
    public void setId(long userId) {
        this.id = userId;
    }
    
    public void setFollow(boolean value) {
        this.isFollow = value;
    }
    
    public boolean process() {
        // isFollow defaults to false when setFollow was never called.
        final FollowProcess process = new FollowProcess(isFollow);
        process.setId(id);
        process.run(new ResponseListener() {
            public void onResponse(String requestId) {
            }
        });
        
        return true;
    }
    
}
