/*
 * Publishes a text post whose content is fixed at construction and reports only success or failure
 * as a StatusEventArgs. The callback records the process status before notifyComplete, so the
 * status is in place when completion is signalled.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.PublishTextProcess;
import com.galletra.protocol.ResponseListener;

public class PublishTextOperation extends DefaultProtocolOperation
{

	private String content = "";

	public PublishTextOperation(String content)
	{
		super();
		this.content = content;
	}

	@Override
	public boolean process()
	{
		final PublishTextProcess process = new PublishTextProcess(content);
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
