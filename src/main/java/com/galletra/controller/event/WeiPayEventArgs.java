/*
 * Pairs an operation status with a single WeiPay object; the object is stored as given and may be
 * null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.WeiPay;

public class WeiPayEventArgs extends StatusEventArgs{

	private WeiPay weiPay = null;

	public WeiPayEventArgs(OperErrorCode errCode, WeiPay weiPay) {
		super(errCode);
		
		this.weiPay = weiPay;
	}
	
	public WeiPay getWeiPay() {
		return this.weiPay;
	}

}
