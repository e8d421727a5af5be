/*
 * Retrieves a Notify list through GetNotifyCommentListProcess and passes it, with the error code,
 * to listeners in a NotifyListEventArgs.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Notify;
import com.galletra.protocol.GetNotifyCommentListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetNotifyCommentListOperation extends DefaultProtocolOperation {

	private ArrayList<Notify> notifyList = new ArrayList<Notify>();
	@Override
	public boolean process() {
		// When the base process() declines, false is returned and no request is started.
		if (!super.process()) {
			return false;
		}
		final GetNotifyCommentListProcess process = new GetNotifyCommentListProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				// Assigned before the status is set and without a success check, so the initial
				// empty list is replaced on failure too.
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
