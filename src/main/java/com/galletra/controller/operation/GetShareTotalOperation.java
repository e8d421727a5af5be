/*
 * Fetches share totals from the server and publishes them as a key-value event. process starts a
 * GetShareTotalProcess whose callback records the status and, on success, fills mArgs with four
 * counters. complete then sends mArgs with EventId.None.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.Util;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.GetShareTotalProcess;
import com.galletra.protocol.ResponseListener;

public class GetShareTotalOperation extends DefaultProtocolOperation
{

	/**
	 * Built inside the response callback and read by complete. It holds either the four counters
	 * or only an error code converted from the process status.
	 */
	private KeyValueEventArgs mArgs = null;

	@Override
	public boolean process()
	{
		final GetShareTotalProcess process = new GetShareTotalProcess();
		process.run(new ResponseListener(){

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				if(isSuccess())
				{
					mArgs = new KeyValueEventArgs(OperErrorCode.Success);
					
					mArgs.set("bargain_count", process.getBargainCount());
					mArgs.set("count", process.getShareCount());
					mArgs.set("view_count", process.getViewCount());
					mArgs.set("bonus", process.getBonus());
				}
				else
				{
					mArgs = new KeyValueEventArgs(Util.convertFromProcessStatus(process.getStatus()));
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
		notifyEvent(EventId.None, mArgs);
	}
}
