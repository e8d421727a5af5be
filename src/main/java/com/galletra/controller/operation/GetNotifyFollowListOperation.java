/*
 * Runs GetNotifyFollowListProcess once the base process() has allowed it, stores its Notify list
 * in the callback, and publishes that list in a NotifyListEventArgs when complete runs.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Notify;
import com.galletra.protocol.GetNotifyFollowListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetNotifyFollowListOperation extends DefaultProtocolOperation {

	/**
	 * Starts empty; any response replaces it with the process's list, successful or not.
	 */
	private ArrayList<Notify> notifyList = new ArrayList<Notify>();
	@Override
	public boolean process() {
		if (!super.process()) {
			return false;
		}
		final GetNotifyFollowListProcess process = new GetNotifyFollowListProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				notifyList = process.getNotifyList();
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		// true here means the request was started; the result arrives through the callback.
		return true;
	}
	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new NotifyListEventArgs(errCode,notifyList));
	}
}
