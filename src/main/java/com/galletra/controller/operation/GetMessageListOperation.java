/*
 * Gets a Notify list through GetMessageListProcess and publishes it in a NotifyListEventArgs under
 * EventId.None. process first asks the base implementation and starts no request when that returns
 * false; otherwise the callback keeps the list only on a successful response.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Notify;
import com.galletra.protocol.GetMessageListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetMessageListOperation extends DefaultProtocolOperation {

	/**
	 * Null unless a successful response arrived.
	 */
	private ArrayList<Notify> notifyList = null;

	@Override
	public boolean process() {
		if (!super.process()) {
			return false;
		}

		final GetMessageListProcess process = new GetMessageListProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					notifyList = process.getNotifyList();
				}
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new NotifyListEventArgs(errCode, notifyList));
	}
}
