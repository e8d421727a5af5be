/*
 * Pairs an operation status with a list of comments; the getter returns the stored reference,
 * which may be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Comment;

import java.util.ArrayList;

public class CommentListEventArgs extends StatusEventArgs {

	private ArrayList<Comment> commentList = null;

	public CommentListEventArgs(OperErrorCode errCode,
			ArrayList<Comment> commentList) {
		super(errCode);

		this.commentList = commentList;
	}

	public ArrayList<Comment> getComments() {
		return commentList;
	}

}
