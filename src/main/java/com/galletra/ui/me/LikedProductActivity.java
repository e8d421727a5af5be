/*
 * Shows a white, divider-free list of the products that a given user has liked, for the user id
 * passed as the "id" long extra. onCreate starts a loading indicator and asks the user controller
 * for the list. The callback either replaces the adapter's list and redraws it, or shows a failure
 * toast. ProductAdapter binds each row's publisher head, main photo, location, price and styled
 * content, and opens the product detail screen when a row is tapped. The callback writes straight
 * into mAdapter.list, so the adapter must exist before the response arrives.
 */
package com.galletra.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ProductListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Location;
import com.galletra.model.Product;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class LikedProductActivity extends DefaultActionBarActivity {
	
	private ListView listView = null;
	/**
	 * Starts with an empty list, and getList later swaps in the fetched products.
	 */
	protected ProductAdapter mAdapter = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getList();
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		mAdapter = new ProductAdapter(this.getActivity(), new ArrayList<Product>(), new ViewHolderCreator() {
			@Override
			public ViewHolder createViewHolder() {
				return new ProductViewHolder();
			}
		});
	    listView.setAdapter(mAdapter);
	    listView.setDividerHeight(0);
	    listView.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * 监听事件
	 */
	protected void setListeners() {
		super.setListeners();
	}
	
	@Override
	protected String getActionTitle() {
		return "喜欢的";
	}
	
	@Override
	protected View getContentWidget(LayoutInflater inflater) {

		// initViews attaches the adapter to this field, so it relies on this method having set it
		// first.
		listView = new ListView(getActivity());
		return listView;
	}
	
	private void getList() {		
		startLoading("正在加载");

		// A missing extra falls back to 0. MainMeFragment fills it with the signed-in user's id.
		long id = getIntent().getLongExtra("id", 0);
		ControllerFactory.self().getUser().getLikedProductList(id, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {

				// The indicator is stopped before the result is checked, so it clears on both
				// success and failure.
				stopLoading();
				ProductListEventArgs eventArgs =(ProductListEventArgs)args;
				if (eventArgs.isSuccess()) {
					// The list is replaced rather than appended to, so only the latest response is
					// shown.
					mAdapter.list = eventArgs.getProducts();
					mAdapter.notifyDataSetChanged();
				}else
				{					
					ToastUtil.show("获取失败");	
				}
			}
		}));
	}
	
	/**
	 * 商品适配器
	 *
	 */
	public class ProductAdapter extends ListBaseAdapter<Product> {
		   
	    public ProductAdapter(Context context, ArrayList<Product> list, ViewHolderCreator creator) {
	    	super(context, list, creator);
	    }

		@Override
		protected void holderRestore(View contentView, ViewHolder holder,
				final int index) {
		
			// restore holder
			ProductViewHolder viewHolder = (ProductViewHolder) holder;
			// The holder's fields are reassigned from contentView on every bind, not only when the
			// row is first created.
			viewHolder.userHead = (UserHeadImageView) contentView.findViewById(R.id.user_head);
			viewHolder.productImage = (ImageView) contentView.findViewById(R.id.product_image);
			viewHolder.locationText = (TextView) contentView.findViewById(R.id.location_text);
			viewHolder.priceText = (TextView) contentView.findViewById(R.id.price_text);
			viewHolder.commentText = (TextView) contentView.findViewById(R.id.comment_text);
			
			Product product = list.get(index);
			
			// bind data
			viewHolder.userHead.setUser(product.getPublisher());

			ControllerFactory.self().getResource()
					.displayProductImage(viewHolder.productImage, product.getMainPhoto());
			
			Location myLocation = Const.Application.getLocation();
			Location productLocation = product.getLocation();
			// With no known own location, only the district is shown. Otherwise the distance is
			// added with one decimal, so district "A" at a distance of 3.46 shows "A 3.5km".
			if (myLocation == null) {
				viewHolder.locationText.setText(productLocation.getDistrict());
			} else {
				double distance =Utils.getDistance(myLocation.getLatitude(), myLocation.getLongitude(), productLocation.getLatitude(), productLocation.getLongitude());
				viewHolder.locationText.setText(productLocation.getDistrict()+" "+String.format("%.1f",distance) + "km");

			}	
			
			// The price is shown as-is after a yuan sign, with no number formatting.
			viewHolder.priceText.setText("￥" + product.getPrice());
			
			// 带表情的内容
			StringUtils.setStyledText(LikedProductActivity.this.getActivity(), viewHolder.commentText, product.getContent());
			
			// bind click listener
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The product is read from list at tap time using the captured index, so it
					// follows whatever list the adapter holds at that moment.
					Intent intent = new Intent(context, ProductDetailActivity.class);
					intent.putExtra("id", list.get(index).getId());
					LikedProductActivity.this.startActivity(intent);
					LikedProductActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}

		/**
		 * 获取ITEM内容视图资源
		 */
		@Override
		protected int getItemResID() {
	        return R.layout.lvitem_product;
		}
	}
	
	class ProductViewHolder extends ViewHolder {
		public UserHeadImageView userHead;
		public ImageView productImage;
		public TextView locationText;
		public TextView priceText;
		public TextView commentText;
	}
	
}
