/*
 * Event arguments holding an operation's error code, where success means the code equals
 * OperErrorCode.Success. The static helpers cast a plain EventArgs first, so they work only on
 * StatusEventArgs or a subclass and throw ClassCastException for anything else.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.event.EventArgs;

public class StatusEventArgs extends EventArgs {

	private OperErrorCode mErrCode;

	public StatusEventArgs(OperErrorCode code) {
		mErrCode = code;
	}

	public OperErrorCode getErrCode() {
		return mErrCode;
	}

	public boolean isSuccess() {
		return mErrCode == OperErrorCode.Success;
	}

	public static OperErrorCode getCode(EventArgs args) {
		return ((StatusEventArgs) args).getErrCode();
	}

	public static boolean isSuccess(EventArgs args) {
		return ((StatusEventArgs) args).isSuccess();
	}
}
