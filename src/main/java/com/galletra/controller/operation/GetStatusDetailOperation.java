/*
 * Fetches the detail of one feed entry by id and publishes it as a StatusDetailEventArgs.
 * setFeedId must be called before process, because the id is copied into the request when process
 * runs. complete sends whatever detail is stored along with the error code.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusDetailEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Status;
import com.galletra.protocol.GetStatusDetailProcess;
import com.galletra.protocol.ResponseListener;

public class GetStatusDetailOperation extends DefaultProtocolOperation
{

	private long feedId;
	private Status status = null;

	public void setFeedId(long value)
	{
		feedId = value;
	}

	@Override
	public boolean process()
	{
		final GetStatusDetailProcess process = new GetStatusDetailProcess();
		process.setFeedId(feedId);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				// Only a successful response replaces the stored detail, so a failure reports the
				// previous value, null if none was set.
				if (isSuccess())
				{
					status = process.getDetailStatus();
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
		notifyEvent(EventId.None, new StatusDetailEventArgs(errCode, status));
	}

}
