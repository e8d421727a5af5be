/*
 * Lists the orders the signed-in user has sold, filtered by one of three tabs, and opens the
 * detail screen for a tapped order. The selected tab index, whichButtonSelected, is the shared
 * state. onClick sets it and restyles the three buttons. showOrderList turns it into a state code
 * and an empty-list notice, then requests the list from the order controller. The callback
 * replaces the adapter's list and shows or hides the notice. Returning from the detail screen
 * reloads the current tab.
 */
package com.galletra.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.OrderListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Order;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

public class OrderSelledActivity extends DefaultActionBarActivity implements
		View.OnClickListener {

	/**
	 * 未发货按钮
	 */
	private TextView button1 = null;

	/**
	 * 已发货按钮
	 */
	private TextView button2 = null;

	/**
	 * 已完成按钮
	 */
	private TextView button3 = null;

	/**
	 * 选中了哪个按钮
	 */
	private int whichButtonSelected = 1;

	/**
	 * Starts with an empty list; each successful load replaces the list through setList.
	 */
	private OrderAdapter mAdapter = null;

	private ListView listView = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the current tab on any return, whatever the request or result code, so changes
		// made on the detail screen show up.
		showOrderList();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		button1 = (TextView) contentLayout
				.findViewById(R.id.order_manage_text1);
		button2 = (TextView) contentLayout
				.findViewById(R.id.order_manage_text2);
		button3 = (TextView) contentLayout
				.findViewById(R.id.order_manage_text3);
		listView = (ListView) contentLayout.findViewById(R.id.order_manage_listview);
	}
	
	@Override
	protected void initViews() {
		// The creator supplies this class's own ViewHolder, which holderRestore casts back.
		mAdapter = new OrderAdapter(OrderSelledActivity.this, new ArrayList<Order>(), new ViewHolderCreator() {
			
			@Override
			public ViewHolder createViewHolder() {
				return new ViewHolder();
			}
		});
		listView.setAdapter(mAdapter);
		
		// The first load uses tab 1, the field's initial value, before any button has been
		// restyled.
		showOrderList();
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent intent = new Intent(OrderSelledActivity.this, OrderDetailActivity.class);
				// Takes the order from the adapter's list by position and sets is_sell, so the
				// detail screen skips working out the role.
				intent.putExtra("id", ((Order)mAdapter.list.get(position)).getId());
				intent.putExtra("is_sell", true);
				// Request code 0 is not checked, because onActivityResult reloads for any result.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	@Override
	protected String getActionTitle() {
		return "订单管理";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_order_selled, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示出订单列表
	 */
	private void showOrderList() {
		// Tabs 1, 2 and 3 map to state codes 30, 40 and 50, each with its own empty notice. Any
		// other value falls back to 100 and a generic notice. notice is final so the callback can
		// read it.
		int state;
		final String notice;
		switch (whichButtonSelected) {
		case 1:
			state = 30;
			notice = "目前还没有未发货订单哟~";
			break;
		case 2:
			state = 40;
			notice = "目前还没有已发货订单哟~";
			break;
		case 3:
			state = 50;
			notice = "目前还没有已完成订单哟~";
			break;
		default:
			state = 100;
			notice = "(・ω・。)yooo...";
			break;
		}
		
		ControllerFactory.self().getOrder().listSell(state, createUIEventListener(new EventListener(){
			@Override
			public void onEvent(EventId eventId, EventArgs eventArgs) {
				stopLoading();
				OrderListEventArgs _eventArgs = (OrderListEventArgs) eventArgs;
				if (_eventArgs.isSuccess()) {
					// An empty list shows the notice with the tab's text. A non-empty list hides
					// it with INVISIBLE, which keeps its space in the layout.
					if( _eventArgs.getOrders().isEmpty()){
						((TextView)findViewById(R.id.order_manage_noticetext)).setText(notice);
						findViewById(R.id.order_manage_noticelayout).setVisibility(View.VISIBLE);
					}
					else{
						findViewById(R.id.order_manage_noticelayout).setVisibility(View.INVISIBLE);
					}
					
					// The list is replaced even when empty, so the previous tab's rows are
					// cleared.
					mAdapter.setList(_eventArgs.getOrders());
					mAdapter.notifyDataSetChanged();
				} else {
					// On failure the previous rows stay in the adapter and only the notice is
					// hidden.
					ToastUtil.show("获取订单列表失败");
					findViewById(R.id.order_manage_noticelayout).setVisibility(View.INVISIBLE);
				}
			}
		}));
		// Loading starts after the request is issued; stopLoading runs first in the callback on
		// either outcome.
		startLoading("正在加载");
	}

	@Override
	public void onClick(View v) {
		// Each case gives one button its pressed background and white text. It resets the other
		// two to their normal background and translucent black text (alpha 80).
		switch (v.getId()) {
		case R.id.order_manage_text1:
			whichButtonSelected = 1;
			button1.setBackgroundResource(R.drawable.button_group_background_left_down);
			button1.setTextColor(Color.WHITE);

			button2.setBackgroundResource(R.drawable.button_group_background_middle);
			button2.setTextColor(Color.argb(80, 0, 0, 0));

			button3.setBackgroundResource(R.drawable.button_group_background_right);
			button3.setTextColor(Color.argb(80, 0, 0, 0));
			break;
		case R.id.order_manage_text2:
			whichButtonSelected = 2;
			button1.setBackgroundResource(R.drawable.button_group_background_left);
			button1.setTextColor(Color.argb(80, 0, 0, 0));

			button2.setBackgroundResource(R.drawable.button_group_background_middle_down);
			button2.setTextColor(Color.WHITE);

			button3.setBackgroundResource(R.drawable.button_group_background_right);
			button3.setTextColor(Color.argb(80, 0, 0, 0));
			break;
		case R.id.order_manage_text3:
			whichButtonSelected = 3;
			button1.setBackgroundResource(R.drawable.button_group_background_left);
			button1.setTextColor(Color.argb(80, 0, 0, 0));

			button2.setBackgroundResource(R.drawable.button_group_background_middle);
			button2.setTextColor(Color.argb(80, 0, 0, 0));

			button3.setBackgroundResource(R.drawable.button_group_background_right_down);
			button3.setTextColor(Color.WHITE);
			break;
		}
		// Reloads even when the already selected tab is tapped again.
		showOrderList();
	}

	public class OrderAdapter extends ListBaseAdapter<Order> {

		public OrderAdapter(Context context, ArrayList<Order> list, ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		/**
		 * Looks up the row's views on every bind, then fills them from the order at this position.
		 */
		@Override
		protected void holderRestore(View convertView, com.galletra.ui.list.ViewHolder holder, int position) {

			ViewHolder _holder = (ViewHolder) holder;
			_holder.mainPhoto = (ImageView) convertView.findViewById(R.id.order_item_goods_image);
			_holder.name = (TextView) convertView.findViewById(R.id.username_text);
			_holder.content = (TextView) convertView.findViewById(R.id.order_item_goodsdesc_text);
			_holder.state = (TextView)convertView.findViewById(R.id.order_item_status_text1);
			_holder.count = (TextView)convertView.findViewById(R.id.order_item_status_text2);
			_holder.time = (TextView)convertView.findViewById(R.id.order_item_status_text3);
			_holder.userHead = (UserHeadImageView) convertView.findViewById(R.id.user_head);
			
			Order or = list.get(position);
			String name = "";
			// An empty buyer name leaves the name text blank.
			if( ! StringUtils.isEmpty(or.getBuyer().getName())){
				name = or.getBuyer().getName();	
			}
			
			// Completed wins first. Then every face-to-face order is labelled as such whatever its
			// state, and online orders are labelled by state. A state not listed leaves the label
			// empty.
			String state = "";
			if( or.getState() == Order.STATE_COMPLETE ){
				state = "已完成";
			}
			else if( or.getTransMethod() == Order.TRANS_FACE){
				state = "当面交易";
			}
			else{
				switch (or.getState()) {
				case Order.STATE_INVALID:
					state = "已失效";
					break;
				case Order.STATE_NOTPAY:
					state = "未支付";
					break;
				case Order.STATE_PAYED:
					state = "已支付";
					break;
				case Order.STATE_TRANSFER:
					state = "已发货";
					break;
				}
			}
			
			_holder.state.setText(state);
			_holder.name.setText(name);
			_holder.content.setText(or.getProduct().getContent());
			_holder.count.setText("数量："+String.valueOf(or.getCount()));
			_holder.time.setText(TimeUtil.shortTimeSwicth(or.getTime()));
			_holder.userHead.setUser(or.getBuyer());
			// The product's main photo is loaded into the row through the resource controller.
			ControllerFactory.self().getResource()
			.displayProductImage(_holder.mainPhoto, or.getProduct().getMainPhoto());
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_order_selled;
		}

	}

	/**
	 * Holds the views of one list row; holderRestore assigns its fields on each bind.
	 */
	private class ViewHolder extends com.galletra.ui.list.ViewHolder {
		public ImageView mainPhoto;
		public TextView name;
		public TextView content;
		public UserHeadImageView  userHead;
		public TextView state;
		public TextView count;
		public TextView time;
	}
}
