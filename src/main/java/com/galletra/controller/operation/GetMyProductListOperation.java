/*
 * Queries a Status list via GetMyProductListProcess, filtered by a state and an id that are both
 * copied into the process when process starts, so both setters must run first. Only a successful
 * response stores the list, which complete publishes in a StatusListEventArgs.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Status;
import com.galletra.protocol.GetMyProductListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetMyProductListOperation extends DefaultProtocolOperation {

	private long id;
	/**
	 * state and id both default to 0 when their setters are not called, and are passed to the
	 * process unchanged.
	 */
	private int state;
	private ArrayList<Status> statusList = null;

	public void setState(int value) {
		state = value;
	}
	
	public void setId(long value) {
		id = value;
	}
	
	@Override
	public boolean process() {
		final GetMyProductListProcess process = new GetMyProductListProcess();
		process.setState(state);
		process.setId(id);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					statusList = process.getStatusList();
				}
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new StatusListEventArgs(errCode, statusList));
	}
}
