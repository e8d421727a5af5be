/*
 * Groups two operations that follow one pattern. RequestOperation sends a FetchCashRequestProcess
 * with no input. CompleteOperaion sends the target, the name and the code given to setCode through
 * FetchCashProcess. Both copy the process status when the response arrives and publish a
 * status-only event when they complete.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.FetchCashProcess;
import com.galletra.protocol.FetchCashRequestProcess;
import com.galletra.protocol.ResponseListener;

public class FetchCashOperation {
    /**
     * Fields default to empty strings, so any value not set is sent as "".
     */
    public static class CompleteOperaion extends DefaultProtocolOperation {
        private String mTarget = "";
        private String mName = "";
        private String mCode = "";

        public void setTarget(String value) {
            mTarget = value;
        }

        public void setName(String value) {
            mName = value;
        }

        public void setCode(String value) {
            mCode = value;
        }

        @Override
        public boolean process() {
            final FetchCashProcess process = new FetchCashProcess();
            process.setTarget(mTarget);
            process.setName(mName);
            // The code set through setCode goes into the process's verify-code field.
            process.setVerifyCode(mCode);
            process.run(new ResponseListener() {
                @Override
                public void onResponse(String requestId) {
                    setStatus(process.getStatus());
                    notifyComplete();
                }
            });
            // Returns true once the request is started; the result comes back through the
            // listener.
            return true;

        }

        @Override
        protected void complete(OperErrorCode errCode) {
            super.complete(errCode);
            notifyEvent(EventId.None, new StatusEventArgs(errCode));
        }
    }

    /**
     * Takes no input; the request carries only what FetchCashRequestProcess builds itself.
     */
    public static class RequestOperation extends DefaultProtocolOperation {

        @Override
        public boolean process() {
            final FetchCashRequestProcess process = new FetchCashRequestProcess();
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
            // Publishes the same status-only event as CompleteOperaion.
            notifyEvent(EventId.None, new StatusEventArgs(errCode));
        }
    }

}
