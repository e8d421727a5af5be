/*
 * Fetches account totals via GetAccountTotalProcess and hands them on as key-value event args. The
 * response callback records the status and fills mArgs, which complete then publishes under
 * EventId.None after the base class has handled the error code.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.Util;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.GetAccountTotalProcess;
import com.galletra.protocol.ResponseListener;

public class GetAccountTotalOperation extends DefaultProtocolOperation {

	/**
	 * Null until a response arrives.
	 */
	private KeyValueEventArgs mArgs = null;

	@Override
	public boolean process() {
		final GetAccountTotalProcess process = new GetAccountTotalProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					mArgs = new KeyValueEventArgs(OperErrorCode.Success);
					mArgs.set("current", process.getCurrent());
					mArgs.set("total", process.getTotal());
					// The "status" key holds getDepositing, not the process status.
					mArgs.set("status", process.getDepositing());
				} else {
					// On failure the args carry only an error code converted from the process
					// status, with no key-value entries.
					mArgs = new KeyValueEventArgs(
							Util.convertFromProcessStatus(process.getStatus()));
				}
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);
		notifyEvent(EventId.None, mArgs);
	}
}
