/*
 * Runs an UploadContactsProcess with no inputs, copies its status when the listener fires and
 * signals completion; complete() emits only a status event carrying the error code.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.UploadContactsProcess;

public class UploadContactsOperation extends DefaultProtocolOperation {

	@Override
	public boolean process() {
		final UploadContactsProcess process = new UploadContactsProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		// True whatever the outcome, which callers learn only through the event.
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);
		notifyEvent(EventId.None, new StatusEventArgs(errCode));
	}
}
