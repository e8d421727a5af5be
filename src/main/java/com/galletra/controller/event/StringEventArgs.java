/*
 * Pairs an operation status with one string; UserController uses it for an uploaded address id and
 * for updated profile values.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;

public class StringEventArgs extends StatusEventArgs{

	private String mValue = "";
	
	public StringEventArgs(OperErrorCode code, String value) {
		super(code);
		mValue = value;
	}
	
	public String getValue() {
		return mValue;
	}

}
