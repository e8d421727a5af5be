/*
 * Sends a like or unlike for one feed entry. setLike chooses which and is passed to the process
 * constructor, and setFeedId supplies the entry id; both must be set before process.
 */
package com.galletra.controller.operation;

import com.galletra.protocol.LikeStatusProcess;
import com.galletra.protocol.ResponseListener;

public class LikeStatusOperation extends DefaultProtocolOperation
{

	private long feedId;
	private boolean isLike;

	public void setLike(boolean value)
	{
		isLike = value;
	}

	public void setFeedId(long value)
	{
		feedId = value;
	}

	@Override
	public boolean process()
	{
		final LikeStatusProcess process = new LikeStatusProcess(isLike);
		process.setFeedId(feedId);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
			}
		});
		return true;
	}

}
