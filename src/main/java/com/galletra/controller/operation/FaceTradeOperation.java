/*
 * Sends a face-to-face trade request for the given id, with a confirm flag, through
 * FaceTradeProcess. The response status becomes this operation's status, and completion publishes
 * a status event carrying the resulting error code.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.FaceTradeProcess;
import com.galletra.protocol.ResponseListener;

public class FaceTradeOperation extends DefaultProtocolOperation {
    /**
     * Passed straight to the process; if never set it is false.
     */
    private boolean isConfirm;
    private long id;
  
    public void setConfirm(boolean flag) {
        isConfirm = flag;
    }
    
    public void setId(long value) {
        this.id = value;
    }
    
    @Override
    public boolean process() {
        final FaceTradeProcess process = new FaceTradeProcess();
        process.setId(id);
        process.setConfirm(isConfirm);
        
        process.run(new ResponseListener() {
            @Override
            public void onResponse(String requestId) {
                setStatus(process.getStatus());
                notifyComplete();
            }
        });
        return true;
    }
    
    @Override
    protected void complete(OperErrorCode errCode) {
        super.complete(errCode);
        
        notifyEvent(EventId.None, new StatusEventArgs(errCode));
    }
}
