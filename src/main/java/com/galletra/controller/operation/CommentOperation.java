/*
 * Sends a comment request through CommentProcess, built from the feed id, comment id, content and
 * a 0/1 trans flag set beforehand. On response the process status becomes this operation's status.
 * Only on success are the returned feed and comment ids copied back. Completion then fires an
 * event whose text joins those two ids with a comma.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.CommentProcess;
import com.galletra.protocol.ResponseListener;

public class CommentOperation extends DefaultProtocolOperation {
    private long feedId = 0;
    private String content = "";
    private long  commentId = 0;
    /**
     * Holds 1 or 0 rather than a boolean because that is the form CommentProcess.setTrans takes.
     */
    private int trans;
    
    private long retFeedId = 0;
    private long retCommentId = 0;
    
    public void setFeedId(long value) {
        this.feedId = value;
    }
    
    public void setContent(String value) {
        this.content = value;
    }

    public void setCommentId(long value) {
        this.commentId = value;
    }

    public void setTrans(boolean flag) {
        // true maps to 1 and false to 0.
        this.trans = flag ? 1 : 0;
    }
    
    public long getRetFeedId() {
        return retFeedId;
    }
    
    public long getRetCommentId() {
        return retCommentId;
    }
    
    @Override
    public boolean process() {
        final CommentProcess process = new CommentProcess();
        process.setFeedId(feedId);
        process.setTrans(trans);
        process.setCommentId(commentId);
        process.setContent(content);
        
        process.run(new ResponseListener() {
            @Override
            public void onResponse(String requestId) {
                setStatus(process.getStatus());
                // On failure the returned ids stay at their defaults of 0.
                if (isSuccess()) {
                    retFeedId = process.getRetFeedId();
                    retCommentId = process.getRetCommentId();
                }
                notifyComplete();
            }
        });
        return true;
    }
    
    @Override
    protected void complete(OperErrorCode errCode) {
        super.complete(errCode);
        
        // For example, feed 12 and comment 345 give "12,345"; a failed first run gives "0,0".
        String ids = retFeedId + "," + retCommentId;
        notifyEvent(EventId.None, new StringEventArgs(errCode, ids));
    }
}
