/*
 * Fetches messages for one id through GetChatListProcess. setId must be called before process,
 * since the id is copied into the process when the request starts; the callback keeps the messages
 * only on success and complete publishes them.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.MessageListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Message;
import com.galletra.protocol.GetChatListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetChatListOperation extends DefaultProtocolOperation {

	private long id;
	/**
	 * Null until a successful response; otherwise the event carries null.
	 */
	private ArrayList<Message> messageList = null;

	public void setId(long value) {
		id = value;
	}

	@Override
	public boolean process() {
		final GetChatListProcess process = new GetChatListProcess();
		process.setId(id);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					messageList = process.getMessageList();
				}
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);
		notifyEvent(EventId.None, new MessageListEventArgs(errCode, messageList));
	}
}
