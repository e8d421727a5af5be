/*
 * Pairs an operation status with a list of Status model objects; the list reference is kept as
 * passed and can be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Status;

import java.util.ArrayList;

public class StatusListEventArgs extends StatusEventArgs{


	private ArrayList<Status> status = null;

	public StatusListEventArgs(OperErrorCode errCode, ArrayList<Status> status) {
		super(errCode);
		
		this.status = status;
	}

	public ArrayList<Status> getStatus() {
		return status;
	}


}
