// Stand-in for the Alipay SDK: only the members the app calls are present. It never takes a payment.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public AliPay(Activity activity, Handler handler) {
	}

	/** Always answers "user cancelled" (status 6001): nothing is paid. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
