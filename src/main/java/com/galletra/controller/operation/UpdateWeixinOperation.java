/*
 * Sends the value given to setWeixin through UpdateWeixinProcess and reports only success or
 * failure as a StatusEventArgs. On success the same value is also written into the local user
 * returned by Const.Application.getMyself.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.UpdateWeixinProcess;
import com.galletra.util.Const;

public class UpdateWeixinOperation extends DefaultProtocolOperation
{
	private String mWeixin = null;

	public void setWeixin(String value)
	{
		mWeixin = value;
	}
	@Override
	public boolean process()
	{
		final UpdateWeixinProcess process = new UpdateWeixinProcess();
		process.setWeixin(mWeixin);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				// The local copy changes only after the server accepts the value, so a failed
				// request leaves it as it was.
				if(isSuccess())
				{
					Const.Application.getMyself().setWeixin(mWeixin);
				}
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
