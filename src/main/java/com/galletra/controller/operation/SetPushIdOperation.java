/*
 * Registers a push id with the server and reports only success or failure as a StatusEventArgs.
 * setPushId must come before process; mPushId starts null and is sent as it is. getPushId returns
 * the last value set, whatever the request's outcome.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.SetPushIdProcess;

public class SetPushIdOperation extends DefaultProtocolOperation
{
	private String mPushId = null;

	public void setPushId(String value)
	{
		mPushId = value;
	}

	public String getPushId()
	{
		return mPushId;
	}

	@Override
	public boolean process()
	{
		final SetPushIdProcess process = new SetPushIdProcess();
		process.setPushId(mPushId);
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
