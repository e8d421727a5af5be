/*
 * Pages through the comments of one feed via GetCommentListProcess. feedId and cursor are read
 * only when process starts, so set them first; a successful response stores the comments, and
 * complete publishes them in a CommentListEventArgs.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.CommentListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Comment;
import com.galletra.protocol.GetCommentListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetCommentListOperation extends DefaultProtocolOperation {

	private long feedId;
	/**
	 * Starts at 0 and is only changed through setCursor, so callers move it between requests
	 * themselves.
	 */
	private int cursor = 0;
	/**
	 * Null unless a response succeeded.
	 */
	private ArrayList<Comment> commentList = null;

	public void setFeedId(long value) {
		feedId = value;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int value) {
		cursor = value;
	}

	@Override
	public boolean process() {
		final GetCommentListProcess process = new GetCommentListProcess();
		process.setCursor(cursor);
		process.setFeedId(feedId);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					commentList = process.getComments();
				}
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new CommentListEventArgs(errCode,
				commentList));
	}
}
