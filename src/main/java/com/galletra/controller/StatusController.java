/*
 * Issues feed-status requests. Paged listing goes through GetStatusListOperation, while detail,
 * forward, like, report and delete calls are built as protocol processes and run with
 * runDefaultOperation. The two detail calls wrap the caller's listener so that it receives the
 * status code and the parsed status as StatusDetailEventArgs with EventId.None. The other calls
 * pass the caller's listener straight through. Each call builds a new process or operation, so
 * calls share no state.
 */
package com.galletra.controller;

import com.galletra.controller.event.StatusDetailEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.operation.GetStatusListOperation;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.DeleteFeedProcess;
import com.galletra.protocol.GetStatusDetailProcess;
import com.galletra.protocol.GetStatusFromProductProcess;
import com.galletra.protocol.LikeStatusProcess;
import com.galletra.protocol.ReportFeedProcess;
import com.galletra.protocol.StatusTransProcess;
import com.galletra.util.DebugLogger;

public class StatusController extends BaseController {
    /**
     * orderLocation is handed to the operation unchanged to order results by location. cursor
     * selects the page, and force is forwarded as the operation's force flag.
     */
    public void list(EventListener listener, int filterTrans, int filterText, int filterRelation,
            double[] orderLocation, int cursor, boolean force) {
        DebugLogger.write("list status order:" + filterText + ":" + filterTrans + ":"
                + filterRelation + ":" + cursor);
        GetStatusListOperation lo = new GetStatusListOperation();
        lo.setCursor(cursor);
        lo.setFilterRelation(filterRelation);
        lo.setFilterText(filterText);
        lo.setFilterTrans(filterTrans);
        lo.setOrderLocation(orderLocation);
        lo.setForce(force);
        lo.setEventListener(listener);

        lo.process();
    }

    /**
     * Same as the overload above, except that setOrderLocation is never called, so the operation
     * keeps its own default ordering.
     */
    public void list(EventListener listener, int filterTrans, int filterText, int filterRelation,
            int cursor, boolean force) {
        DebugLogger.write("list status:" + filterText + ":" + filterTrans + ":" + filterRelation
                + ":" + cursor);
        GetStatusListOperation lo = new GetStatusListOperation();
        lo.setCursor(cursor);
        lo.setFilterRelation(filterRelation);
        lo.setFilterText(filterText);
        lo.setFilterTrans(filterTrans);
        lo.setForce(force);
        lo.setEventListener(listener);

        lo.process();
    }

    public void detail(long feedId, final EventListener listener) {
        final GetStatusDetailProcess process = new GetStatusDetailProcess();
        process.setFeedId(feedId);
        runDefaultOperation(process, new EventListener() {

            @Override
            public void onEvent(EventId eventId, EventArgs arg) {
                // The detail is read from the captured process regardless of the status code, so a
                // failed request forwards whatever the process holds.
                listener.onEvent(EventId.None, new StatusDetailEventArgs(StatusEventArgs
                        .getCode(arg), process.getDetailStatus()));
            }

        });
    }

    /**
     * Fetches the status tied to the given id through GetStatusFromProductProcess and reports it
     * the same way detail does.
     */
    public void detailFromProduct(long id, final EventListener listener) {
        final GetStatusFromProductProcess process = new GetStatusFromProductProcess();
        process.setId(id);
        runDefaultOperation(process, new EventListener() {

            @Override
            public void onEvent(EventId eventId, EventArgs arg) {
                listener.onEvent(EventId.None, new StatusDetailEventArgs(
                        StatusEventArgs.getCode(arg), process.getDetailStatus()));
            }

        });
    }

    /**
     * content is sent as the forwarding text, and comment is passed through to the process as its
     * comment flag.
     */
    public void trans(long feedId, String content, boolean comment, EventListener listener) {
        StatusTransProcess process = new StatusTransProcess();
        process.setFeedId(feedId);
        process.setComment(comment);
        process.setContent(content);
        runDefaultOperation(process, listener);
    }

    /**
     * isLike is passed to the process constructor and selects the direction of the like request.
     * The null listener means no outcome is reported to anyone.
     */
    public void like(long feedId, boolean isLike) {
        LikeStatusProcess process = new LikeStatusProcess(isLike);
        process.setFeedId(feedId);
        runDefaultOperation(process, null);
    }

    /**
     * Builds a ReportFeedProcess for the feed; the outcome goes directly to listener.
     */
    public void repost(long feedId, EventListener listener) {
        ReportFeedProcess process = new ReportFeedProcess();
        process.setId(feedId);
        runDefaultOperation(process, listener);
    }

    /**
     * The delete result reaches listener as delivered by runDefaultOperation, without rewrapping.
     */
    public void remove(long feedId, EventListener listener) {
        DeleteFeedProcess process = new DeleteFeedProcess();
        process.setId(feedId);
        runDefaultOperation(process, listener);
    }
}
