/*
 * Pairs an operation status with a list of notifications; the constructor stores the list
 * reference as passed, so it may be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Notify;

import java.util.ArrayList;

public class NotifyListEventArgs extends StatusEventArgs {

	private ArrayList<Notify> notifyList;

	public ArrayList<Notify> getNotifyList() {
		return notifyList;
	}

	public NotifyListEventArgs(OperErrorCode errCode,
			ArrayList<Notify> notifyList) {
		super(errCode);

		this.notifyList = notifyList;
	}

}
