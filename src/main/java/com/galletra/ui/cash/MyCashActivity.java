/*
 * Shows the account's current and frozen balances, fetched from the account controller on creation
 * and again whenever a launched activity returns. The deposit button reads the displayed balance
 * back from the text view. If it is nonzero, the button opens FetchCashActivity for a result with
 * the balance as a "balance" extra, so returning from that screen triggers a fresh query.
 */
package com.galletra.ui.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.ToastUtil;

public class MyCashActivity extends DefaultActionBarActivity {
private TextView balanceText = null;

	@Override
	protected String getActionTitle() {
		return "我的钱包";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_my_cash, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity causes a re-query, whatever its request or result code, so the
		// shown balance reflects changes made there.
		refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		balanceText = (TextView)findViewById(R.id.balance_text);
		
		findViewById(R.id.diposit_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float f = Float.valueOf(balanceText.getText().toString());
				// For example, a displayed "0.00" parses to 0, so only a toast appears and no
				// activity is started.
				if(f == 0) {
					ToastUtil.show("账户为零，不能提现");
				}else {
					Intent intent = new Intent(MyCashActivity.this,FetchCashActivity.class);
					double balance;
					try{
						balance = Double.valueOf(balanceText.getText().toString());
					}catch(NumberFormatException e){
						ToastUtil.show("格式错误");
						return;
					}
					intent.putExtra("balance",balance);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		refresh();
	}

	private void refresh() {
		// The request is issued before the loading indicator starts. The callback stops loading on
		// both success and failure, and only a successful reply updates the text views.
		ControllerFactory.self().getAccount().getTotal(createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				KeyValueEventArgs keyValueArgs = (KeyValueEventArgs) args;
				if (keyValueArgs.isSuccess()) {
					setValue(keyValueArgs);
				}else {
					ToastUtil.show("获取失败");
				}
			}
		}));
		startLoading("正在查询");
	}

	
	private void setValue(KeyValueEventArgs args) {
		balanceText.setText(args.get("current").toString());
		TextView frozonText = (TextView)findViewById(R.id.frozen_text);
		frozonText.setText("冻结中（元）"+args.get("frozen").toString());
	}

}
