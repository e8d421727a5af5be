/*
 * Shows a scrollable list of product statuses that gets filled in one of two ways. A host activity
 * that implements GetDataAction is handed the adapter once the view is built, or a caller uses
 * refreshData or searchProduct to query the product controller. onCreateView must run first,
 * because it creates the list view and the adapter that every load writes into. A successful
 * result replaces the adapter's whole list and redraws it, and each row opens the detail screen
 * when tapped.
 */
package com.galletra.ui.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.galletra.ui.base.BaseFragment;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class ProductListFragment extends BaseFragment {

	/**
	 * The list is stored under the "categoryList" key and read back in onCreateView. A fragment
	 * placed from a layout has no arguments, so its categoryList stays null.
	 */
	public static ProductListFragment newInstance(ArrayList<Integer> categoryList) {
		ProductListFragment fragment = new ProductListFragment();
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("categoryList", categoryList);
		fragment.setArguments(bundle);
		return fragment;
	}

	public interface GetDataAction {
		public void getData(ProductAdapter adapter, ArrayList<Integer> categoryList);
	}

	protected ArrayList<Integer> categoryList = null;

	private GetDataAction getDataAction = null;

	protected ListView rootView = null;

	protected ProductAdapter mAdapter = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host does not implement GetDataAction, the cast fails and getDataAction stays
		// null. The view then starts empty until refreshData or searchProduct is called.
		try {
			getDataAction = (GetDataAction) activity;
		} catch (ClassCastException e) {
			// the host activity does not supply the data itself
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			categoryList = getArguments().getIntegerArrayList("categoryList");
		}
		rootView = new ListView(getActivity());
		// initViews has to come before the getData call so that the host receives a non-null
		// adapter.
		initViews();
		setListeners();
		if (getDataAction != null)
			getDataAction.getData(mAdapter, categoryList);
		return rootView;
	}

	protected void initViews() {
		mAdapter = new ProductAdapter(getActivity(), new ArrayList<Status>(),
				new ViewHolderCreator() {
					@Override
					public ViewHolder createViewHolder() {
						return new ProductViewHolder();
					}
				});
		rootView.setDividerHeight(0);
		rootView.setAdapter(mAdapter);
		rootView.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Empty here; it is protected so a subclass can attach list listeners after initViews has
	 * built the adapter.
	 */
	protected void setListeners() {

	}

	public void refreshData(ArrayList<Integer> categoryList, boolean isOrderByTime,
			boolean isOrderByPrice, double[] orderByDistance, boolean isOrderByRelation) {
		// Unlike searchProduct, this shows no loading indicator, and the result goes straight to
		// onHttpResult.
		ControllerFactory.self().getProduct().listByCategory(categoryList, isOrderByTime,
				isOrderByPrice, orderByDistance, isOrderByRelation, new EventListener() {

					@Override
					public void onEvent(EventId id, EventArgs args) {
						onHttpResult(id, args);
					}
				});
	}

	public void searchProduct(String keywords, boolean isOrderByTime, boolean isOrderByPrice,
			double[] orderByDistance, boolean isOrderByRelation) {
		startLoading("正在加载");
		ControllerFactory.self().getProduct()
				.searchProduct(isOrderByTime, isOrderByPrice, orderByDistance, isOrderByRelation, keywords,
						new EventListener() {

							@Override
							public void onEvent(EventId id, EventArgs args) {
								// The indicator is stopped before the result is handled, so it
								// also closes when the request fails.
								stopLoading();
								onHttpResult(id, args);
							}
						});
	}

	/**
	 * The args are cast to StatusListEventArgs. On failure the current list is kept; on success
	 * the adapter's list is swapped whole rather than appended to.
	 */
	private void onHttpResult(EventId id, EventArgs args) {
		StatusListEventArgs eventArgs = (StatusListEventArgs) args;
		if (eventArgs.isSuccess()) {
			ArrayList<Status> list = eventArgs.getStatus();
			mAdapter.list = list;
			mAdapter.notifyDataSetChanged();
		}
	}

	public class ProductAdapter extends ListBaseAdapter<Status> {

		public ProductAdapter(Context context, ArrayList<Status> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(final View view, ViewHolder holder, final int index) {
			ProductViewHolder viewHolder = (ProductViewHolder) holder;
			viewHolder.userHead = (UserHeadImageView) view.findViewById(R.id.user_head);
			viewHolder.productImage = (ImageView) view.findViewById(R.id.product_image);
			viewHolder.locationText = (TextView) view.findViewById(R.id.location_text);
			viewHolder.priceText = (TextView) view.findViewById(R.id.price_text);
			viewHolder.commentText = (TextView) view.findViewById(R.id.comment_text);

			final Product product = list.get(index).getProduct();
			viewHolder.userHead.setUser(list.get(index).getFeed().getPublisher());
			ControllerFactory.self().getResource()
					.displayProductImage(viewHolder.productImage, product.getMainPhoto());
			// A price under 1000000 is shown with a ￥ prefix. At 1000000 or above, the price view
			// is set to GONE so it takes no space.
			if (product.getPrice() < 1000000) {
				viewHolder.priceText.setVisibility(View.VISIBLE);
				viewHolder.priceText.setText("￥" + product.getPrice());
			} else {
				viewHolder.priceText.setVisibility(View.GONE);
			}
			Location from = Const.Application.getLocation();
			Location to = product.getLocation();
			// A latitude or longitude of exactly 0 counts as no location. The distance view then
			// goes INVISIBLE and keeps its space, unlike the price view.
			if (from != null && to.getLatitude() != 0 && to.getLongitude() != 0) {
				viewHolder.locationText.setVisibility(View.VISIBLE);
				double distance = Utils.getDistance(from.getLatitude(), from.getLongitude(),
						to.getLatitude(), to.getLongitude());
				// Printed with one decimal and a km suffix, so a distance of 3.46 becomes "3.5km".
				viewHolder.locationText.setText(String.format("%.1f", distance) + "km");
			} else {
				viewHolder.locationText.setVisibility(View.INVISIBLE);
			}
			StringUtils.setStyledText(getActivity(), viewHolder.commentText, product.getContent());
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
			return R.layout.lvitem_product;
		}

	}

	/**
	 * Holds a row's five views; holderRestore looks them all up again on every bind.
	 */
	class ProductViewHolder extends ViewHolder {

		public UserHeadImageView userHead;

		public ImageView productImage;

		public TextView locationText;

		public TextView priceText;

		public TextView commentText;

	}
}
