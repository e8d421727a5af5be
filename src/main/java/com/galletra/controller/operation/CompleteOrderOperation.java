/*
 * Asks the server, through CompleteOrderProcess, to complete the order with the given id under the
 * given trade mode; values left unset are sent as 0. The response status becomes this operation's
 * status, and completion publishes a status-only event with the resulting error code.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.CompleteOrderProcess;
import com.galletra.protocol.ResponseListener;

public class CompleteOrderOperation extends DefaultProtocolOperation {
    private long id;
    private int tradeMode;
    
    public long getId() {
        return id;
    }
    
    public void setTradeMode(int mode) {
        tradeMode = mode;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public boolean process() {
        final CompleteOrderProcess process = new CompleteOrderProcess();
        process.setId(id);
        process.setTradeMode(tradeMode);
        
        process.run(new ResponseListener() {
            public void onResponse(String requestId) {
                setStatus(process.getStatus());
                notifyComplete();
            }
        });
        // Returns true as soon as the request is started; the outcome arrives later through the
        // listener.
        return true;
    }

    @Override
    protected void complete(OperErrorCode errCode) {
        super.complete(errCode);
        notifyEvent(EventId.None, new StatusEventArgs(errCode));
    }
}
