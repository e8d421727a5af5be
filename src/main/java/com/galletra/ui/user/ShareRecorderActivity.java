/*
 * Lists the orders on products the current user has shared, each row showing payment or bonus,
 * product details, publisher avatar and distance. initViews builds the adapter and starts the
 * load, and it relies on getContentWidget having already created the ListView it uses.
 * showOrderList asks the order controller for the shared list; on success the listener replaces
 * the adapter data, and on failure it shows a toast and keeps the existing rows.
 */
package com.galletra.ui.user;

import android.content.Context;
import android.graphics.Color;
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
import com.galletra.model.Location;
import com.galletra.model.Order;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class ShareRecorderActivity extends DefaultActionBarActivity {
	
	private ListView listView = null;
	private ProductAdapter mAdapter = null;
	
	@Override
	protected String getActionTitle() {
		return "转发记录";
	}

	@Override
	protected void initViews() {
	
		mAdapter = new ProductAdapter(this, new ArrayList<Order>(), new ViewHolderCreator() {
			@Override
			public ViewHolder createViewHolder() {
				return new ViewHolder();
			}});
		listView.setAdapter(mAdapter);
		// A divider height of 0 removes the lines between rows.
		listView.setDividerHeight(0);
		
		showOrderList();
	}
	
 
	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		// The whole content is a single ListView created in code, without a layout file.
		listView = new ListView(getActivity());
		return listView;
	}
	
	private void showOrderList() {
		EventListener listener = createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) 
			{
				stopLoading();
				OrderListEventArgs orderListArgs = (OrderListEventArgs)args;
				if (orderListArgs.isSuccess()) {
					mAdapter.setList(orderListArgs.getOrders());
					mAdapter.notifyDataSetChanged();	
				}
				else {
					ToastUtil.show("获取转发记录列表失败");
				}
			}
		});

		ControllerFactory.self()
				.getOrder()
				.listShared(
						Const.Application.getMyself().getId(), listener);

		startLoading("正在加载");
	}

	public class ProductAdapter extends ListBaseAdapter<Order>
	{

		public ProductAdapter(Context context, ArrayList<Order> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View view, com.galletra.ui.list.ViewHolder holder, int position)
		{
			// ViewHolder here is the private nested class below, which shadows the base type named
			// in the parameter, so the cast gives access to its fields.
			ViewHolder viewHolder = (ViewHolder) holder;
			viewHolder.price = (TextView) view.findViewById(R.id.price_text);
			viewHolder.mainPhoto = (ImageView) view.findViewById(R.id.product_image);
			viewHolder.content = (TextView) view.findViewById(R.id.content_text);
			viewHolder.state = (TextView) view.findViewById(R.id.pay_text);
			viewHolder.count = (TextView) view.findViewById(R.id.count_text);
			viewHolder.time = (TextView) view.findViewById(R.id.time_text);
			viewHolder.locationText = (TextView) view.findViewById(R.id.location_text);
			viewHolder.userImage = (ImageView)view.findViewById(R.id.user_image);
			viewHolder.vipImage = (ImageView)view.findViewById(R.id.vip_image);
			Order order = list.get(position);

			// Trade method 2 shows the face-to-face text; otherwise whole amounts print without
			// decimals through the %1 check, so 12.0 shows as 12 and 12.5 as 12.5. The bonus block
			// below overwrites this text, except when the bonus is 0 and the state is neither 1
			// nor 2.
			if(order.getTransMethod() == 2)
			{
				viewHolder.state.setText("当面交易");
			}
			else
			{
				if(order.getPay()%1 == 0)
				{
					viewHolder.state.setText("已付：" + String.valueOf((int)order.getPay())  + "元");
				}
				else
				{
					viewHolder.state.setText("已付：" + String.valueOf(order.getPay())  + "元");
				}
			}
			
			viewHolder.price.setText("￥" + order.getProduct().getPrice());
			StringUtils.setStyledText(ShareRecorderActivity.this.getActivity(), viewHolder.content, order.getProduct().getContent());
			viewHolder.count.setText("浏览量：" + String.valueOf(order.getViewCount()));
			viewHolder.time.setText(TimeUtil.shortTimeSwicth(order.getTime()));
			
			ControllerFactory.self().getResource().displayProductImage(viewHolder.mainPhoto, order.getProduct().getMainPhoto());
			ControllerFactory.self().getResource().displayUserImage(viewHolder.userImage, order.getProduct().getPublisher().getHead());
			viewHolder.vipImage.setVisibility(order.getProduct().getPublisher().isVip()? View.VISIBLE:View.INVISIBLE);
			
			// Without an app location only the product's district is shown; with one, the distance
			// is appended to one decimal place, so 3.456 shows as "3.5km".
			Location myLocation = Const.Application.getLocation();
			Location productLoction = order.getProduct().getLocation();
			if(myLocation ==null)
			{
				viewHolder.locationText.setText(productLoction.getDistrict());

			}
			else
			{
				double distance = Utils.getDistance(myLocation.getLatitude(), myLocation.getLongitude(), productLoction.getLatitude(), productLoction.getLongitude());
				viewHolder.locationText.setText(productLoction.getDistrict() + " " + String.format("%.1f", distance) + "km");
			}
			
			//分享收益为0时，显示商品当前的状态：下架、在架
			if(order.getBonus() == 0.00)
			{
				// A zero bonus shows the product's state in grey.
				switch(order.getProduct().getState())
				{
				case 1:
					viewHolder.state.setText("在架");
					break;
				case 2:
					viewHolder.state.setText("已下架");
					break;	
				}
				viewHolder.state.setTextColor(Color.rgb(0x80, 0x80, 0x80));
			}
			else
			{
				// A nonzero bonus replaces the payment text and is shown in the accent colour.
				viewHolder.state.setText("得到奖金" + order.getBonus() + "元");
				viewHolder.state.setTextColor(Color.rgb(0xf0, 0x6c, 0x55));
			}
			
		}

		@Override
		protected int getItemResID()
		{
			return R.layout.order_buyed_item;
		}
		
	}
	
	/**
	 * Holds the views of one order row; holderRestore fills every field on each call.
	 */
	private class ViewHolder extends com.galletra.ui.list.ViewHolder {
		public TextView price;
		public TextView state;
		public TextView count;
		public ImageView mainPhoto;
		public TextView content;
		public TextView time;
		public ImageView userImage;
		public ImageView vipImage;
		public TextView locationText;
	}
}
