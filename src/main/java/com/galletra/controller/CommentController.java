/*
 * Comment operations for a feed: paged listing and posting a comment, each run as a default
 * protocol operation.
 */
package com.galletra.controller;

import com.galletra.controller.event.CommentListEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.CommentProcess;
import com.galletra.protocol.GetCommentListProcess;

public class CommentController extends BaseController {
	/**
	 * The cursor and feed id are copied into the process. The listener then gets
	 * CommentListEventArgs pairing the status code with the process's comment list.
	 */
	public void list(final EventListener listener, final long feedId, final int cursor) {
		final GetCommentListProcess process = new GetCommentListProcess();
		process.setCursor(cursor);
		process.setFeedId(feedId);
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				listener.onEvent(EventId.None,
						new CommentListEventArgs(StatusEventArgs.getCode(e), process.getComments()));
			}
		});
	}

	public void comment(final long feedId, final String content, final boolean trans, final long commentId,
			final EventListener listener) {
		final CommentProcess process = new CommentProcess();
		process.setCommentId(commentId);
		// The process takes an int, so the boolean maps to 1 or 0.
		process.setTrans(trans ? 1 : 0);
		process.setContent(content);
		process.setFeedId(feedId);
		runDefaultOperation(process, listener);
	}
}
