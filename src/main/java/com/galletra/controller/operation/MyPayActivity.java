/*
 * Hands a payment charge to the Ping++ PaymentActivity and passes the outcome to the pending
 * OrderCreateOperation. onCreate reads the "credential" extra and starts the payment screen.
 * onActivityResult reports true only when pay_result equals "success" ignoring case, and false for
 * any other result or request code, then finishes.
 */
package com.galletra.controller.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pingplusplus.android.PaymentActivity;

public class MyPayActivity extends Activity
{
	private static final int REQUEST_CODE_PAYMENT = 1;
	private String mCredential;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCredential = getIntent().getStringExtra("credential");
		Intent mIntent = new Intent();
		mIntent.setClass(MyPayActivity.this, PaymentActivity.class);
		// The credential is passed unchanged as the charge extra that PaymentActivity reads.
		mIntent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", mCredential);
		startActivityForResult(mIntent, REQUEST_CODE_PAYMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean isPayResult = false;
		// The order operation is looked up from the repository before any result is checked.
		OrderCreateOperation orderCreateOperation = (OrderCreateOperation) OperationRepository.self().find(OrderCreateOperation.class);
		/** 支付页面返回处理 */
		if (requestCode == REQUEST_CODE_PAYMENT)
		{
			// When no data comes back, this returns before payResult and finish run.
			if (data == null)
			{
				return;
			}
			String result = data.getExtras().getString("pay_result");
			if (result.equalsIgnoreCase("success"))
			{
				// 支付成功
				isPayResult = true;
				orderCreateOperation.payResult(isPayResult);
			}
			else
			{
				// 支付失败
				orderCreateOperation.payResult(isPayResult);
			}
		}
		else
		{
			// 支付失败
			orderCreateOperation.payResult(isPayResult);
		}

		finish();
	}
}
