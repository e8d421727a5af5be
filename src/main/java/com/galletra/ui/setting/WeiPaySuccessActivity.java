/*
 * Shows the result of a created WeiPay, rebuilt from the "weipay" Bundle extra, and offers three
 * ways to share it. Each row calls share with a platform name, "WeiXin", "Sms" or "Copy", which
 * forwards the record and the name to the share controller's toPlatformWeiPay. Only the copy
 * action reports its outcome to the user, through a toast.
 */
package com.galletra.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.WeiPay;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.ToastUtil;

public class WeiPaySuccessActivity extends DefaultActionBarActivity{
	
	private WeiPay mWeiPay = null;
	@Override
	protected String getActionTitle() {
		return "微信收款";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.weipay_successed, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeiPay = WeiPay.fromBundle(getIntent().getBundleExtra("weipay"));
		
		findViewById(R.id.weipay_successed_wei_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share("WeiXin");
			}
		});
		
		findViewById(R.id.weipay_successed_message_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share("Sms");
			}
		});
		
		findViewById(R.id.weipay_successed_copy_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share("Copy");
			}
		});
	}
	
	private void share(String platformName) {
		ControllerFactory.self().getShare().toPlatformWeiPay(mWeiPay, platformName, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				ShareEventArgs shareArgs = (ShareEventArgs)args;
				// Only the "Copy" result is shown to the user; for the other platforms the
				// callback only stops the loading indicator.
				if(shareArgs.getPlatformName().equals("Copy")){
					if(shareArgs.isSuccess()) {
						ToastUtil.show("链接复制成功");
					}else{
						ToastUtil.show("链接复制失败");
					}
				}
			}
		}));
		// Copying shows no loading indicator, yet the callback still calls stopLoading for every
		// platform.
		if(!platformName.equals("Copy")){
			startLoading("正在分享");
		}
	}
}
