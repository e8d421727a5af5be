package com.galletra.controller;

import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.GetNotifyAtListProcess;
import com.galletra.protocol.GetNotifyCommentListProcess;
import com.galletra.protocol.GetNotifyFollowListProcess;
import com.galletra.protocol.GetNotifyLikeListProcess;

/**
 * Fetches four kinds of notification lists: comment, like, at and follow. Each method creates its
 * own process, runs it through runDefaultOperation, and hands the caller NotifyListEventArgs with
 * the status code and the process's notify list.
 */
public class NotifyController extends BaseController {

	/**
	 * Comment notifications. The list is read from the captured process once the operation
	 * reports.
	 */
	public void listComment(final EventListener listener){
		
		final GetNotifyCommentListProcess process = new GetNotifyCommentListProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				// The incoming event id is discarded, and the caller always receives EventId.None.
				listener.onEvent(EventId.None, new NotifyListEventArgs(StatusEventArgs.getCode(e), process.getNotifyList()));
			}
		});
	}
	
	/**
	 * Like notifications, handled the same way as comments.
	 */
	public void listLike(final EventListener listener){
		final GetNotifyLikeListProcess process=new GetNotifyLikeListProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				listener.onEvent(EventId.None, new NotifyListEventArgs(StatusEventArgs.getCode(e), process.getNotifyList()));
			}
		});
	}
	
	/**
	 * At notifications, using the same wrapping pattern.
	 */
	public void listAt(final EventListener listener){
		final GetNotifyAtListProcess process=new GetNotifyAtListProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				listener.onEvent(EventId.None, new NotifyListEventArgs(StatusEventArgs.getCode(e), process.getNotifyList()));
			}
		});
	}
	/**
	 * Follow notifications. The list is attached regardless of the status code, so callers should
	 * check the code first.
	 */
	public void listFollow(final EventListener listener){
		final GetNotifyFollowListProcess process=new GetNotifyFollowListProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				listener.onEvent(EventId.None, new NotifyListEventArgs(StatusEventArgs.getCode(e), process.getNotifyList()));
			}
		});
	}
}
