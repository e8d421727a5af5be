/*
 * Pairs an operation status with a single Status model object; that object is stored as given and
 * may be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Status;

public class StatusDetailEventArgs extends StatusEventArgs{


	private Status status = null;

	public StatusDetailEventArgs(OperErrorCode errCode, Status status) {
		super(errCode);
		
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}


}
