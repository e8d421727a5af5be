/*
 * Shows a list of categories below a search-bar header, each row with a category icon, a name and
 * up to three product thumbnails. The adapter starts from CategoryParser's category list.
 * onRefresh fetches a recommended category list through the product controller, swaps it into the
 * adapter on success and then stops fetching. Tapping the search bar opens SearchProductActivity,
 * tapping a row opens FindActivity with the category key, and tapping a thumbnail opens
 * ProductDetailActivity with that product's id.
 */
package com.galletra.ui.fragment;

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
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.product.FindActivity;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.product.SearchProductActivity;
import com.galletra.util.CategoryParser;
import com.galletra.util.Utils;

import java.util.ArrayList;

/**
 * 二级页面
 */
public class MainFindFragment extends TabChildFragment {

	protected ListView rootView = null;
	protected CategoryAdapter mAdapter = null;
	protected View searchLayout = null;
	
	/**
	 * Set only after a successful fetch, so a failed fetch leaves it false and the next onRefresh
	 * tries again.
	 */
	private boolean isSuccessFetched = false;
	/**
	 * Icons indexed by first-level category key minus one, so key 1 maps to index 0 and keys must
	 * run from 1 to 17.
	 */
	private int[] imgRes = {
			R.drawable.main_find_fragment_digit,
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
			R.drawable.main_find_fragment_other
	};
	
	public static MainFindFragment newInstance() {
		MainFindFragment fragment = new MainFindFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list itself is the fragment's root view; no layout is inflated for it.
		rootView = new ListView(this.getActivity()); 
		findViews();
		initViews();
		setListeners();
		return rootView;
	}

	private void findViews() {
	}

	private void initViews() {
		rootView.setDividerHeight(0);
		mAdapter = new CategoryAdapter(this.getActivity(), CategoryParser.instance().getCategorieList(), new ViewHolderCreator() {
			@Override
			public ViewHolder createViewHolder() {
				return new CategoryHolder();
			}
		});
		
		//search bar
		LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchLayout = mInflater.inflate(R.layout.main_find_search_layout, null); 
		
		// The header is added before setAdapter, which older Android versions require for ListView
		// header views.
		rootView.addHeaderView(searchLayout);
		
		rootView.setAdapter(mAdapter);
		rootView.setBackgroundColor(Color.WHITE);
	}

	private void setListeners() {
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSearch();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		
		if (!isSuccessFetched) {

			// Shown only if the indicator is not already up, so repeated refreshes during a fetch
			// keep a single indicator.
			MainFindFragment.this.startLoading("正在获取");
			ControllerFactory.self().getProduct()
					.listRecommend(new EventListener() {

						@Override
						public void onEvent(EventId id, EventArgs args) {
							// Stopped on every reply, success or failure, before the result is
							// checked.
							MainFindFragment.this.stopLoading();

							CategoryListEventArgs param = (CategoryListEventArgs) args;

							if (param.isSuccess()) {
								isSuccessFetched = true;
								// Replaces the adapter's list reference directly, and the notify
								// makes the list view rebuild its rows from the fetched
								// categories.
								mAdapter.list = param.getCategoryList();
								mAdapter.notifyDataSetChanged();
							}
						}
					});
		}
		
	}
	
	private void toSearch() {
		Intent intent = new Intent(getActivity(), SearchProductActivity.class);
		this.startActivity(intent);
		// Opens the search screen with no transition animation.
		getActivity().overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}

	/**
	 * Plain holder for one row's views, filled by holderRestore each time a row is bound.
	 */
	public class CategoryHolder extends ViewHolder {
		public ImageView categoryImage;
		public ImageView productImage1;
		public ImageView productImage2;
		public ImageView productImage3;
		public TextView categoryText;
		public View categoryLayout;
	}

	public class CategoryAdapter extends ListBaseAdapter<Category> {

		public CategoryAdapter(Context context, ArrayList<Category> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected int getItemResID() {
			return R.layout.main_find_fragment_item;
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder,
				final int index) {

			// Views are looked up again on every bind, so the holder always points at this row's
			// current child views.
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
			
			
			Category category = list.get(index);
			int screenWidth = Utils.getScreenWidth(context);
			int margin = Utils.dip2px(context, 10);
			// Three square thumbnails share the screen width less a 10dp margin on each side; for
			// example, a 1080px screen where 10dp is 30px gives (1080 - 60) / 3 = 340px for each
			// side.
			int width = (screenWidth - margin * 2) / 3;
			viewHolder.productImage1.getLayoutParams().width = width;
			viewHolder.productImage1.getLayoutParams().height = width;
			viewHolder.productImage2.getLayoutParams().width = width;
			viewHolder.productImage2.getLayoutParams().height = width;
			viewHolder.productImage3.getLayoutParams().width = width;
			viewHolder.productImage3.getLayoutParams().height = width;
			
			ArrayList<Product> productList = category.getProductList();
			// Sizes of 2 or more fill the later images. A size of 1 fills only the
			// first image.
			if (!productList.isEmpty()) {
				ControllerFactory.self()
				.getResource()
				.displayProductImage(
						viewHolder.productImage1,
						productList
								.get(0)
								.getMainPhoto());
				// With more than three products, only the first three are shown.
				if (productList.size() >= 3) {
					ControllerFactory.self()
							.getResource()
							.displayProductImage(
									viewHolder.productImage2,
									productList
											.get(1)
											.getMainPhoto());
					ControllerFactory.self()
							.getResource()
							.displayProductImage(
									viewHolder.productImage3,
									productList
											.get(2)
											.getMainPhoto());
				} else if (productList.size() == 2) {
					ControllerFactory.self()
					.getResource()
					.displayProductImage(
							viewHolder.productImage2,
							productList
									.get(1)
									.getMainPhoto());
				}
			}
			
			// The row's name and icon come from the first-level category for this category's key,
			// not from the category object itself.
			Category categoryNew = CategoryParser.instance().getFirstCategory(category.getKey());
			viewHolder.categoryText.setText(categoryNew.getValue());
			// The key must parse as an integer from 1 to 17. A non-numeric key throws
			// NumberFormatException, and a key outside that range goes past the icon array.
			int key = Integer.valueOf(categoryNew.getKey());
			viewHolder.categoryImage.setBackgroundResource(imgRes[key - 1]);
			
			
			
			viewHolder.categoryLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							FindActivity.class);
					// The row click passes the first-level key, not the row category's own key.
					intent.putExtra("key", categoryNew.getKey());
					MainFindFragment.this.startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			viewHolder.productImage1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is read again at click time, so the size check uses whatever list
					// the adapter holds then, for example after onRefresh has replaced it.
					if (((Category)list.get(index)).getProductList().size() >= 1) {
						toProductDetail(((Category)list.get(index)).getProductList().get(0).getId());
					}
				}
			});
			
			viewHolder.productImage2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((Category)list.get(index)).getProductList().size() >= 2) {
						toProductDetail(((Category)list.get(index)).getProductList().get(1).getId());
					}					
				}
			});
			
			viewHolder.productImage3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((Category)list.get(index)).getProductList().size() >= 3) {
						toProductDetail(((Category)list.get(index)).getProductList().get(2).getId());
					}					
				}
			});			
		}
		
		/**
		 * Opens the detail screen with the product id under the "id" extra and the push-left
		 * transition.
		 */
		private void toProductDetail(long id) {
			Intent intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("id", id);
			MainFindFragment.this.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
