/*
 * Carries a single int whose status is always Success, since the constructor passes no error code.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;

public class IntEventArgs extends StatusEventArgs{

	private int value;
	public int getValue() {return value;}
	public IntEventArgs(int value) {
		super(OperErrorCode.Success);
		this.value = value;		
	}

}
