/*
 * Shows the user's bonus totals from the share controller's getTotal call in the cash_query
 * layout, and its button opens ShareRecorderActivity. onCreate starts the request and the loading
 * indicator. The callback stops loading, then either fills the four text views through setValue or
 * shows a failure toast.
 */
package com.galletra.ui.user;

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

public class MyBonusActivity extends DefaultActionBarActivity {
	private TextView paymentCashText = null;
	private TextView transAmountText = null;
	private TextView viewAmountText = null;
	private TextView dealAmountText = null;
	private View button = null;

	@Override
	protected void findViews() {
		super.findViews();
		paymentCashText = (TextView) findViewById(R.id.payment_cash);
		transAmountText = (TextView) findViewById(R.id.transamount_text);
		viewAmountText = (TextView) findViewById(R.id.viewamount_text);
		dealAmountText = (TextView) findViewById(R.id.dealamount_text);
		button = findViewById(R.id.button);
	}

	@Override
	protected String getActionTitle() {
		return "我的奖金";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.cash_query, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// button and the text views are assigned in findViews, so this code relies on
		// super.onCreate having run it.
		ControllerFactory.self().getShare()
				.getTotal(createUIEventListener(new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						stopLoading();
						KeyValueEventArgs keyValArgs = (KeyValueEventArgs) args;
						if (keyValArgs.isSuccess())
							setValue(keyValArgs);
						else
							ToastUtil.show("获取失败");
					}
				}));
		startLoading("正在查询");

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MyBonusActivity.this,
						ShareRecorderActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	private void setValue(KeyValueEventArgs args) {
		// Reads the keys "bonus", "count", "view_count" and "bargain_count". "count" goes through
		// Integer.valueOf, so a non-integer value throws NumberFormatException. For count 3,
		// view_count 40 and bargain_count 2, the three labels read "目前已转发的宝贝：3，共有", "40" and
		// "人浏览过，成交了2笔".
		paymentCashText.setText(args.get("bonus").toString());
		transAmountText.setText("目前已转发的宝贝："
				+ Integer.valueOf(args.get("count").toString()) + "，共有");
		viewAmountText.setText("" + args.get("view_count"));
		dealAmountText.setText("人浏览过，成交了" + args.get("bargain_count")
				+ "笔");
	}

}
