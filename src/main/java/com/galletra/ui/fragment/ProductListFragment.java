/*
 * Shows products in a plain ListView whose rows bind a Status's publisher avatar, product photo,
 * price, distance and short comment. The category list comes in through the newInstance arguments.
 * If the hosting Activity implements GetDataAction, onCreateView hands it the adapter and the
 * categories so the host can start loading. refreshData and searchProduct query the product
 * controller and deliver results to onHttpResult, which swaps in the new list and refreshes.
 * Tapping the avatar opens the publisher's user page, and tapping the row opens product detail.
 */
package com.galletra.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Location;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.user.UserActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.Utils;

import java.util.ArrayList;

/**
 * 产品列表界面
 */
public class ProductListFragment extends BaseFragment {

	/**
	 * Stays null until onCreateView reads the arguments, and stays null if the fragment was
	 * created without them.
	 */
	protected ArrayList<Integer> categoryList = null;

	protected ListView rootView = null;
	protected ProductAdapter mAdapter = null;

	/**
	 * Host callback captured in onAttach and called once per onCreateView.
	 */
	private GetDataAction getDataAction = null;

	/**
	 * The host receives this fragment's adapter together with the category list.
	 */
	public interface GetDataAction {
		void getData(ProductAdapter adapter, ArrayList<Integer> categoryList);
	}

	public static ProductListFragment newInstance(ArrayList<Integer> categoryList) {
		ProductListFragment fragment = new ProductListFragment();
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("categoryList", categoryList);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface makes the cast throw; the catch leaves
			// getDataAction null.
			getDataAction = (GetDataAction) activity;
		} catch (ClassCastException e) {
			// 宿主未实现GetDataAction时不自动加载数据
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before the views are built; without arguments, null is what reaches the host.
		if (getArguments() != null) {
			categoryList = getArguments().getIntegerArrayList("categoryList");
		}
		rootView = new ListView(getActivity());
		initViews();
		setListeners();
		// Runs after initViews, so mAdapter is already non-null when it is handed over.
		if (getDataAction != null) {
			getDataAction.getData(mAdapter, categoryList);
		}
		return rootView;
	}

	protected void initViews() {
		mAdapter = new ProductAdapter(getActivity(), new ArrayList<Status>(), new ViewHolderCreator() {

			@Override
			public ViewHolder createViewHolder() {
				return new ProductViewHolder();
			}
		});
		rootView.setDividerHeight(0);
		rootView.setAdapter(mAdapter);
		// 0xffffffff is opaque white.
		rootView.setBackgroundColor(0xffffffff);
	}

	protected void setListeners() {

	}

	/**
	 * 刷新模块数据
	 *
	 * @param categoryList      分类
	 * @param isOrderByTime     时间
	 * @param isOrderByPrice    价格
	 * @param orderByDistance   距离
	 * @param isOrderByRelation 好友关系
	 */
	public void refreshData(ArrayList<Integer> categoryList, boolean isOrderByTime, boolean isOrderByPrice, double[] orderByDistance, boolean isOrderByRelation) {
		// Unlike searchProduct, no loading indicator is shown here; results still go through
		// onHttpResult.
		ControllerFactory.self().getProduct().listByCategory(categoryList, isOrderByTime, isOrderByPrice, orderByDistance, isOrderByRelation, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				onHttpResult(id, args);
			}
		});
	}

	/**
	 * 搜索商品
	 *
	 * @param keywords          搜索关键字
	 * @param isOrderByTime     时间
	 * @param isOrderByPrice    价格
	 * @param orderByDistance   距离
	 * @param isOrderByRelation 好友关系
	 */
	public void searchProduct(String keywords, boolean isOrderByTime, boolean isOrderByPrice, double[] orderByDistance, boolean isOrderByRelation) {
		// The indicator is stopped in the callback before the result is handled, whether or not
		// the request succeeded.
		startLoading("正在加载");
		ControllerFactory.self().getProduct().searchProduct(isOrderByTime, isOrderByPrice, orderByDistance, isOrderByRelation, keywords, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				onHttpResult(id, args);
			}
		});
	}

	private void onHttpResult(EventId id, EventArgs args) {
		// On failure the list already on screen stays as it is.
		StatusListEventArgs eventArgs = (StatusListEventArgs) args;
		if (eventArgs.isSuccess()) {
			ArrayList<Status> list = eventArgs.getStatus();
			// The list from the event replaces the adapter's reference directly.
			mAdapter.list = list;
			mAdapter.notifyDataSetChanged();
		}
	}

	public class ProductAdapter extends ListBaseAdapter<Status> {

		public ProductAdapter(Context context, ArrayList<Status> list, ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder, final int index) {
			// The cast holds because this adapter's creator always builds a ProductViewHolder.
			ProductViewHolder viewHolder = (ProductViewHolder) holder;
			viewHolder.userImage = (ImageView) view.findViewById(R.id.user_image);
			viewHolder.vipImage = (ImageView) view.findViewById(R.id.vip_image);
			viewHolder.productImage = (ImageView) view.findViewById(R.id.product_image);
			viewHolder.locationText = (TextView) view.findViewById(R.id.location_text);
			viewHolder.priceText = (TextView) view.findViewById(R.id.price_text);
			viewHolder.commentText = (TextView) view.findViewById(R.id.comment_text);

			// The product is fetched once and reused; the publisher comes from the feed instead.
			Product product = list.get(index).getProduct();
			// 用户头像
			ControllerFactory.self().getResource().displayUserImage(viewHolder.userImage, list.get(index).getFeed().getPublisher().getHead());
			viewHolder.vipImage.setVisibility(list.get(index).getFeed().getPublisher().isVip() ? View.VISIBLE : View.INVISIBLE);

			// 商品首图
			ControllerFactory.self().getResource().displayProductImage(viewHolder.productImage, product.getMainPhoto());

			// 商品价格
			if (product.getPrice() < 1000000) {
				viewHolder.priceText.setVisibility(View.VISIBLE);
				viewHolder.priceText.setText("\uffe5" + product.getPrice());
			} else {
				viewHolder.priceText.setVisibility(View.GONE);
			}

			// 商品位置
			Location loction1 = Const.Application.getLocation();
			Location loction2 = product.getLocation();
			if (loction1 != null && loction2.getLatitude() != 0.0 && loction2.getLongitude() != 0.0) {
				viewHolder.locationText.setVisibility(View.VISIBLE);
				double distance = Utils.getDistance(loction1.getLatitude(), loction1.getLongitude(), loction2.getLatitude(), loction2.getLongitude());
				viewHolder.locationText.setText(new StringBuilder().append(String.format("%.1f", distance)).append("km").toString());
			} else {
				// INVISIBLE keeps the slot's space when the distance is unknown.
				viewHolder.locationText.setVisibility(View.INVISIBLE);
			}

			// 产品简评
			StringUtils.setStyledText(getActivity(), viewHolder.commentText, product.getContent());

			// Listeners are replaced on every bind; the final index makes the click read the item
			// at that position in the adapter's list.
			viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserActivity.class);
					intent.putExtra("user", list.get(index).getFeed().getPublisher().toBundle());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			// A tap anywhere on the row opens product detail, with the product id under "id".
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProductDetailActivity.class);
					intent.putExtra("id", list.get(index).getProduct().getId());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}

		@Override
		protected int getItemResID() {
			return R.layout.product_item;
		}
	}

	/**
	 * References to one product row's views, filled on each bind.
	 */
	class ProductViewHolder extends ViewHolder {
		public ImageView userImage;
		public ImageView vipImage;
		public ImageView productImage;
		public TextView locationText;
		public TextView priceText;
		public TextView commentText;// 简评
	}

}
