/*
 * Retrieves users for one id through GetLikeUserListProcess and publishes them in a
 * UserListEventArgs under EventId.None. The id must be set before process, which copies it into
 * the request.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.UserListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.User;
import com.galletra.protocol.GetLikeUserListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetLikeUserListOperation extends DefaultProtocolOperation {

	private long id;
	private ArrayList<User> userList = new ArrayList<User>();

	public void setId(long value) {
		id = value;
	}
	
	@Override
	public boolean process() {
		GetLikeUserListProcess process = new GetLikeUserListProcess();
		process.setId(id);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
		    	// The user list is taken regardless of the outcome, replacing the initial empty
		    	// list even when the status reports failure.
		    	userList = process.getUserList();
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new UserListEventArgs(errCode, userList));
	}
}
