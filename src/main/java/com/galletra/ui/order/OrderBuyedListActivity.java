/*
 * Lists the orders the current user has bought. initViews gives the list view an adapter with an
 * empty list and then requests the orders; the callback replaces the adapter's list on success or
 * shows a toast on failure. Each row shows a status label, price, content, count, time and product
 * image, and a click opens the order detail screen. Coming back from that screen fetches the whole
 * list again.
 */
package com.galletra.ui.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

public class OrderBuyedListActivity extends DefaultActionBarActivity {

	public class OrderAdapter extends ListBaseAdapter<Order> {

		public OrderAdapter(Context context, ArrayList<Order> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View view, com.galletra.ui.list.ViewHolder holder, final int index) {
			final ViewHolder h = (ViewHolder) holder;
			h.price = (TextView)view.findViewById(R.id.price_text);
			h.mainPhoto = (ImageView)view.findViewById(R.id.product_image);
			h.content = (TextView)view.findViewById(R.id.content_text);
			h.state = (TextView)view.findViewById(R.id.pay_text);
			h.count = (TextView)view.findViewById(R.id.count_text);
			h.time = (TextView)view.findViewById(R.id.time_text);
			
			Order order = list.get(index);
			
			// The label has a priority order. A completed order reads as completed whatever its
			// transfer method, a face-to-face order reads as face-to-face in any other state, and
			// only then is the state itself named. A state missing from the switch leaves the
			// label empty.
			String stateStr = "";
			
			if(order.getState() == Order.STATE_COMPLETE) {
				stateStr = "已完成";
			} else if(order.getTransMethod() == Order.TRANS_FACE) {
				stateStr = "当面交易";
			} else {
				switch(order.getState()) {
				case Order.STATE_INVALID:
					{
						stateStr = "已失效";
					}
					break;
				case Order.STATE_NOTPAY:
					{
						stateStr = "未支付";
					}
					break;
				case Order.STATE_PAYED:
					{
						stateStr = "已支付";
					}
					break;
				case Order.STATE_TRANSFER:
					{
						stateStr = "已发货";
					}
					break;
				}
			}
			
			h.state.setText(stateStr);
			
			h.price.setText("￥" + order.getProduct().getPrice());
			
			StringUtils.setStyledText(getActivity(), h.content, order.getProduct().getContent());
			
			h.count.setText("数量：" + String.valueOf(order.getCount()));
			
			h.time.setText(TimeUtil.shortTimeSwicth(order.getTime()));
			
			ControllerFactory.self().getResource().displayProductImage(h.mainPhoto, 
					order.getProduct().getMainPhoto());
			
			// The listener calls list.get(index) at click time, so it opens the order at that
			// position in the current list. It passes is_sell as false, marking the order as a
			// bought one.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("id", list.get(index).getId());
					intent.putExtra("is_sell", false);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_order_buyed;
		}
		
	}

	@Override
	protected void initViews() {	
		// Relies on getContentWidget having already created listView before initViews runs;
		// otherwise setAdapter would be called on null.
		mAdapter = new OrderAdapter(this, new ArrayList<Order>(), new ViewHolderCreator() {
			
			@Override
			public ViewHolder createViewHolder() {
				return new ViewHolder();
			}
		});
		listView.setAdapter(mAdapter);
		
		listView.setDividerHeight(0);
		
		showOrderList();
	}
	
	/**
	 * Fetches again for any request or result code, so changes made on the detail screen show when
	 * the user returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		showOrderList();
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected String getActionTitle() {
		
		return "已买的";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		listView = new ListView(getActivity());
		return listView;
	}
	
	private class ViewHolder extends com.galletra.ui.list.ViewHolder {
		public TextView price;
		public ImageView mainPhoto;
		public TextView content;
		public TextView state;
		public TextView count;
		public TextView time;
	}
	
	private ListView listView = null;
	private OrderAdapter mAdapter = null;
	
	/**
	 * Sends the request and then shows the loading indicator. The callback, wrapped by
	 * createUIEventListener, hides the indicator whether or not the request succeeded.
	 */
	private void showOrderList() {
		ControllerFactory.self().getOrder().listBuy(
				createUIEventListener(new EventListener() {
					
					@Override
					public void onEvent(EventId id, EventArgs args) {
						stopLoading();
						OrderListEventArgs oa = (OrderListEventArgs) args;
						if(oa.isSuccess()) {
							// Replaces the whole list rather than appending to it, so repeated
							// fetches do not duplicate rows.
							mAdapter.setList(oa.getOrders());
							mAdapter.notifyDataSetChanged();
						} else
							ToastUtil.show("获取订单列表失败");
					}
				})
				);
		
		startLoading("正在加载");
	}
}
