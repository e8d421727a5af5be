/*
 * Fetches a Notify list through GetNotifyAtListProcess after the base process() agrees, and
 * publishes it in a NotifyListEventArgs under EventId.None.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Notify;
import com.galletra.protocol.GetNotifyAtListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetNotifyAtListOperation extends DefaultProtocolOperation {

	private ArrayList<Notify> notifyList = new ArrayList<Notify>();
	@Override
	public boolean process() {
		// A false from the base class stops here, so no request is made and the callback never
		// runs.
		if (!super.process()) {
			return false;
		}
		final GetNotifyAtListProcess process = new GetNotifyAtListProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				// The list is replaced whatever the status, before setStatus records it.
				notifyList = process.getNotifyList();
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		return true;
	}
	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new NotifyListEventArgs(errCode,notifyList));
	}
}
