/*
 * Messaging operations: sending a message to a user, listing messages, and listing a chat by id.
 * Each one runs a protocol process through runDefaultOperation. The list methods wrap the listener
 * to attach the process's result list to the status code.
 */
package com.galletra.controller;

import com.galletra.controller.event.MessageListEventArgs;
import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.GetChatListProcess;
import com.galletra.protocol.GetMessageListProcess;
import com.galletra.protocol.SendMessageProcess;

public class MessageController extends BaseController {
	public void sendMessage(String message, long id, EventListener listener) {
		final SendMessageProcess process = new SendMessageProcess();
		// The id is the recipient user id.
		process.setUserID(id);
		process.setMessage(message);
		runDefaultOperation(process, listener);
	}

	public void list(final EventListener listener) {
		final GetMessageListProcess process = new GetMessageListProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				// This listing reports NotifyListEventArgs built from getNotifyList, not
				// MessageListEventArgs, so listeners must read it as a notify list.
				listener.onEvent(EventId.None,
						new NotifyListEventArgs(StatusEventArgs.getCode(e), process.getNotifyList()));
			}
		});
	}

	public void listChat(final long id, final EventListener listener) {
		final GetChatListProcess process = new GetChatListProcess();
		// The chat id is copied to the process. The result arrives as MessageListEventArgs holding
		// the process's message list.
		process.setId(id);
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				listener.onEvent(EventId.None,
						new MessageListEventArgs(StatusEventArgs.getCode(e), process.getMessageList()));
			}
		});
	}
}
