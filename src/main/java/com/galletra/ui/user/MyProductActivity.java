/*
 * Shows the signed-in user's own products in a list and lets them act on each one through a menu.
 * showProductList asks the product controller for the list and, in its listener, replaces the
 * adapter data and toggles the notice layout. A tap opens a menu built from a copy of the static
 * item list, trimmed by the product's state, and the chosen key leads to sharing, preview, an
 * action request, or a detail fetch that opens the publish screen with request code 0. online,
 * offline and remove send action codes 1, 2 and 3 and reload the list on success, as does a
 * RESULT_OK return from the publish screen. GoodsItemAdapter fills one OrderViewHolder per row.
 */
package com.galletra.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galletra.ui.product.ExposureAndTransmitActivity;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.product.PublishActivity;
import com.galletra.ui.product.SharePlatformsActivity;
import com.galletra.util.Const;
import com.galletra.util.ListUtil;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;
import com.galletra.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class MyProductActivity extends DefaultActionBarActivity {

	/**
	 * Keys for the operation menu; the dialog hands the selected key back to onSelect, which
	 * switches on these values, so each key must stay distinct.
	 */
	private final static int OperShare = 1;
	private final static int OperOffline = 2;
	private final static int OperOnline = 3;
	private final static int OperPreview = 4;
	private final static int OperEdit = 5;
	private final static int OperDelete = 6;
	private final static int OperViewCount = 7;
	

	

	/**
	 * Static master list of menu entries in display order, shared by every instance;
	 * showOperationMenu clones it before removing entries so this list keeps all of them.
	 */
	private static List<Pair<Integer, String>> mMenuItems = new ArrayList<Pair<Integer,String>>();
	
	static {
		mMenuItems .add(Pair.create(OperShare, "分享"));
		mMenuItems .add(Pair.create(OperOffline, "下架"));
		mMenuItems .add(Pair.create(OperOnline, "上架"));
		mMenuItems .add(Pair.create(OperPreview, "预览"));
		mMenuItems .add(Pair.create(OperEdit, "编辑"));
		mMenuItems .add(Pair.create(OperDelete, "删除"));
		
	}
	

	
	private ListView listView = null;
	private GoodsItemAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter starts with an empty list and is filled when the first product list arrives;
		// each row gets its own OrderViewHolder through the creator.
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
	protected void onActivityResult(int requestCode, int code, Intent data) {
		// Request code 0 is the one both getStatus and edit use to open PublishActivity; only a
		// RESULT_OK return reloads the list, and any other result leaves it as it is.
		switch (requestCode) {
		case 0:
			switch (code) {
			case RESULT_OK: {
				// 从编辑界面返回
				showProductList();
			}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		// The list view is looked up inside contentLayout, which holds the view inflated by
		// getContentWidget.
		listView = (ListView) contentLayout.findViewById(R.id.my_goods_listview);
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The click position is used directly as an index into the adapter's list, which
				// holds only while the list view has no header views.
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
		return inflater.inflate(R.layout.my_goods, null);
	}
	
	
	private void showProductList() 
	{
		// The handler stops the loading indicator first; on success it always replaces the adapter
		// data, so a reload that returns nothing clears the old rows, and on failure the old rows
		// stay while the notice is hidden.
		EventListener listener = createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) 
			{
				stopLoading();
				StatusListEventArgs eventArgs =(StatusListEventArgs)args;
				if (eventArgs.isSuccess()) 
				{
					// An empty result shows the notice layout. The adapter is emptied as well.
					if(eventArgs.getStatus().isEmpty())
					{
						mAdapter.setList(eventArgs.getStatus());
						mAdapter.notifyDataSetChanged();
						findViewById(R.id.my_goods_noticelayout).setVisibility(View.VISIBLE);
					}
					else
					{	
						mAdapter.setList(eventArgs.getStatus());
						mAdapter.notifyDataSetChanged();
						findViewById(R.id.my_goods_noticelayout).setVisibility(View.INVISIBLE);
					}

				}
				else {
					ToastUtil.show("获取订单列表失败");
					findViewById(R.id.my_goods_noticelayout).setVisibility(View.INVISIBLE);
				}
			}
		});

		// Requests the product list with the argument 3 and the current user's id; the result
		// comes back through the listener above, which ends the loading state started next.
		ControllerFactory.self()
				.getProduct()
				.listMyProduct(3, Const.Application.getMyself().getId(),
						listener);
		startLoading("正在加载");
	}

	private void showOperationMenu(final Status status) {

		// A fresh copy per tap, because the removals below would otherwise change the shared
		// static list for every later menu.
		List<Pair<Integer, String>> items = ListUtil.clone(mMenuItems);
		
		final Product product = status.getProduct();

		// State 1 drops only the online entry, leaving share, offline, preview, edit and delete;
		// state 2 drops share, offline and preview, and also online when stock is 0 or less, so an
		// off-shelf product with no stock offers only edit and delete. Any other state returns
		// without showing a menu.
		switch (product.getState()) {
		case 1: { 						// 在售
			removeItemByKey(items, OperOnline);
			break;
		}
		case 2: {						// 下架
			removeItemByKey(items, OperShare);
			removeItemByKey(items, OperOffline);
			removeItemByKey(items, OperPreview);
			removeItemByKey(items, OperViewCount);
			if(product.getStock() <= 0)								//库存为空
			{
				removeItemByKey(items, OperOnline);				// 不让上架
			}
			break;
		}
		default: {
			return;
		}
		}
		
		new ListDialog(this).setTitle("操作").setItemsByKeyText(items)
				.setListener(new ListDialog.OnSelectListener() {
					@Override
					public void onSelect(int key, String text) {
						switch (key) {
						case OperShare:
							share(product);
							break;
						case OperOffline:
							offline(product.getId());
							break;
						case OperOnline:
							online(product.getId());
							break;
						case OperPreview:
							preview(product);
							break;
						case OperEdit:
							// Editing first fetches the full status by the feed id, not the
							// product id, so the publish screen gets the feed's content.
							getStatus(status.getFeed().getId());
							break;
						case OperDelete:
							remove(product.getId());
							break;
						case OperViewCount:
							viewCount(product);
							break;	
						}
					}
				}).show();
	}

	/**
	 * Removes only the first entry whose key matches and leaves the list unchanged when none does;
	 * breaking right after the removal also keeps the for-each loop from going on over a list it
	 * has just changed, which would throw ConcurrentModificationException.
	 */
	private void removeItemByKey(List<Pair<Integer, String>> items, int key) {
		for (Pair<Integer, String> item : items) {
			if (item.first == key) {
				items.remove(item);
				break;
			}
		}
	}
	
	
	/**
	 * The product travels as a bundle under the "product" key, with the same slide-in animation
	 * used for preview.
	 */
	private void share(Product product) {

		Intent intent = new Intent(this, SharePlatformsActivity.class);
		intent.putExtra("product", product.toBundle());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void online(long productId) {

		EventListener uiListener = createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();

				StatusEventArgs evt = (StatusEventArgs) args;
				if (evt.isSuccess()) {
					showProductList();
				} else {
					ToastUtil.show("上架失败");
				}
			}
		});
		// Action code 1 puts the product back on sale; on success the whole list is reloaded
		// instead of one row being patched, so state, stock and counts all come from the server.
		ControllerFactory.self().getProduct()
				.action(productId, 1, uiListener);

		startLoading("正在加载");
	}

	private void offline(long productId) {

		EventListener uiListener = createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();

				StatusEventArgs evt = (StatusEventArgs) args;
				if (evt.isSuccess()) {
					showProductList();
				} else {
					ToastUtil.show("下架失败");
				}
			}
		});
		
		// Action code 2 takes the product off sale, with the same reload-on-success handling as
		// online.
		ControllerFactory.self().getProduct()
				.action(productId, 2, uiListener);

		startLoading("正在加载");
	}
	
	private void preview(Product product) {

		Intent intent = new Intent(this, ProductDetailActivity.class);
		// Only the id is passed, so the detail screen loads the product data on its own.
		intent.putExtra("id", product.getId());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Sets the given content on the product before bundling it, so the publish screen gets the
	 * text along with the product fields; the result returns under request code 0.
	 */
	private void edit(Product product, String contentString) {

		Intent intent = new Intent(this, PublishActivity.class);
		product.setContent(contentString);
		intent.putExtra("product", product.toBundle());
		startActivityForResult(intent, 0);
	}
	
	private void viewCount(Product product) {

		// The statistics screen gets the whole product bundle under the same "product" key as
		// sharing.
		Intent intent = new Intent(this, ExposureAndTransmitActivity.class);
		intent.putExtra("product", product.toBundle());
		startActivity(intent);
	}
	
	/**
	 * Asks for confirmation first: only the positive button sends action code 3, and the negative
	 * button just closes the dialog without a request.
	 */
	private void remove(final long productId) {
		new AlertDialog.Builder(this)
		.setTitle("真的要删除么？")
		.setMessage("删除宝贝后，宝贝会做下架处理，并且目前无法恢复。但已经分享出去的链接不会消失，仅无法购买。")
		.setPositiveButton("真的删除",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EventListener listener = createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) 
							{
								stopLoading();
								StatusEventArgs eventArgs =(StatusEventArgs)args;
								if (eventArgs.isSuccess()) 
								{
									// The list is reloaded before the success toast, so the
									// deleted product disappears from the rows.
									showProductList();
									ToastUtil.show("删除成功");
								}
								else {
									ToastUtil.show("删除失败");
								}
							}
						});

						ControllerFactory.self().getProduct().action(productId,  3, listener);
						startLoading("正在删除");
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
		
	}
	
	/**
	 * Loading starts before the detail request; on success the feed's content is copied into the
	 * product before it is bundled, and PublishActivity is opened with request code 0 so that
	 * onActivityResult reloads the list after a successful edit.
	 */
	private void getStatus(long id) {
		
		
		startLoading("正在加载");
		EventListener uiListener = new EventListener() 
		{
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				StatusDetailEventArgs evt = (StatusDetailEventArgs) args;
				if (evt.isSuccess()) 
				{
					final Status status = evt.getStatus();
					
					Intent intent = new Intent(getActivity(), PublishActivity.class);
					final Product product = status.getProduct();
					product.setContent(status.getFeed().getContent());
					intent.putExtra("product", product.toBundle());
					
					MyProductActivity.this.startActivityForResult(intent, 0);
				} 
				else 
				{
					ToastUtil.show("获取商品详细信息失败");
				}
				
			}
		};

		ControllerFactory.self().getStatus().detail(id, uiListener);
	}

	class GoodsItemAdapter extends ListBaseAdapter<Status> 
	{
		public GoodsItemAdapter(Context context, ArrayList<Status> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder, int position) {
			OrderViewHolder viewholder = (OrderViewHolder) holder;
			viewholder.goodsImageView = (ImageView) view.findViewById(R.id.product_image);
			viewholder.goodsDescTextView = (TextView) view.findViewById(R.id.content_text);
			viewholder.priceText = (TextView)view.findViewById(R.id.price_text);
			viewholder.inventoryTextView = (TextView)view.findViewById(R.id.goods_item_status_text23);
			viewholder.salesVolumeTextView  = (TextView)view.findViewById(R.id.goods_item_status_text21);
			viewholder.transmitAmountTextView  = (TextView)view.findViewById(R.id.goods_item_status_text22);
			viewholder.browerAmountTextView = (TextView)view.findViewById(R.id.goods_item_status_text12);
			viewholder.timeTextView = (TextView)view.findViewById(R.id.goods_item_status_text13);
			viewholder.statusTextView = (TextView)view.findViewById(R.id.goods_item_status_text11);
			
			Product product = list.get(position).getProduct();
			
			double price = product.getPrice();
			// A price of -1.0 is shown as "-"; any other price ends up as the currency sign
			// followed by the value, which is set again further down.
			if(price == -1.0)
			{
				viewholder.priceText.setText("-");
			}
			else
			{
				viewholder.priceText.setText(String.valueOf(price) + "元");
			}
			
			viewholder.goodsDescTextView.setText(product.getContent());
			viewholder.browerAmountTextView.setText("曝光量：" + product.getViewCount());
			viewholder.salesVolumeTextView.setText("销量：" + product.getSalesVolume());
			viewholder.inventoryTextView.setText("库存：" + product.getStock());
			viewholder.transmitAmountTextView.setText("转发量：" + product.getForwardCount());
			long creatTime = product.getTime();
			viewholder.timeTextView.setText(TimeUtil.shortTimeSwicth(creatTime));
			if(price != -1.0)
			{
				viewholder.priceText.setText("￥" + product.getPrice());
			}
			// States other than 1 and 2 leave the status text empty.
			String productSatus = "";
			switch(product.getState())
			{
			case 1:
				productSatus = "已上架";
				break;
			case 2:
				productSatus = "已下架";
				break;
			}
			viewholder.statusTextView.setText(productSatus);
			

			// Only strings that UrlUtil treats as URLs get the "-listview" suffix before loading;
			// any other value is passed to the image loader unchanged.
			String url = product.getMainPhoto();
			String listViewUrl = url;
			if (UrlUtil.isUrlString(url)) {
				listViewUrl = url + "-listview";
			}
			ControllerFactory.self().getResource()
					.displayProductImage(viewholder.goodsImageView, listViewUrl);

		}

		@Override
		protected int getItemResID() {
			return R.layout.goods_item;
		}

	}
	
	/**
	 * Holds the row views that holderRestore looks up and fills for each position.
	 */
	class OrderViewHolder extends ViewHolder
	{
		public ImageView goodsImageView = null;
		public TextView goodsDescTextView = null;
		public TextView priceText = null;
		public View statusLayout1 = null;
		public View statusLayout2 = null;
		public TextView inventoryTextView= null;
		public TextView salesVolumeTextView = null;
		public TextView transmitAmountTextView = null;
		public TextView browerAmountTextView = null;
		public TextView timeTextView = null;
		public TextView statusTextView = null;
	}


}
