/*
 * Builds a category browsing screen: a white ListView whose header is a search bar and whose rows
 * each show a category icon, its name and up to three product photos. Rows start from
 * CategoryParser's local category list and are replaced by the list from listRecommend once
 * onRefresh succeeds. Taps on the header, a category row or a photo open the search, category or
 * product detail screens.
 */
package com.galletra.ui.product;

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
import com.galletra.controller.event.CategoryListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Category;
import com.galletra.model.Product;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.base.TabChildFragment;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.util.CategoryParser;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class MainFindFragment extends TabChildFragment {

	protected ListView rootView = null;
	protected CategoryAdapter mAdapter = null;
	protected View searchLayout = null;

	/**
	 * Set only on a successful fetch, so after a failure the next onRefresh tries again, while a
	 * success stops all later fetches for this fragment instance.
	 */
	private boolean isSuccessFetched = false;

	public static MainFindFragment newInstance() {
		return new MainFindFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initViews creates searchLayout, and setListeners then attaches its click
		// handler.
		rootView = new ListView(getActivity());
		findViews();
		initViews();
		setListeners();
		return rootView;
	}

	private void findViews() {
	}

	private void initViews() {
		rootView.setDividerHeight(0);
		mAdapter = new CategoryAdapter(getActivity(), CategoryParser.instance()
				.getCategorieList(), new ViewHolderCreator() {
			@Override
			public ViewHolder createViewHolder() {
				return new CategoryHolder();
			}
		});
		searchLayout = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_main_find, null);
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		rootView.addHeaderView(searchLayout);
		rootView.setAdapter(mAdapter);
		rootView.setBackgroundColor(Color.WHITE);
	}

	private void setListeners() {
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toSearch();
			}
		});
	}

	@Override
	public void onRefresh() {
		if (!isSuccessFetched) {
			startLoading("正在获取");
			ControllerFactory.self().getProduct()
					.listRecommend(new EventListener() {
						@Override
						public void onEvent(EventId id, EventArgs args) {
							stopLoading();
							CategoryListEventArgs eventArgs = (CategoryListEventArgs) args;
							if (eventArgs.isSuccess()) {
								isSuccessFetched = true;
								// The adapter's list is replaced rather than appended to, so the
								// fetched categories fully take the place of the local ones.
								mAdapter.list = eventArgs.getCategoryList();
								mAdapter.notifyDataSetChanged();
							}
						}
					});
		}
	}
	
	private void toSearch() {
		Intent intent = new Intent(getActivity(), SearchProductActivity.class);
		startActivity(intent);
		// no_anim on both sides makes the search screen appear without the slide used for the
		// other screens.
		getActivity().overridePendingTransition(R.anim.no_anim,
				R.anim.no_anim);
	}

	/**
	 * Icons for the first-level categories, looked up by key - 1, so key "1" maps to the first
	 * drawable and key "17" to the last; the order must follow the category keys.
	 */
	private int[] imgRes = {R.drawable.main_find_fragment_digit,
			R.drawable.main_find_fragment_baby,
			R.drawable.main_find_fragment_clothes,
			R.drawable.main_find_fragment_house,
			R.drawable.main_find_fragment_cosmetic,
			R.drawable.main_find_fragment_luxury,
			R.drawable.main_find_fragment_pet,
			R.drawable.main_find_fragment_life,
			R.drawable.main_find_fragment_job,
			R.drawable.main_find_fragment_instrument,
			R.drawable.main_find_fragment_furniture,
			R.drawable.main_find_fragment_ticket,
			R.drawable.main_find_fragment_traffic,
			R.drawable.main_find_fragment_shoes,
			R.drawable.main_find_fragment_wine,
			R.drawable.main_find_fragment_collection,
			R.drawable.main_find_fragment_other };

	public class CategoryAdapter extends ListBaseAdapter<Category> {
		public CategoryAdapter(Context context, ArrayList<Category> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		/**
		 * Binds one row: looks up its views on every call, sizes the three photo slots, sets the
		 * photos, label and icon, and installs click handlers for the row and for each photo.
		 */
		@Override
		protected void holderRestore(View view, ViewHolder holder,
				final int index) {
			CategoryHolder viewHolder = (CategoryHolder) holder;
			viewHolder.categoryImage = (ImageView) view
					.findViewById(R.id.category_image);
			viewHolder.productImage1 = (ImageView) view
					.findViewById(R.id.product_image1);
			viewHolder.productImage2 = (ImageView) view
					.findViewById(R.id.product_image2);
			viewHolder.productImage3 = (ImageView) view
					.findViewById(R.id.product_image3);
			viewHolder.categoryText = (TextView) view
					.findViewById(R.id.category_text);
			viewHolder.categoryLayout = view
					.findViewById(R.id.category_layout);

			final Category category = list.get(index);
			int screenWidth = Utils.getScreenWidth(context);
			int margin = Utils.dip2px(context, 10);
			// Three square photos share the screen width minus 10dp on each side; for example,
			// 1080px with 10dp = 20px gives (1080 - 40) / 3 = 346px each.
			int imageWidth = (screenWidth - margin * 2) / 3;

			viewHolder.productImage1.getLayoutParams().width = imageWidth;
			viewHolder.productImage1.getLayoutParams().height = imageWidth;

			viewHolder.productImage2.getLayoutParams().width = imageWidth;
			viewHolder.productImage2.getLayoutParams().height = imageWidth;

			viewHolder.productImage3.getLayoutParams().width = imageWidth;
			viewHolder.productImage3.getLayoutParams().height = imageWidth;

			ArrayList<Product> productList = category.getProductList();
			// Photos are set only for the products present, up to the first three. Slots without
			// a product are cleared so a recycled row shows no earlier photo.
			viewHolder.productImage1.setImageDrawable(null);
			viewHolder.productImage2.setImageDrawable(null);
			viewHolder.productImage3.setImageDrawable(null);
			if (productList.isEmpty() == false) {
				ControllerFactory
						.self()
						.getResource()
						.displayProductImage(viewHolder.productImage1,
								productList.get(0).getMainPhoto());
				if (productList.size() >= 3) {
					ControllerFactory
							.self()
							.getResource()
							.displayProductImage(viewHolder.productImage2,
									productList.get(1).getMainPhoto());
					ControllerFactory
							.self()
							.getResource()
							.displayProductImage(viewHolder.productImage3,
									productList.get(2).getMainPhoto());
				} else if (productList.size() == 2) {
					ControllerFactory
							.self()
							.getResource()
							.displayProductImage(viewHolder.productImage2,
									productList.get(1).getMainPhoto());
				}
			}
			// The label, the icon and the target of a row tap come from the first-level category
			// for this key, not from the row's own category.
			final Category categoryNew = CategoryParser.instance()
					.getFirstCategory(category.getKey());
			viewHolder.categoryText.setText(categoryNew.getValue());
			// The key must parse as an integer from 1 to 17, matching an entry in imgRes; for
			// example, key "3" selects imgRes[2].
			int key = Integer.valueOf(categoryNew.getKey());
			viewHolder.categoryImage.setBackgroundResource(imgRes[key - 1]);
			viewHolder.categoryLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							FindActivity.class);
					intent.putExtra("key", categoryNew.getKey());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			// Each handler rereads list.get(index) at click time and checks the size first, so
			// tapping a slot with no product does nothing, even after the list has been replaced.
			viewHolder.productImage1.setOnClickListener((new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (list.get(index).getProductList().size() >= 1) {
						toProductDetail(list.get(index).getProductList()
								.get(0).getId());
					}
				}
			}));
			viewHolder.productImage2.setOnClickListener((new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (list.get(index).getProductList().size() >= 2) {
						toProductDetail(list.get(index).getProductList()
								.get(1).getId());
					}
				}
			}));
			viewHolder.productImage3.setOnClickListener((new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (list.get(index).getProductList().size() >= 3) {
						toProductDetail(list.get(index).getProductList()
								.get(2).getId());
					}
				}
			}));
		}

		/**
		 * Opens the product detail screen for the given product id, with the same slide-in
		 * animation as the category screen.
		 */
		private void toProductDetail(long id) {
			Intent intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_main_find;
		}
	}

	/**
	 * Holds one row's views; holderRestore fills these fields again on each call.
	 */
	public class CategoryHolder extends ViewHolder {
		public ImageView categoryImage, productImage1, productImage2,
				productImage3;
		public TextView categoryText;
		public View categoryLayout;
	}
}
