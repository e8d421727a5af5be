/*
 * Shows the user's account money records in a list. initViews sets an empty adapter, asks the
 * account controller for the record list, and shows a loading indicator. The listener hides the
 * indicator and shows a notice only when the result is empty. It then replaces the adapter's list
 * with the returned one. On failure it shows a toast and leaves the list unchanged. Each row is
 * filled by the inner adapter, which picks a label, color, signed amount and description from the
 * record type.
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

public class CashRecordListActivity extends DefaultActionBarActivity{
	private ListView mListView = null;
	private CashRecorderAdapter mAdapter = null;

	@Override
	protected String getActionTitle() {
		return "资金记录";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_my_cash_record, null);
	}

	@Override
	protected void findViews() {
		super.findViews();
		// contentLayout is only set inside super.findViews from getContentWidget, so that call
		// must come first.
		mListView = (ListView) contentLayout.findViewById(R.id.cash_rec_listview);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mAdapter = new CashRecorderAdapter(this, new ArrayList<Account>(), new ViewHolderCreator()
		{
			@Override
			public com.galletra.ui.list.ViewHolder createViewHolder() {
				return new ViewHolder();
			}
		});
		mListView.setAdapter(mAdapter);

		// The listener is wrapped by createUIEventListener before being passed on; the loading
		// indicator is started after the request is issued and stopped as soon as the listener
		// runs.
		ControllerFactory.self().getAccount().list(
				createUIEventListener(new EventListener(){
					@Override
					public void onEvent(EventId id, EventArgs args) {
						stopLoading();
						AccountListEventArgs accountListEventArgs = (AccountListEventArgs) args;
						if (accountListEventArgs.isSuccess()){
							if(accountListEventArgs.getAccounts().isEmpty()) {
								findViewById(R.id.cash_rec_noticelayout).setVisibility(View.VISIBLE);
							} else {
								// INVISIBLE hides the notice but keeps its space in the layout,
								// unlike GONE.
								findViewById(R.id.cash_rec_noticelayout).setVisibility(View.INVISIBLE);
							}
							mAdapter.setList(accountListEventArgs.getAccounts());
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.show("获取资金纪录失败");
							findViewById(R.id.cash_rec_noticelayout).setVisibility(View.INVISIBLE);
						}
					}
				})
				);
		startLoading("正在查询");
	}

	public class CashRecorderAdapter extends ListBaseAdapter<Account> {
		public CashRecorderAdapter(Context ctx, ArrayList<Account> list, ViewHolderCreator viewHolderCreator) {
			super(ctx, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View convertView, com.galletra.ui.list.ViewHolder holder, int position) {
			ViewHolder cashHolder = (ViewHolder)holder;
			// Views are looked up again on every bind, recycled rows included, so the holder
			// fields are overwritten each time.
			cashHolder.typeText = (TextView)convertView.findViewById(R.id.cash_recorder_item_text1);
			cashHolder.cashText = (PriceTextView)convertView.findViewById(R.id.cash_recorder_item_cashtext);
			cashHolder.timeText = (TextView)convertView.findViewById(R.id.cash_recorder_item_timetext);
			cashHolder.contentText = (TextView)convertView.findViewById(R.id.cash_recorder_item_content_text);

			Account account = list.get(position);
			String type = "";
			int cashColor = 0;
			String cash = "";
			String content = "";
			// FetchCash alone gets a green color and no plus sign; the other listed types are
			// red-orange with a plus. An unmatched type leaves every string empty and color 0,
			// which is fully transparent.
			switch(account.getType()) {
			case Product:
				type = "货款";
				cashColor = Color.rgb(0xff, 0x35, 0x0d);
				cash = "+" + account.getMoney() + "元";
				// Product, Bonus and WeiPay records read names from the record's order, while both
				// fetch-cash types read from its fetch-cash details, so each type needs that part
				// present.
				content = account.getOrder().getBuyer().getName() + " 购买我的宝贝 " + account.getOrder().getProduct().getContent();
				break;
			case Bonus:
				type = "奖金";
				cashColor = Color.rgb(0xff, 0x35, 0x0d);
				cash = "+" + account.getMoney() + "元";
				content = "来自" + account.getOrder().getBuyer().getName() + "购买" + account.getOrder().getSeller().getName() + "的" + account.getOrder().getProduct().getContent();
				break;
			case FetchCash:
				type = "提现";
				cashColor = Color.rgb(0x2a, 0xd5, 0x7e);
				cash = account.getMoney() + "元";
				content = "提现到" + account.getFetchCash().getTarget() + " " + account.getFetchCash().getName();
				break;
			case FetchCashFail:
				type = "提现失败";
				cashColor = Color.rgb(0xff, 0x35, 0x0d);
				cash = "+" + account.getMoney() + "元";
				content = "提现到" + account.getFetchCash().getTarget() + " " + account.getFetchCash().getName() + "失败";
				break;
			case WeiPay:
				type = "微信收款";
				cashColor = Color.rgb(0xff, 0x35, 0x0d);
				cash = "+" + account.getMoney() + "元";
				content = "来自 " + account.getOrder().getBuyer().getName() + " 的微信收款";
				break;
			default:
				break;
			}

			cashHolder.typeText.setText(type);
			cashHolder.cashText.setTextColor(cashColor);
			cashHolder.cashText.setText(cash);
			// Shows only the text before the first space of the time value; e.g. "X Y" becomes
			// "X".
			cashHolder.timeText.setText(account.getTime().split(" ")[0]);
			cashHolder.contentText.setText(content);
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_my_cash_record;
		}
	}

	/**
	 * Holds the four row views that holderRestore looks up and fills for each row.
	 */
	public class ViewHolder extends com.galletra.ui.list.ViewHolder {
		public TextView typeText = null;
		public PriceTextView cashText = null;
		public TextView timeText = null;
		public TextView contentText = null;
	}
}
