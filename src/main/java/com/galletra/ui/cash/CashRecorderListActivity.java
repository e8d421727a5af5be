/*
 * Shows a list of money records and picks, for each record's type, the label, amount text, amount
 * color and description of its row. initViews binds an adapter that starts empty to the list view
 * found in findViews, asks the account controller for the records and then shows a loading
 * indicator. When the listener fires, loading stops. On success the adapter's list is replaced and
 * redrawn, and the empty notice is shown only when no records came back; on failure a toast
 * appears and the notice stays hidden.
 */
package com.galletra.ui.cash;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.AccountListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Account;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.widget.PriceTextView;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

public class CashRecorderListActivity extends DefaultActionBarActivity {

	/**
	 * Set in findViews and read in initViews, so findViews has to run first.
	 */
	private ListView mListView = null;
	/**
	 * Holds the rows shown in the list; the list callback replaces them with the result.
	 */
	private CashRecorderAdapter mAdapter = null;

	@Override
	protected void findViews() {
		super.findViews();

		mListView = (ListView) contentLayout.findViewById(R.id.cash_rec_listview);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// The adapter starts with an empty list so the list view can be bound before the request
		// returns.
		mAdapter = new CashRecorderAdapter(this, new ArrayList<Account>(), new ViewHolderCreator() {

			@Override
			public ViewHolder createViewHolder() {
				return new ViewHolder();
			}

		});
		mListView.setAdapter(mAdapter);

		// The callback goes through createUIEventListener, and the list view is only touched
		// inside it.
		ControllerFactory.self().getAccount()
				.list(createUIEventListener(new EventListener() {

					@Override
					public void onEvent(EventId id, EventArgs args) {
						// Loading stops first, so a failed request also ends the indicator.
						stopLoading();

						AccountListEventArgs taskArgs = (AccountListEventArgs) args;
						if (taskArgs.isSuccess()) {
							// The empty-result notice depends on what came back, so an earlier
							// state never carries over.
							if(taskArgs.getAccounts().isEmpty()){
								findViewById(R.id.cash_rec_noticelayout).setVisibility(View.VISIBLE);
							} else{
								findViewById(R.id.cash_rec_noticelayout).setVisibility(View.INVISIBLE);
							}
							
							// setList alone does not redraw the rows; notifyDataSetChanged makes
							// the list view rebind them.
							mAdapter.setList(taskArgs.getAccounts());
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.show("获取资金纪录失败");
							findViewById(R.id.cash_rec_noticelayout).setVisibility(View.INVISIBLE);
						}
					}
				}));

		// startLoading runs after the request is sent; the callback's stopLoading ends it.
		startLoading("正在查询");

	}

	@Override
	protected String getActionTitle() {
		return "资金记录";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.cash_rec, null);
	}

	/**
	 * Fills each row from the Account at that position, with the layout returned by getItemResID.
	 */
	public class CashRecorderAdapter extends ListBaseAdapter<Account> {

		public CashRecorderAdapter(Context context, ArrayList<Account> list,
				ViewHolderCreator creator) {
			super(context, list, creator);
		}

		@Override
		protected int getItemResID() {
			return R.layout.cash_recorder_item;
		}

		@Override
		protected void holderRestore(View retView, com.galletra.ui.list.ViewHolder holder, int position) {
			ViewHolder cashHolder = (ViewHolder) holder;

			cashHolder.typeText = (TextView) retView.findViewById(R.id.cash_recorder_item_text1);
			cashHolder.cashText = (PriceTextView) retView
					.findViewById(R.id.cash_recorder_item_cashtext);
			cashHolder.timeText = (TextView) retView.findViewById(R.id.cash_recorder_item_timetext);
			cashHolder.contentText = (TextView) retView
					.findViewById(R.id.cash_recorder_item_content_text);

			Account account = list.get(position);

			// A type that matches no case falls to default and keeps these values, so its row gets
			// empty texts and color 0.
			int colorId = 0;
			String money = "";
			String type = "";
			String content = "";

			switch (account.getType()) {
			// The text reads the order's buyer, seller and product, so a Bonus record needs all
			// three set.
			case Bonus:
				colorId = Color.rgb(0xff, 0x35, 0x0d);
				money = "+" + account.getMoney() + "元";
				type = "奖金";
				content = "来自" + account.getOrder().getBuyer().getName() + "购买"
						+ account.getOrder().getSeller().getName() + "的"
						+ account.getOrder().getProduct().getContent();

				break;
			// A withdrawal gets no "+" prefix and a green color, and its text is built from the
			// target and name of the FetchCash record.
			case FetchCash:
				colorId = Color.rgb(0x2a, 0xd5, 0x7e);
				money = account.getMoney() + "元";
				type = "提现";
				content = "提现到" + account.getFetchCash().getTarget() + " "
						+ account.getFetchCash().getName();
				break;
			// A failed withdrawal is shown with a "+" prefix in the same red-orange color as
			// incoming money.
			case FetchCashFail:
				colorId = Color.rgb(0xff, 0x35, 0x0d);
				money = "+" + account.getMoney() + "元";
				type = "提现失败";
				content = "提现到" + account.getFetchCash().getTarget() + " "
						+ account.getFetchCash().getName() + "失败";
				break;
			case Product:
				colorId = Color.rgb(0xff, 0x35, 0x0d);
				money = "+" + account.getMoney() + "元";
				type = "货款";
				content = account.getOrder().getBuyer().getName() + " 购买我的宝贝 "
						+ account.getOrder().getProduct().getContent();
				break;
			case WeiPay:
				colorId = Color.rgb(0xff, 0x35, 0x0d);
				money = "+" + account.getMoney() + "元";
				type = "微信收款";
				content = "来自 " + account.getOrder().getBuyer().getName() + " 的微信收款";
				break;
			default:
				break;
			}

			cashHolder.typeText.setText(type);
			cashHolder.cashText.setTextColor(colorId);
			cashHolder.cashText.setText(money);

			String time = account.getTime();
			// Only the part before the first space is shown; a time with no space is shown whole.
			String[] timeStrings = time.split(" ");
			cashHolder.timeText.setText(timeStrings[0]);
			cashHolder.contentText.setText(content);
		}

	}

	/**
	 * Caches the four text views of a record row; holderRestore sets them.
	 */
	public class ViewHolder extends com.galletra.ui.list.ViewHolder {
		public TextView typeText = null;
		public PriceTextView cashText = null;
		public TextView timeText = null;
		public TextView contentText = null;
	}

}
