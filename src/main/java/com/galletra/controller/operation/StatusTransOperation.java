/*
 * Sends a StatusTransProcess for a feed entry with text content and a comment flag, then reports
 * the new feed and comment ids as one string. All three setters feed the request when process
 * runs. The callback copies both ids only on success, and complete joins them into a
 * StringEventArgs.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.StatusTransProcess;

public class StatusTransOperation extends DefaultProtocolOperation
{

	private long feedId = 0;
	private boolean comment;
	private String content = "";
	private long retFeedId = 0;
	private long retCommentId = 0;
	
	public void setFeedId(long id)
	{
		feedId = id;
	}
	public void setContent(String text)
	{
		content = text;
	}
	public void setComment(boolean value)
	{
		comment = value;
	}
	@Override
	public boolean process()
	{
		final StatusTransProcess process = new StatusTransProcess();
		process.setFeedId(feedId);
		process.setComment(comment);
		process.setContent(content);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				if(isSuccess())
				{
					retFeedId = process.getRetFeedId();
					retCommentId = process.getRetCommentId();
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
		// The ids are joined with a comma, so feed 12 and comment 34 give "12,34". After a failure
		// both stay 0, giving "0,0".
		String ret = new StringBuilder().append(retFeedId).append(",").append(retCommentId).toString();
		notifyEvent(EventId.None, new StringEventArgs(errCode, ret));
	}
}
