/*
 * Presents a tools menu whose five entries each open another activity with a slide-left
 * transition. findViews looks the entries up inside contentLayout, and setListeners routes all of
 * them to onClick, which picks the target class by view id. onCreate can forward straight to
 * another screen: when the launch intent carries "intent" equal to 3, it opens MyCashActivity or
 * OrderManageActivity depending on "toWhere". It also registers a MessageNotify listener that
 * calls setMessageText; the listener is kept in a field so onDestroy can remove that same
 * instance.
 */
package com.galletra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.event.EventArgs;
import com.galletra.event.EventCenter;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.cash.MyCashActivity;
import com.galletra.ui.order.OrderManageActivity;
import com.galletra.ui.setting.WeiPayGetMoneyActivity;
import com.galletra.ui.user.MyBonusActivity;
import com.galletra.ui.me.MyProductActivity;
import com.galletra.ui.widget.PriceTextView;

public class ToolsActivity extends DefaultActionBarActivity implements
		View.OnClickListener {

	private View weiPayButton = null;
	private View myCashButton = null;
	private View cashQueryButton = null;
	private View myGoodsButton = null;
	private View orderManageButton = null;

	private PriceTextView myCashText = null;
	private TextView myGoodsText = null;
	private TextView orderManagementText = null;

	private EventListener mListener = null;

	@Override
	protected void findViews() {
		super.findViews();

		// All lookups search contentLayout rather than the whole window.
		weiPayButton = contentLayout
				.findViewById(R.id.tools_list_weipay_innerlayout);
		myCashButton = contentLayout.findViewById(R.id.tools_list_mycash_layout);
		cashQueryButton = contentLayout
				.findViewById(R.id.tools_list_cashquery_layout);
		myGoodsButton = contentLayout
				.findViewById(R.id.tools_list_mygoods_layout);
		orderManageButton = contentLayout
				.findViewById(R.id.tools_list_ordermanage_layout);

		myCashText = (PriceTextView) contentLayout
				.findViewById(R.id.tools_list_mycash_text2);
		myGoodsText = (TextView) contentLayout
				.findViewById(R.id.tools_list_mygoods_text2);
		orderManagementText = (TextView) contentLayout
				.findViewById(R.id.tools_list_ordermanage_text2);
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		weiPayButton.setOnClickListener(this);
		myCashButton.setOnClickListener(this);
		cashQueryButton.setOnClickListener(this);
		myGoodsButton.setOnClickListener(this);
		orderManageButton.setOnClickListener(this);
	}

	@Override
	protected String getActionTitle() {
		return "工具";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.tools_list, null);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		// Each case only picks the target class; the launch and the animation are shared after the
		// switch.
		switch (v.getId()) {
		case R.id.tools_list_weipay_innerlayout: {
			intent.setClass(this, WeiPayGetMoneyActivity.class);
		}
			break;
		case R.id.tools_list_mycash_layout: {
			intent.setClass(this, MyCashActivity.class);
		}
			break;
		case R.id.tools_list_cashquery_layout: {
			intent.setClass(this, MyBonusActivity.class);
		}
			break;
		case R.id.tools_list_mygoods_layout: {
			intent.setClass(this, MyProductActivity.class);
		}
			break;
		case R.id.tools_list_ordermanage_layout: {
			intent.setClass(this, OrderManageActivity.class);
		}
			break;

		default:
			break;
		}

		// Launches whichever class the matched case set, then replaces the default transition with
		// the push-left pair.
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Example: with "intent" equal to 3 and "toWhere" equal to
		// MyCashActivity.class.toString(), which is "class " followed by the full class name,
		// MyCashActivity opens. Any other "toWhere" value opens OrderManageActivity.
		if (getIntent().getIntExtra("intent", 0) == 3) {
			Intent intentToSetting = new Intent();
			if (getIntent().getStringExtra("toWhere")
					.compareTo(MyCashActivity.class.toString()) == 0) {
				intentToSetting.setClass(this, MyCashActivity.class);
			} else {
				intentToSetting.setClass(this, OrderManageActivity.class);
			}
			startActivity(intentToSetting);
			// no_anim on both sides makes the forward jump happen without a visible transition,
			// leaving this screen beneath it.
			overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
		}

		// The wrapped listener is stored so onDestroy removes exactly the instance registered
		// here.
		mListener = createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				setMessageText();
			}
		});

		EventCenter.self().addListener(EventId.MessageNotify, mListener);

		setMessageText();
	}

	@Override
	protected void onDestroy() {

		// Unregisters before super.onDestroy so later MessageNotify events do not reach this
		// finished activity.
		EventCenter.self().removeListener(mListener);

		super.onDestroy();
	}

	/**
	 * Called once during onCreate and again on every MessageNotify event.
	 */
	private void setMessageText() {
	}
}
