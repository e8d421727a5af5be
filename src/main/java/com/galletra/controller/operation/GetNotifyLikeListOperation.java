/*
 * Loads a Notify list via GetNotifyLikeListProcess, guarded by the base process(), and hands it to
 * listeners in a NotifyListEventArgs with EventId.None.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Notify;
import com.galletra.protocol.GetNotifyLikeListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetNotifyLikeListOperation extends DefaultProtocolOperation {

	private ArrayList<Notify> notifyList = new ArrayList<Notify>();
	@Override
	public boolean process() {
		if (!super.process()) {
			return false;
		}
		final GetNotifyLikeListProcess process = new GetNotifyLikeListProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				// The list is stored before the status and without checking it, so listeners
				// receive whatever the process returned even on a failed status.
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
