/*
 * Exposes the account operations: balance totals, account listing, a cash-withdrawal request and
 * the withdrawal itself. Each method builds a protocol process and runs it through
 * runDefaultOperation. getTotal and list wrap the caller's listener so that, when the operation
 * reports back, results are read from the same captured process object and repackaged as typed
 * event args.
 */
package com.galletra.controller;

import com.galletra.controller.event.AccountListEventArgs;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.FetchCashProcess;
import com.galletra.protocol.FetchCashRequestProcess;
import com.galletra.protocol.GetAccountListProcess;
import com.galletra.protocol.GetAccountTotalProcess;

public class AccountController extends BaseController {

	public void getTotal(final EventListener listener) {
		final GetAccountTotalProcess process = new GetAccountTotalProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				// The current and frozen values are added only on success. On failure the listener
				// gets args that carry just the status code.
				KeyValueEventArgs args = new KeyValueEventArgs(StatusEventArgs.getCode(e));
				if(args.isSuccess()){
					args.set("current", process.getCurrent());
					args.set("frozen", process.getFrozen());
				}
				listener.onEvent(EventId.None, args);
			}
		});
	}

	public void list(final EventListener listener) {
		final GetAccountListProcess process = new GetAccountListProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				// The accounts are passed whatever the status code is, so callers should check the
				// code before using the list.
				AccountListEventArgs args=new AccountListEventArgs(StatusEventArgs.getCode(e), process.getAccounts());
				listener.onEvent(EventId.None, args);
			}
		});
	}
	
	public void fetchCashRequest(final EventListener listener){
		final FetchCashRequestProcess process = new FetchCashRequestProcess();
		// The caller's listener gets the operation's event unchanged, with no repackaging.
		runDefaultOperation(process, listener);
	}
	
	/**
	 * The four inputs are copied into the process before it starts; the account string becomes the
	 * process target.
	 */
	public void fetchCash(double balance, String account, String name, String verifyCode, EventListener listener){
		final FetchCashProcess process = new FetchCashProcess();
		process.setBalance(balance);
		process.setName(name);
		process.setTarget(account);
		process.setVerifyCode(verifyCode);
		runDefaultOperation(process, listener);
	}

}
