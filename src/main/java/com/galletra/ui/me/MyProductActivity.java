/*
 * Lists the signed-in user's products in a ListView and lets the owner act on each one through a
 * pop-up menu. showProductList asks the product controller for the user's items, and its callback
 * swaps them into GoodsItemAdapter. Every successful online, offline or delete action calls
 * showProductList again, so the list always comes back from the server. Tapping a row builds a
 * menu from the static mMenuItems table, trimmed by the product's state and stock, and routes the
 * chosen key to share, preview, online, offline, remove or the edit flow. The edit flow fetches
 * full detail, opens the publish screen with request code 0, and onActivityResult reloads the list
 * when that screen returns RESULT_OK.
 */
package com.galletra.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusDetailEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.component.ListDialog;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.product.ShareLayout;
import com.galletra.ui.publish.PublishActivity;
import com.galletra.util.Const;
import com.galletra.util.ListUtil;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;
import com.galletra.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * My goods listing;
 */
public class MyProductActivity extends DefaultActionBarActivity {
	/**
	 * Menu keys. ListDialog hands the selected key back to the switch in showOperationMenu, so
	 * each value must stay distinct.
	 */
	private static final int OperShare = 1;
	private static final int OperOffline = 2;
	private static final int OperOnline = 3;
	private static final int OperPreview = 4;
	private static final int OperEdit = 5;
	private static final int OperDelete = 6;
	/**
	 * Master menu in display order. showOperationMenu clones it before removing entries, so this
	 * shared static list itself is not modified by the shown code.
	 */
	private static List<Pair<Integer, String>> mMenuItems = new ArrayList<Pair<Integer, String>>();
	static {
		mMenuItems.add(Pair.create(OperShare, "分享"));
		mMenuItems.add(Pair.create(OperOffline, "下架"));
		mMenuItems.add(Pair.create(OperOnline, "上架"));
		mMenuItems.add(Pair.create(OperPreview, "预览"));
		mMenuItems.add(Pair.create(OperEdit, "编辑"));
		mMenuItems.add(Pair.create(OperDelete, "删除"));
	}

	/**
	 * Row view cache for GoodsItemAdapter; holderRestore looks up the image and text fields by id
	 * and then writes the product's values into them.
	 */
	class OrderViewHolder extends ViewHolder {
		public ImageView goodsImageView = null;
		public TextView goodsDescTextView = null;
		public TextView priceText = null;

		public View statusLayout1 = null;
		public View statusLayout2 = null;
		public TextView inventoryTextView = null;
		public TextView salesVolumeTextView = null;
		public TextView transmitAmountTextView = null;
		public TextView browerAmountTextView = null;
		public TextView timeTextView = null;
		public TextView statusTextView = null;
	}

	private ListView listView = null;
	private GoodsItemAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter starts with an empty list and is built before super.onCreate runs. initViews
		// attaches it to the list view, and showProductList replaces its contents when results
		// arrive.
		mAdapter = new GoodsItemAdapter(this, new ArrayList<Status>(),
				new ViewHolderCreator() {
					@Override
					public ViewHolder createViewHolder() {
						return new OrderViewHolder();
					}
				});
		super.onCreate(savedInstanceState);
		showProductList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the edit flow started in getStatus. Only RESULT_OK from it triggers a
		// reload; any other result leaves the list as it is.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				showProductList();
				break;
			}
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) contentLayout
				.findViewById(R.id.my_goods_listview);
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's current list, so a tap maps straight to the
				// Status bound to that row.
				showOperationMenu(mAdapter.list.get(position));
			}
		});
	}

	@Override
	protected String getActionTitle() {
		return "我的宝贝";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_my_product, null);
	}

	private void showProductList() {
		// The request is issued first and startLoading follows. The callback calls stopLoading
		// before it reads the result, on both success and failure.
		ControllerFactory.self().getProduct()
				.listMyProduct(3,
						Const.Application.getMyself().getId(),
						createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) {
								stopLoading();
								// The cast relies on the product controller delivering a
								// StatusListEventArgs for this request.
								StatusListEventArgs eventArgs = (StatusListEventArgs) args;
								if (eventArgs.isSuccess()) {
									// An empty result clears the adapter's items and shows the
									// notice layout.
									if (eventArgs.getStatus().isEmpty()) {
										mAdapter.setList(eventArgs.getStatus());
										mAdapter.notifyDataSetChanged();
										findViewById(R.id.my_goods_noticelayout)
												.setVisibility(View.VISIBLE);
									} else {
										mAdapter.setList(eventArgs.getStatus());
										mAdapter.notifyDataSetChanged();
										findViewById(
												R.id.my_goods_noticelayout)
												.setVisibility(View.INVISIBLE);
									}
								} else {
									// On failure the adapter keeps whatever rows it already had;
									// only the notice layout is hidden.
									ToastUtil.show("获取订单列表失败");
									findViewById(R.id.my_goods_noticelayout)
											.setVisibility(View.INVISIBLE);
								}
							}
						}));
		startLoading("正在加载");
	}

	private void showOperationMenu(final Status status) {
		// Works on a copy so removals affect only this dialog. An online product (state 1) offers
		// share, offline, preview, edit and delete. An offline product with stock 3 offers online,
		// edit and delete. An offline product with stock 0 offers only edit and delete.
		List<Pair<Integer, String>> items = ListUtil.clone(mMenuItems);
		final Product product = status.getProduct();
		// State 1 is online, state 2 is offline.
		switch (product.getState()) {
		case 1:
			removeItemByKey(items, OperOnline);
			break;
		case 2:
			removeItemByKey(items, OperShare);
			removeItemByKey(items, OperOffline);
			removeItemByKey(items, OperPreview);
			if (product.getStock() <= 0) {
				removeItemByKey(items, OperOnline);
			}
			break;
		// Any other state shows no menu at all.
		default:
			return;
		}
		new ListDialog(this).setTitle("操作").setItemsByKeyText(items)
				.setListener(new ListDialog.OnSelectListener() {
					@Override
					public void onSelect(int key, String text) {
						switch (key) {
						case OperShare:
							share(product);
							break;
						case OperOnline:
							online(product.getId());
							break;
						case OperOffline:
							offline(product.getId());
							break;
						case OperPreview:
							preview(product);
							break;
						case OperEdit:
							// Editing needs the full status record, so it goes through getStatus
							// with the feed id rather than the product id.
							getStatus(status.getFeed().getId());
							break;
						case OperDelete:
							remove(product.getId());
							break;
						}
					}
				}).show();
	}

	/**
	 * Removes only the first entry with the given key. Breaking right after remove stops the
	 * for-each loop from continuing over the changed list. A missing key leaves the list
	 * unchanged. pair.first is unboxed for the == comparison.
	 */
	private void removeItemByKey(List<Pair<Integer, String>> value, int key) {
		for (Pair<Integer, String> pair : value) {
			if (pair.first == key) {
				value.remove(pair);
				break;
			}
		}
	}

	private void share(Product product) {
		// The share popup is anchored to the first child of the activity's content frame and shown
		// bottom-centered.
		View view = ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		new ShareLayout(getActivity(), product).showAtLocation(view,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void online(long id) {
		// Action code 1 puts the product online. On success the whole list is fetched again rather
		// than patched locally.
		ControllerFactory.self().getProduct()
				.action(id, 1,
						createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) {
								stopLoading();
								StatusEventArgs statusArgs = (StatusEventArgs) args;
								if (statusArgs.isSuccess()) {
									showProductList();
								} else {
									ToastUtil.show("上架失败");
								}
							}
						}));
		startLoading("正在加载");
	}

	private void offline(long id) {
		// Action code 2 takes the product offline, with the same reload on success as online.
		ControllerFactory.self().getProduct()
				.action(id, 2,
						createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) {
								stopLoading();
								StatusEventArgs statusArgs = (StatusEventArgs) args;
								if (statusArgs.isSuccess()) {
									showProductList();
								} else {
									ToastUtil.show("下架失败");
								}
							}
						}));
		startLoading("正在加载");
	}

	private void preview(Product product) {
		Intent intent = new Intent(this, ProductDetailActivity.class);
		// ProductDetailActivity receives the product id under the "id" extra.
		intent.putExtra("id", product.getId());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void remove(final long id) {
		// Deletion asks for confirmation first. Only the positive button sends action code 3, and
		// it dismisses the dialog before the request goes out.
		new AlertDialog.Builder(this).setTitle("真的要删除么？")
				.setMessage("删除宝贝后，宝贝会做下架处理，并且目前无法恢复。但已经分享出去的链接不会消失，仅无法购买。")
				.setPositiveButton("真的删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ControllerFactory
								.self()
								.getProduct()
								.action(id,
										3,
										createUIEventListener(new EventListener() {
											@Override
											public void onEvent(EventId id,
													EventArgs args) {
												stopLoading();
												StatusEventArgs statusArgs = (StatusEventArgs) args;
												if (statusArgs.isSuccess()) {
													showProductList();
													// The reload is started first and the success toast
													// is shown right after; the toast does not wait for
													// the new list.
													ToastUtil.show("删除成功");
												} else {
													ToastUtil.show("删除失败");
												}
											}
										}));
						startLoading("正在删除");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void getStatus(final long id) {
		// Unlike the other requests here, the loading indicator starts before the detail request,
		// and the listener is passed directly without createUIEventListener.
		startLoading("正在加载");
		ControllerFactory.self().getStatus()
				.detail(id, new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						stopLoading();
						StatusDetailEventArgs statusDetailEventArgs = (StatusDetailEventArgs) args;
						if (statusDetailEventArgs.isSuccess()) {
							Status status = statusDetailEventArgs.getStatus();
							Intent intent = new Intent(getActivity(),
									PublishActivity.class);
							Product product = status.getProduct();
							// The feed's text is copied into the product before bundling, so the
							// publish screen gets the text together with the product fields.
							product.setContent(status.getFeed().getContent());
							intent.putExtra("product",
									product.toBundle());
							// Request code 0 routes the return to onActivityResult, which reloads
							// the list on RESULT_OK.
							startActivityForResult(intent, 0);
						} else {
							ToastUtil.show("获取商品详细信息失败");
						}
					}
				});
	}

	/**
	 * Binds each Status row's product into the lvitem_my_product layout. The list field comes from
	 * ListBaseAdapter, and holderRestore receives the row view, its holder and the row index.
	 */
	class GoodsItemAdapter extends ListBaseAdapter<Status> {
		public GoodsItemAdapter(Context context, ArrayList<Status> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder, int index) {
			OrderViewHolder viewHolder = (OrderViewHolder) holder;
			viewHolder.goodsImageView = (ImageView) view
					.findViewById(R.id.product_image);
			viewHolder.goodsDescTextView = (TextView) view
					.findViewById(R.id.content_text);
			viewHolder.priceText = (TextView) view
					.findViewById(R.id.price_text);
			viewHolder.inventoryTextView = (TextView) view
					.findViewById(R.id.goods_item_status_text23);
			viewHolder.salesVolumeTextView = (TextView) view
					.findViewById(R.id.goods_item_status_text21);
			viewHolder.transmitAmountTextView = (TextView) view
					.findViewById(R.id.goods_item_status_text22);
			viewHolder.browerAmountTextView = (TextView) view
					.findViewById(R.id.goods_item_status_text12);
			viewHolder.timeTextView = (TextView) view
					.findViewById(R.id.goods_item_status_text13);
			viewHolder.statusTextView = (TextView) view
					.findViewById(R.id.goods_item_status_text11);
			// Each call looks up every view by id again and then binds the product at index.
			Product product = ((Status) list.get(index)).getProduct();
			// Price.
			double price = product.getPrice();
			// A price of -1.0 is shown as "-". Any other price, for example 12.5, first becomes
			// "12.5" followed by the yuan suffix.
			if (price == -1.0) {
				viewHolder.priceText.setText("-");
			} else {
				viewHolder.priceText.setText(new StringBuilder(String
						.valueOf(String.valueOf(price))).append("元").toString());
			}
			// Description.
			viewHolder.goodsDescTextView.setText(product.getContent());
			// BrowserAmount.
			viewHolder.browerAmountTextView.setText("曝光量："
					+ product.getViewCount());
			// SalesVolume.
			viewHolder.salesVolumeTextView.setText("销量："
					+ product.getSalesVolume());
			// Inventory.
			viewHolder.inventoryTextView.setText("库存：" + product.getStock());
			// TransmitAmount.
			viewHolder.transmitAmountTextView.setText("转发量："
					+ product.getForwardCount());
			// Time.
			long time = product.getTime();
			viewHolder.timeTextView.setText(TimeUtil.shortTimeSwicth(time));
			// For any price other than -1.0 the text is set again, this time with the currency
			// sign in front. For example, 12.5 ends as "￥12.5", and that is what the row displays.
			if (price != -1.0) {
				viewHolder.priceText.setText("￥" + product.getPrice());
			}
			String status = "";
			// States other than 1 and 2 leave the status label empty.
			switch (product.getState()) {
			case 1:
				status = "已上架";
				break;
			case 2:
				status = "已下架";
				break;
			}
			viewHolder.statusTextView.setText(status);
			// Image.
			String imageUrl = product.getMainPhoto();
			String url = imageUrl;
			// Only strings UrlUtil accepts as URLs get "-listview" appended, so a URL ending in
			// a.jpg ends in a.jpg-listview. Other values pass through unchanged.
			if (UrlUtil.isUrlString(url)) {
				imageUrl = imageUrl + "-listview";
			}
			ControllerFactory.self().getResource()
					.displayProductImage(viewHolder.goodsImageView, imageUrl);
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_my_product;
		}
	}

}
