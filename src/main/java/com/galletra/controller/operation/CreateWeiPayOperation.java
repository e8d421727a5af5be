/*
 * Requests a payment link for an amount of money through CreateWeiPayProcess. setMoney creates the
 * WeiPay holder, so it must run before process. The response fills that holder's link, and
 * completion publishes the holder together with the error code.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.WeiPayEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.WeiPay;
import com.galletra.protocol.CreateWeiPayProcess;
import com.galletra.protocol.ResponseListener;

public class CreateWeiPayOperation extends DefaultProtocolOperation {
    private WeiPay mWeiPay = null;

    public void setMoney(double value) {
        // Each call replaces the holder with a new one, dropping any link from an earlier run.
        mWeiPay = new WeiPay();
        mWeiPay.setValue(value);
    }

    @Override
    public boolean process() {
        final CreateWeiPayProcess process = new CreateWeiPayProcess();
        process.setMoney(mWeiPay.getValue());
        process.run(new ResponseListener() {
            @Override
            public void onResponse(String requestId) {
                setStatus(process.getStatus());
                // The link is copied whatever the status is.
                mWeiPay.setLink(process.getLink());
                notifyComplete();
            }
        });
        return true;
    }

    @Override
    protected void complete(OperErrorCode errCode) {
        super.complete(errCode);
        notifyEvent(EventId.None, new WeiPayEventArgs(errCode, mWeiPay));
    }
}
