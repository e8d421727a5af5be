/*
 * Shows the products returned by the user controller's getLikedProductList for the id passed in
 * the launching intent, one row per product. initViews installs a ProductAdapter over an empty
 * list, and onCreate then calls getList. The getList callback swaps the adapter's list for the
 * returned products and refreshes the view. ProductAdapter fills a ProductViewHolder for each row,
 * loads the publisher's and the product's images, and adds a distance when a current location is
 * known. Tapping the avatar opens UserActivity, and tapping the row opens ProductDetailActivity.
 */
package com.galletra.ui.user;

import android.content.Context;
import android.content.Intent;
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
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class LikedProductActivity extends DefaultActionBarActivity {

	private ListView listView = null;

	/**
	 * Starts with an empty list, and getList's callback replaces its list field wholesale.
	 */
	protected ProductAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads once per activity creation, and the callback writes into mAdapter, so initViews
		// must already have built it.
		getList();
	}

	@Override
	protected void initViews() {
		mAdapter = new ProductAdapter(getActivity(), new ArrayList<Product>(),
				new ViewHolderCreator() {
					@Override
					public ViewHolder createViewHolder() {
						return new ProductViewHolder();
					}
				});
		// listView is created in getContentWidget, so that method must have run before initViews.
		listView.setAdapter(mAdapter);
		// Zero divider height and an opaque white background make the rows sit flush against each
		// other.
		listView.setDividerHeight(0);

		listView.setBackgroundColor(0xffffffff);
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected String getActionTitle() {
		return "喜欢的";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		listView = new ListView(getActivity());
		return listView;
	}

	private void getList() {
		// 显示加载中
		startLoading("正在加载");
		// 获取Id
		long id = getIntent().getLongExtra("id", 0);
		// The id falls back to 0 when the intent has no "id" extra. On success the whole list
		// reference is replaced rather than merged, so only the latest result shows. On failure
		// the previous list stays and a toast reports the error.
		ControllerFactory.self()
				.getUser()
				.getLikedProductList(id,
						createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) {
								stopLoading();
								ProductListEventArgs eventArgs = (ProductListEventArgs) args;
								if (eventArgs.isSuccess())
								{
									mAdapter.list = eventArgs.getProducts();
									mAdapter.notifyDataSetChanged();
								}
								else
								{
									ToastUtil.show("获取失败");
								}
							}
						}));
	}

	/**
	 * Binds product_item rows and gets the row layout and per-row binding from ListBaseAdapter
	 * hooks.
	 */
	public class ProductAdapter extends ListBaseAdapter<Product> {
		public ProductAdapter(Context context, ArrayList<Product> list,
				ViewHolderCreator creator) {
			super(context, list, creator);
		}

		@Override
		protected int getItemResID() {
			return R.layout.product_item;
		}

		@Override
		protected void holderRestore(View view, final ViewHolder holder,
				final int index) {
			// Views are looked up again on every bind and stored in the holder.
			final ProductViewHolder viewHolder = (ProductViewHolder) holder;

			viewHolder.userImage = (ImageView) view
					.findViewById(R.id.user_image);
			viewHolder.vipImage = (ImageView) view.findViewById(R.id.vip_image);
			viewHolder.productImage = (ImageView) view
					.findViewById(R.id.product_image);
			viewHolder.locationText = (TextView) view
					.findViewById(R.id.location_text);
			viewHolder.priceText = (TextView) view.findViewById(R.id.price_text);
			viewHolder.commentText = (TextView) view
					.findViewById(R.id.comment_text);

			final Product product = list.get(index);
			ControllerFactory
					.self()
					.getResource()
					.displayUserImage(viewHolder.userImage,
							product.getPublisher().getHead());
			ControllerFactory
					.self()
					.getResource()
					.displayProductImage(viewHolder.productImage,
							product.getMainPhoto());

			// 是否为VIP
			viewHolder.vipImage.setVisibility(product.getPublisher().isVip() ? View.VISIBLE
					: View.INVISIBLE);

			// 坐标
			LikedProductActivity.this.getActivity()
					.getIntent().getBooleanExtra("showLocation", false);
			// With no known device location, only the district is shown. Otherwise the
			// Utils.getDistance result is formatted to one decimal, so district "A" with 3.456
			// gives "A 3.5km".
			Location location = Const.Application.getLocation();
			com.galletra.model.Location p = product.getLocation();
			if (location == null) {
				viewHolder.locationText.setText(p.getDistrict());
			} else {
				double distance = Utils
						.getDistance(location.getLatitude(),
								location.getLongitude(), p.getLatitude(),
								p.getLongitude());
				viewHolder.locationText.setText(p.getDistrict() + " "
						+ String.format("%.1f", distance) + "km");
			}

			// 价格
			viewHolder.priceText.setText("￥" + product.getPrice());

			// 带样式输出描述
			StringUtils.setStyledText(LikedProductActivity.this.getActivity(),
					viewHolder.commentText,
					product.getContent());

			// 点击用户图标
			viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The list is read again at click time, so the publisher is whatever sits at
					// this index in the adapter's current list, and it is passed as a Bundle under
					// "user".
					Intent intent = new Intent(context, UserActivity.class);
					intent.putExtra("user", list.get(index).getPublisher()
							.toBundle());
					LikedProductActivity.this.startActivity(intent);
					LikedProductActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			// 点击整个框体
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					// Passes the product id under "id", the same extra name this screen reads for
					// its own request.
					long productId = list.get(index).getId();
					intent.putExtra("id", productId);
					LikedProductActivity.this.startActivity(intent);
					LikedProductActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
	}

	/**
	 * Plain holder whose six view fields are assigned in holderRestore on every bind.
	 */
	class ProductViewHolder extends ViewHolder {
		public ImageView userImage;
		public ImageView vipImage;
		public ImageView productImage;
		public TextView locationText;
		public TextView priceText;
		public TextView commentText;
	}
}
