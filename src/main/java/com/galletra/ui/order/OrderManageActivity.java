/*
 * Lists the seller's orders in one of two tabs, not yet shipped or shipped, and opens an order's
 * detail screen when a row is tapped. The tab is held in whichButtonSelected; onClick changes it,
 * restyles the two text buttons and calls showOrderList. showOrderList maps the tab to list kind
 * 30 or 50, asks OrderController.listSell for the orders and shows a loading state. Its callback
 * either shows the tab's empty notice or hides it, then replaces the adapter's rows. An OK result
 * from the detail screen reloads the current tab.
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
import com.galletra.controller.OrderController;
import com.galletra.controller.event.OrderListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Order;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

public class OrderManageActivity extends DefaultActionBarActivity implements View.OnClickListener{
	/**
	 * button1 is the not-yet-shipped tab and button2 the shipped tab; both are plain text views
	 * that act as toggles.
	 */
	private TextView button1 = null;
	private TextView button2 = null;
	/**
	 * 1 means not yet shipped and 2 means shipped. It starts at 1, so the first load asks for list
	 * kind 30, and it also sets the "complete" extra for the detail screen.
	 */
	private int whichButtonSelected = 1;
	private OrderAdapter mAdapter = null;
	private ListView listView = null;
	
	@Override
	protected String getActionTitle() {
		return "订单管理";
	}
	
	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.order_manage, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads the current tab, and the request code is not checked. The only
		// activity this screen starts for a result is the detail screen, with code 0.
		if (resultCode == RESULT_OK) {
			showOrderList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void findViews() {
		super.findViews();
		button1 = (TextView)contentLayout.findViewById(R.id.order_manage_text1);
		button2 = (TextView)contentLayout.findViewById(R.id.order_manage_text2);
		listView = (ListView)contentLayout.findViewById(R.id.order_manage_listview);
	}
	
	@Override
	protected void initViews() {
		// The adapter starts empty and its list is replaced in showOrderList's callback. The
		// creator supplies this activity's ViewHolder, which holderRestore casts back.
		mAdapter = new OrderAdapter(this, new ArrayList<Order>(), new ViewHolderCreator() {
			
			@Override
			public ViewHolder createViewHolder() {
				return new ViewHolder();
			}
		});
		
		// Must run after findViews, since listView comes from there.
		listView.setAdapter(mAdapter);
		showOrderList();
		
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(OrderManageActivity.this, OrderDetailActivity.class);
				// arg2 is the tapped position and indexes the list that showOrderList last set, so
				// the row and the id match.
				intent.putExtra("id", mAdapter.list.get(arg2).getId());
				// True only while the shipped tab is showing.
				intent.putExtra("complete", whichButtonSelected == 2);
				startActivityForResult(intent, 0);
				
			    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Each call replaces the whole adapter list rather than appending. startLoading runs after the
	 * request is issued, and the callback's stopLoading ends it on both success and failure.
	 */
	private void showOrderList() {

		
		String notice;
		if (whichButtonSelected ==1){
			notice = "目前还没有未发货订单哟~";
		}else{
			notice = "目前还没有已发货订单哟~";
		}
		
		OrderController controller = ControllerFactory.self().getOrder();
		// 30: not yet shipped, 50: shipped
		int list_kind = 30;
		if (whichButtonSelected == 1)
			list_kind = 30;
		else
			list_kind = 50;
		controller.listSell(list_kind, createUIEventListener(new EventListener() {
			
			@Override
			public void onEvent(EventId eventId, EventArgs eventArgs) {
				stopLoading();
				OrderListEventArgs args = (OrderListEventArgs)eventArgs;
				if (args.isSuccess()) {
					// An empty result shows the tab's notice text. Otherwise the notice is hidden
					// with INVISIBLE, which keeps its layout space.
					if (args.getOrders().isEmpty()){
						((TextView)findViewById(R.id.order_manage_noticetext)).setText(notice);
						findViewById(R.id.order_manage_noticelayout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.order_manage_noticelayout).setVisibility(View.INVISIBLE);
					}
					// The list is set even when it is empty, so rows from the other tab are
					// cleared.
					mAdapter.setList(args.getOrders());
					mAdapter.notifyDataSetChanged();
				
				}else {
					// On failure the previous rows stay in the adapter, and only the notice is
					// hidden.
					ToastUtil.show("获取订单列表失败");
					findViewById(R.id.order_manage_noticelayout).setVisibility(View.INVISIBLE);
				}
			}
		}));
		startLoading("正在加载");
	}
	@Override
	public void onClick(View v) {
		// Clicking either tab reloads, even when it is already selected. The selected tab gets the
		// "_down" background and white text, and the other gets black text at alpha 80 of 255.
		switch(v.getId()){
		case R.id.order_manage_text1:
			whichButtonSelected = 1;
			button2.setBackgroundResource(R.drawable.product_buy_face);
			button1.setBackgroundResource(R.drawable.product_buy_online_down);
			button2.setTextColor(Color.argb(80, 0, 0, 0));
			button1.setTextColor(Color.WHITE);
			break;
		case R.id.order_manage_text2:
			whichButtonSelected = 2;
			button1.setTextColor(Color.argb(80, 0, 0, 0));
			button2.setTextColor(Color.WHITE);
			button1.setBackgroundResource(R.drawable.product_buy_online);
			button2.setBackgroundResource(R.drawable.product_buy_face_down);
			break;
		default:
			break;
		}
		showOrderList();
	}
	
	/**
	 * Holds the views of one row, looked up again on each bind in holderRestore.
	 */
	private class ViewHolder extends com.galletra.ui.list.ViewHolder{
		public ImageView head;
		public ImageView mainPhoto;
		public TextView name;
		public TextView content;
		public TextView state;
		public TextView count;
		public TextView time;
		public View vipImage;
	}

	
	public class OrderAdapter extends ListBaseAdapter<Order> {

		public OrderAdapter(Context context, ArrayList<Order> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected int getItemResID() {
			return R.layout.order_item;
		}

		@Override
		protected void holderRestore(View convertView,
				com.galletra.ui.list.ViewHolder holder, int position) {
			// Safe because the adapter's creator only ever makes this ViewHolder type.
			ViewHolder viewholder = (ViewHolder)holder;
			viewholder.head = (ImageView)convertView.findViewById(R.id.user_image);
			viewholder.mainPhoto = (ImageView)convertView.findViewById(R.id.order_item_goods_image);
			viewholder.name = (TextView)convertView.findViewById(R.id.username_text);
			viewholder.content = (TextView)convertView.findViewById(R.id.order_item_goodsdesc_text);
			viewholder.state = (TextView)convertView.findViewById(R.id.order_item_status_text1);
			viewholder.count = (TextView)convertView.findViewById(R.id.order_item_status_text2);
			viewholder.time = (TextView)convertView.findViewById(R.id.order_item_status_text3);
			viewholder.vipImage = convertView.findViewById(R.id.vip_image);
			
			Order order = this.list.get(position);
			String nick = "";
			// A blank buyer name shows as an empty nickname.
			if (!StringUtils.isEmpty(order.getBuyer().getName()))
				nick = order.getBuyer().getName();
			// Trade method 2 shows the face-to-face label in place of the paid amount.
			if (order.getTransMethod() == 2){
				viewholder.state.setText("当面交易");
			}else{

				// show whole amounts without decimals
				if (order.getPay()%1 == 0){
					viewholder.state.setText("已付："+(int)order.getPay()+"元");
				}else
					viewholder.state.setText("已付："+order.getPay()+"元");
			}
			
			viewholder.name.setText(nick);
			viewholder.content.setText(order.getProduct().getContent());
			viewholder.count.setText("数量："+order.getCount());
			viewholder.time.setText(TimeUtil.shortTimeSwicth( order.getTime()));
			// Both branches set the head image, so a reused row view never keeps the previous
			// buyer's picture.
			if (StringUtils.isEmpty(order.getBuyer().getHead())){
				viewholder.head.setImageResource(R.drawable.default_head);
			}else{
				ControllerFactory.self().getResource()
				.displayUserImage(viewholder.head, order.getBuyer().getHead());
			}
			// The product photo is requested on every bind without an empty check.
			ControllerFactory.self().getResource()
			.displayProductImage(viewholder.mainPhoto, order.getProduct().getMainPhoto());
		}

	}
}
