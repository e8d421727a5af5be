/*
 * Takes an amount typed by the user, checks that it parses and is not above 100000, then asks the
 * product controller to create a WeiPay record for it. On success the record is handed as a Bundle
 * to WeiPaySuccessActivity and this screen finishes; on failure a toast is shown. Shortly after
 * creation the soft keyboard is opened on the amount field, and the continue button drives the
 * flow from createWeiPay to success.
 */
package com.galletra.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.WeiPayEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.WeiPay;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.ToastUtil;

public class WeiPayGetMoneyActivity extends DefaultActionBarActivity{
	
	@Override
	protected String getActionTitle() {
		return "微信收款";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.weipay_getmoney, null);
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard is requested 300 ms after onCreate rather than at once, giving the amount
		// field time to be laid out; SHOW_FORCED keeps it open until it is hidden explicitly.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(findViewById(R.id.weipay_getmoney_cashedit), InputMethodManager.SHOW_FORCED);
            }
        }, 300);
		
	    findViewById(R.id.weipay_goon_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createWeiPay();
			}
		});
	}
	
	private void createWeiPay() {
    	TextView editText = (TextView)findViewById(R.id.weipay_getmoney_cashedit);
    	
    	String cash = editText.getText().toString();
    	
    	// Empty or non-numeric text, such as "" or "12a", makes parseDouble throw, which shows a
    	// toast and stops here.
    	double value;
    	try {
    		value = Double.parseDouble(cash);
    	}catch (NumberFormatException e) {
			ToastUtil.show("请输入正确的金额");
			return;
		}
    	
    	// The bound is inclusive: 100000 passes, while 100000.01 is rejected.
    	if(value > (double)100000) {
    		ToastUtil.show("收款金额不能超过10W，太贵啦！");
    		return;
    	}
    	
    	// The listener stops the loading indicator on both success and failure before branching.
    	ControllerFactory.self().getProduct().createWeiPay(value, createUIEventListener(new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				WeiPayEventArgs weiPayArgs = (WeiPayEventArgs)args;
				if(weiPayArgs.isSuccess()) {
					success(weiPayArgs.getWeiPay());
				}else {
					ToastUtil.show("创建失败");
				}
			}
		}));
    	startLoading("正在创建");
    }
	
	private void success(WeiPay weiPay) {
		Intent intent = new Intent(this, WeiPaySuccessActivity.class);
		intent.putExtra("weipay", weiPay.toBundle());
    	startActivity(intent);
    	// Finishing here means going back from the success screen skips this form.
    	finish();
    }
}
