/*
 * Holds at most one ProgressDialog. start dismisses any dialog already showing, then opens a new
 * indeterminate, cancelable one; stop dismisses it and drops the reference.
 */
package com.galletra.ui.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog with a message; back cancels it.
 */
public class Loading {
	private ProgressDialog mDialog = null;

	public boolean isShow() {
		return mDialog != null && mDialog.isShowing();
	}

	public void start(Context context, String msg) {
		stop();
		mDialog = ProgressDialog.show(context, null, msg, true, true);
	}

	public void stop() {
		if (isShow()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
