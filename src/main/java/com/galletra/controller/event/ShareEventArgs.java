/*
 * Pairs an operation status with a platform name; the name starts as empty text but the
 * constructor overwrites it.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;

public class ShareEventArgs extends StatusEventArgs {

	private String platformName = "";
	public ShareEventArgs(OperErrorCode errCode, String platformName) {
		super(errCode);
		this.platformName = platformName;
	}
	
	public String getPlatformName() {
		return this.platformName;
	}

}
