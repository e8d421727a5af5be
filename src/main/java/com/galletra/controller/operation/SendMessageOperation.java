/*
 * Sends a text message to the user id given to setUserID and reports only success or failure as a
 * StatusEventArgs. Both setters must run before process, which copies the values into the request.
 * The message defaults to an empty string.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.SendMessageProcess;

public class SendMessageOperation extends DefaultProtocolOperation
{

	private long userID;
	private String message = "";

	public void setUserID(long value)
	{
		userID = value;
	}

	public void setMessage(String value)
	{
		message = value;
	}

	@Override
	public boolean process()
	{
		final SendMessageProcess process = new SendMessageProcess();
		process.setUserID(userID);
		process.setMessage(message);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode)
	{
		super.complete(errCode);
		notifyEvent(EventId.None, new StatusEventArgs(errCode));
	}

}
