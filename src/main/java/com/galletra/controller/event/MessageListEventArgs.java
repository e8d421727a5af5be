/*
 * Pairs an operation status with a message list for a listener; the list reference is kept as
 * passed and can be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Message;

import java.util.ArrayList;

public class MessageListEventArgs extends StatusEventArgs {

	private ArrayList<Message> messageList = null;

	public MessageListEventArgs(OperErrorCode errCode,
			ArrayList<Message> messageList) {
		super(errCode);
		this.messageList = messageList;
	}

	public ArrayList<Message> getMessageList() {
		return messageList;
	}

}
