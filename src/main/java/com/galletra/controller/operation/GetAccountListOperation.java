/*
 * Fetches the account list through GetAccountListProcess and keeps it for the completion event.
 * The response sets the status and replaces the list with the process's accounts whatever the
 * status is, and complete publishes the error code together with that list.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.AccountListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Account;
import com.galletra.protocol.GetAccountListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetAccountListOperation extends DefaultProtocolOperation {
    /**
     * Starts as an empty list; the process's list replaces it when the response arrives.
     */
    private ArrayList<Account> mAccounts = new ArrayList<Account>();
    
    public boolean process() {
        final GetAccountListProcess process = new GetAccountListProcess();
        
        process.run(new ResponseListener() {
            public void onResponse(String requestId) {
                setStatus(process.getStatus());
                mAccounts = process.getAccounts();
                notifyComplete();
            }
        });
        
        return true;
    }

    protected void complete(OperErrorCode errCode) {
        super.complete(errCode);
        
        notifyEvent(EventId.None, new AccountListEventArgs(errCode, mAccounts));
    }
}
