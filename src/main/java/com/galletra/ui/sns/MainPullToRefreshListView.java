/*
 * Shows a main-page list of statuses with pull-to-refresh, where the left mode (All, Original,
 * Friend) picks which data set is shown and the right mode (List, Fall) picks how each row is
 * drawn. The constructor asks the subclass for the starting modes, builds the list and its
 * adapter, then installs the pull-down and last-item listeners. Both listeners and the public
 * getDatas() lead into getDatas(cursor, force), which turns the modes and the page index into
 * request filters and calls the status controller; its callback replaces or extends the adapter
 * list that belongs to the current left mode. The adapter keeps one list per left mode plus a
 * deduplicated list that is read only in List mode, and onMenuClick swaps modes from a popup
 * dialog.
 */
package com.galletra.ui.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Feed;
import com.galletra.model.Location;
import com.galletra.model.Status;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.widget.ListFootView;
import com.galletra.ui.widget.MainMenuDialog;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面下拉刷新列表的公共部分，左菜单选择数据范围，右菜单选择显示方式
 */
public abstract class MainPullToRefreshListView {
	/**
	 * The first three constants are left-menu scopes and Map, Fall and List are right-menu display
	 * styles; their integer codes 0 to 5 follow declaration order.
	 */
	public enum Mode {
		All,     //全部
		Original,//原创
		Friend,  //朋友圈
		Map,     //地图
		Fall,    //瀑布流
		List;    //列表
		/**
		 * Turns a stored integer back into a Mode; any value outside 0 to 5 falls back to All, so
		 * getMode(9) returns All.
		 */
		public static Mode getMode(int value) {
			Mode mode = All;
			switch (value) {
			case 0:
				mode = All;
				break;
			case 1:
				mode = Original;
				break;
			case 2:
				mode = Friend;
				break;
			case 3:
				mode = Map;
				break;
			case 4:
				mode = Fall;
				break;
			case 5:
				mode = List;
				break;
			default:
				break;
			}
			return mode;
		}
		/**
		 * Inverse of getMode, so getInt(getMode(n)) equals n for every n from 0 to 5.
		 */
		public static int getInt(Mode mode) {
			int result = 0;
			switch (mode) {
			case All:
				result = 0;
				break;
			case Original:
				result = 1;
				break;
			case Friend:
				result = 2;
				break;
			case Map:
				result = 3;
				break;
			case Fall:
				result = 4;
				break;
			case List:
				result = 5;
				break;
			default:
				break;
			}
			return result;
		}
		/**
		 * Every constant has a case here, so the 0 default is not returned for a non-null mode.
		 */
		public static int getImgRes(Mode mode) {
			int res = 0;
			switch (mode) {
			case All:
				res = R.drawable.selector_main_menu_all_button;
				break;
			case Original:
				res = R.drawable.selector_main_menu_original_button;
				break;
			case Friend:
				res = R.drawable.selector_main_menu_friend_button;
				break;
			case Map:
				res = R.drawable.selector_main_menu_map_button;
				break;
			case Fall:
				res = R.drawable.selector_main_menu_fall_button;
				break;
			case List:
				res = R.drawable.selector_main_menu_list_button;
				break;
			default:
				break;
			}
			return res;
		}
	}
	/**
	 * The inherited list holds All data, and originalList and friendList hold the other two
	 * scopes; every read and write picks one of them from the outer leftMode and rightMode.
	 */
	class StatusAdapter extends ListBaseAdapter<Status> {

		public ArrayList<Status> originalList = null;
		public ArrayList<Status> friendList = null;
		/**
		 * Rebuilt from the current scope's list after every change, without type-3 statuses and
		 * without repeated product ids; read only when rightMode is List.
		 */
		public ArrayList<Status> uniqueList = null;  //去重序列
		public StatusAdapter(Context context, ArrayList<Status> list, ViewHolderCreator viewHolderCreator, ArrayList<Status> originalList,ArrayList<Status> friendList) {
			super(context, list, viewHolderCreator);
			this.originalList = originalList;
			this.friendList = friendList;
			// uniqueList must exist before setUniqueList clears it; setUniqueList reads the outer
			// leftMode, which initMode has already set before initViews builds this adapter.
			uniqueList = new ArrayList<Status>();
			setUniqueList();
		}
		@Override
		public void setList(ArrayList<Status> list) {
			switch (leftMode) {
			case All:
				this.list = list;
				break;
			case Original:
				originalList = list;
				break;
			case Friend:
				friendList = list;
				break;
			default:
				break;
			}
			setUniqueList();
		}
		@Override
		public void listAppend(ArrayList<Status> list) {
			switch (leftMode) {
			case All:
				this.list.addAll(list);
				break;
			case Original:
				originalList.addAll(list);
				break;
			case Friend:
				friendList.addAll(list);
				break;
			default:
				break;
			}
			setUniqueList();
		}
	
		//去掉重复集合内元素
		public void setUniqueList(){
			ArrayList<Status> tmpList;
			switch (leftMode) {
			case All:
				tmpList = new ArrayList<Status>(list);
				break;
			case Original:
				tmpList = new ArrayList<Status>(originalList);
				break;
			case Friend:
				tmpList = new ArrayList<Status>(friendList);
				break;
			default:
				tmpList = new ArrayList<Status>();
				break;
			}
			//去掉类型为3的动态
			for (int i = 0; i < tmpList.size();) {
				if (tmpList.get(i).getType() == 3) {
					tmpList.remove(i);
				}else {
					i++;
				}
			}
			//去掉重复的元素
			uniqueList.clear();
			// Each status is appended and then compared with all earlier entries, and on a product
			// id match the new tail is removed; with ids [7, 8, 7], the third add gives [7, 8, 7],
			// j=0 matches, and the result is [7, 8], keeping the first occurrence.
			for (int i = 0;i < tmpList.size(); i++) {
				uniqueList.add(tmpList.get(i));
				for (int j = 0; j < uniqueList.size()-1; j++) {
					if (tmpList.get(i).getProduct().getId() == uniqueList.get(j).getProduct().getId()) {
						uniqueList.remove(uniqueList.size()-1);
					}
				}
			}
		}
		/*
		 * 模式1， 列表显示模式,去除掉重复商品
		 * 模式2，瀑布流
		 */
		@Override
		public int getCount(){
			// List mode counts uniqueList whatever the left scope is; any other right mode counts
			// the left scope's own list, so Map with Original still returns originalList.size().
			int count = 0;
			if (rightMode == Mode.List) {
				count = uniqueList.size();
			}else if (leftMode == Mode.Original) {
				count = originalList.size();
			}else if (leftMode == Mode.Friend) {
				count = friendList.size();
			}else if (leftMode == Mode.All) {
				count = list.size();
			}
			return count;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call builds a new row and ignores convertView, so rows are never reused.
			if (rightMode == Mode.List) { 
				ViewHolder holder = viewHolderCreator.createViewHolder();
				convertView = mInflater.inflate(getItemResID(), null);
				holderRestore(convertView, holder, position);
			}else if (rightMode == Mode.Fall) {
				if (leftMode == Mode.Original) {
					StatusItemView baseStatusView = new StatusItemView(context, originalList.get(position), null, null);
					convertView = baseStatusView.getView();
				}else if (leftMode == Mode.All) {
					int type = list.get(position).getType();
					ViewHolder holder = viewHolderCreator.createViewHolder();
					// Types 1 and 3 are drawn by StatusItemView; any other type, such as 2,
					// inflates lvitem_feed and is filled by holderRestore.
					if (type == 1 || type == 3) {
						StatusItemView baseStatusView = new StatusItemView(context, list.get(position), null, null);
						convertView = baseStatusView.getView();
					}else {
						convertView = mInflater.inflate(getItemResID(), null);
						holderRestore(convertView, holder, position);
					}
				}else if (leftMode == Mode.Friend) {
					int type = friendList.get(position).getType();
					ViewHolder holder = viewHolderCreator.createViewHolder();
					if (type == 1 || type == 3) {
						StatusItemView baseStatusView = new StatusItemView(context, friendList.get(position), null, null);
						convertView = baseStatusView.getView();
					}else {
						convertView = mInflater.inflate(getItemResID(), null);
						holderRestore(convertView, holder, position);
					}
				}			
				//自适应最后一个分割线消失
				if (position == getCount() - 1) {
					convertView.findViewById(R.id.divider_drawable).setVisibility(View.GONE);
				}	
			}	
			return convertView;
		}
		@Override
		protected void holderRestore(View view,ViewHolder holder, final int index) {
			final Status status;
			// Picks the status with the same precedence as getCount, so index stays within the
			// list that was counted.
			if (rightMode == Mode.List) {
				status = uniqueList.get(index);
			}else if (leftMode == Mode.Original) {
				status = originalList.get(index);
			}else if (leftMode == Mode.All) {
				status = list.get(index);
			}else if (leftMode == Mode.Friend) {
				status = friendList.get(index);
			}else {
				// An empty Status is used when no scope matches.
				status = new Status();
			}
			final StatusViewHolder viewHolder = (StatusViewHolder) holder;
			if (rightMode == Mode.List) {
				viewHolder.userHeadImage = (UserHeadImageView)view.findViewById(R.id.user_head);
				viewHolder.productImage = (ImageView)view.findViewById(R.id.product_image);
				viewHolder.commentText = (TextView)view.findViewById(R.id.comment_text);
				viewHolder.priceText = (TextView)view.findViewById(R.id.price_text);
				viewHolder.locationText = (TextView)view.findViewById(R.id.location_text);
				//类型1为发布，类型2为转发
				if (status.getType() == 1) {
					StringUtils.setStyledText(mContext, viewHolder.commentText, status.getFeed().getContent());
					viewHolder.userHeadImage.setUser(status.getFeed().getPublisher());
				}else if(status.getType() == 2) {
					StringUtils.setStyledText(mContext, viewHolder.commentText, status.getFeed().getOriginalFeed().getContent());
					viewHolder.userHeadImage.setUser(status.getFeed().getOriginalFeed().getPublisher());
				}
				ControllerFactory.self().getResource().displayProductImage(viewHolder.productImage, status.getProduct().getMainPhoto());
				// A price of 1,000,000 or more hides the label rather than showing it.
				if (status.getProduct().getPrice() < 1000000) {	
					viewHolder.priceText.setText("￥"+ status.getProduct().getPrice());
				}else {
					viewHolder.priceText.setVisibility(View.INVISIBLE);
				}
				Location location1 = Const.Application.getLocation();
				Location location2 = status.getProduct().getLocation();
				// Distance is shown only when the own location is known and the product has a
				// nonzero latitude and longitude, so a distance of 2.345 shows as "2.3km";
				// otherwise the product's district is shown.
				if (location1 != null && location2.getLatitude() != 0 && location2.getLongitude() != 0) {
					double distance = Utils.getDistance(location1.getLatitude(), location1.getLongitude(), location2.getLatitude(), location2.getLongitude());
					viewHolder.locationText.setText(String.format("%.1f", distance)+"km");							
				}else {
					viewHolder.locationText.setText(location2.getDistrict());
				}
				// Opens the product detail screen with the status as a bundle; the slide animation
				// is applied only when the context is an Activity.
				view.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProductDetailActivity.class);
						intent.putExtra("status", status.toBundle());
						mContext.startActivity(intent);
						if (mContext instanceof Activity) {
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}							
					}
				});
			}else if (rightMode == Mode.Fall) {
				view.setBackgroundColor(Color.WHITE);
				Feed feed = status.getFeed();
				viewHolder.userHeadImage = (UserHeadImageView)view.findViewById(R.id.user_head);
				viewHolder.imageContainer = (RelativeLayout)view.findViewById(R.id.status_base_item_image_container);
				viewHolder.nameText = (TextView)view.findViewById(R.id.status_header_username);
				viewHolder.timeText = (TextView)view.findViewById(R.id.status_header_timetext);
				viewHolder.commentText = (TextView)view.findViewById(R.id.content_text);
				viewHolder.operateContainer = (RelativeLayout)view.findViewById(R.id.operate_layout_container);	
				viewHolder.relationText = (TextView)view.findViewById(R.id.status_header_relationtext);
				viewHolder.userHeadImage.setUser(feed.getPublisher());
				viewHolder.nameText.setText(feed.getPublisher().getName());
				viewHolder.timeText.setText(TimeUtil.shortTimeSwicth(feed.getTime()));
				StringUtils.setStyledText(mContext, viewHolder.commentText, feed.getContent());
				// The operate view and image view are added on each bind; since getView inflates a
				// fresh row every time, these containers start empty.
				FeedOperateView statusOperateView = new FeedOperateView(context, status,null,null,2);//数字2指示这个是瀑布流
				viewHolder.operateContainer.addView(statusOperateView.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				// The user's own posts get the fixed "自己" label, and other posts show the
				// publisher's relation parsed as HTML.
				if (feed.getPublisher().getId() == Const.Application.getMyself().getId()) {
					viewHolder.relationText.setText("自己");
				} else {
					viewHolder.relationText.setText(Html.fromHtml(feed.getPublisher().getRelation().toString()));
				}	
				viewHolder.imageContainer.setVisibility(View.VISIBLE);
				StatusItemView baseStatusView = new StatusItemView(context, status, null, null);
				viewHolder.imageContainer.addView(baseStatusView.getView());
				view.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProductDetailActivity.class);
						intent.putExtra("status", status.toBundle());
						mContext.startActivity(intent);
						if (mContext instanceof Activity) {
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}	
					}
				});
			}					
		}
		@Override
		protected int getItemResID() {
			int resID;
			switch (rightMode) {
			case Fall:
				resID = R.layout.lvitem_feed;
				break;
			case List:
				resID = R.layout.lvitem_product;
				break;
			default:
				resID = R.layout.lvitem_feed;
				break;
			}
			return resID;
		}
	}
	/**
	 * Filled by holderRestore: List mode sets the first five fields, and Fall mode sets
	 * userHeadImage, commentText and the header, image and operate fields.
	 */
	class StatusViewHolder extends ViewHolder {
		public UserHeadImageView userHeadImage;
		public ImageView productImage;
		public TextView commentText;
		public TextView priceText;
		public TextView locationText;
		public RelativeLayout imageContainer;
		public TextView nameText;
		public TextView timeText;
		public RelativeLayout operateContainer;
		public TextView relationText;	
	}
	
	/**
	 * Passed as whichMenu to onMenuClick and getItems to tell the two menus apart.
	 */
	public static final int rightMenu = 1;//右菜单ID
	public static final int leftMenu = 2; //左菜单ID
	protected Mode leftMode;        //所有，原创，朋友关系圈
	protected Mode rightMode;  //列表，瀑布流，地图
	protected PullToRefreshListView rootView = null;
	protected Context mContext = null;
	protected ListView listView = null;
	protected ListFootView listFootView = null;
	protected RelativeLayout footContainer = null;
	protected StatusAdapter mAdapter = null;
	/**
	 * Set when a load-more request starts and cleared in its callback, so overlapping load-more
	 * requests are not sent.
	 */
	protected boolean isFootRefreshing = false;
	/**
	 * Page index from the caller; values 1 and 2 change the filters in getDatas.
	 */
	protected int index;
	
	/**
	 * initMode runs first because the adapter built in initViews reads leftMode; index is assigned
	 * last, so it is still 0 while these calls run.
	 */
	public MainPullToRefreshListView(Context context, int index){
		this.mContext = context;
		initMode();
		rootView = new PullToRefreshListView(mContext);
		rootView.setTimeString(getTimeString());
		initViews();
		setListeners();
	    this.index = index;
	}
	
	protected void initViews() {
		// All three scope lists start empty.
		mAdapter = new StatusAdapter(mContext, new ArrayList<Status>(), new ViewHolderCreator() {		
					
					@Override
					public ViewHolder createViewHolder() {
						return new StatusViewHolder();
					}
				}, new ArrayList<Status>(), new ArrayList<Status>());
		
		listView = rootView.getRefreshableView();	
		footContainer = new RelativeLayout(mContext);
		// The footer container is added once here; the ListFootView inside it is attached only
		// when the first load-more starts.
		listView.addFooterView(footContainer);
		
		// Pulling works only from the top; loading at the bottom comes from the last-item listener
		// instead.
		rootView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// Additional tweaks required for the ListView
		listView.setDividerHeight(0);
		
		listView.setAdapter(mAdapter);
		
		listFootView = new ListFootView(mContext);
	}
	protected void setListeners() {
		rootView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stores the refresh time under "refreshTime" before a forced reload from cursor
				// 0.
				SharedPreferences sPreferences = mContext.getSharedPreferences("refreshTime", Context.MODE_PRIVATE);
				sPreferences.edit().putLong("refreshTime", System.currentTimeMillis()).commit();
			    getDatas(0, true);
			}});
		
		rootView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Loads more only when no load-more is pending and the current scope holds at
				// least 15 items, treating fewer as the last page; the cursor is the number
				// already loaded, so 30 items request from cursor 30.
				if (!isFootRefreshing) {
					int cursor = 0;
					if (leftMode == Mode.All) {
						if (mAdapter.list.size() < 15) {
							return;
						}else {
							cursor = mAdapter.list.size();
						}
					}else if (leftMode == Mode.Original) {
						if (mAdapter.originalList.size() < 15) {
							return;
						}else {
							cursor = mAdapter.originalList.size();
						}
					}else if(leftMode == Mode.Friend){
						if (mAdapter.friendList.size() < 15) {
							return;
						}else {
							cursor = mAdapter.friendList.size();
						}
					}
					isFootRefreshing = true;
					// The first load-more attaches the footer view, and later ones switch it back
					// to Loading.
					if (footContainer.getChildCount() == 0) {
						footContainer.addView(listFootView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					} else {
						listFootView.setMode(ListFootView.Mode.Loading);
					}					
				    getDatas(cursor, false);
				}			
			}
		});
	}
	/**左菜单
	 * @return 模式All, Original, Friend
	 */
	public Mode getLeftMode() {
		return leftMode;
	}
	/**设置左菜单
	 * @param leftMode All,Original,Friend
	 */
	public void setLeftMode(Mode leftMode) {
		this.leftMode = leftMode;
	}
	/**右菜单
	 * @return 模式Map, Fall, List
	 */
	public Mode getRightMode() {
		return rightMode;
	}
	/**设置右菜单
	 * @param rightMode Map, Fall, List
	 */
	public void setRightMode(Mode rightMode) {
		this.rightMode = rightMode;
	}
	/**获取实例
	 * @return PullToRefreshListView
	 */
	public PullToRefreshListView getView() {
		return rootView;
	}	
	/**菜单点击处理
	 * @param whichMenu Left Menu or Right Menu
	 * @param rootView
	 * @param menuImage
	 * @param top
	 * @param hMargin
	 */
	public void onMenuClick(final int whichMenu, View rootView, final ImageView menuImage, final int top, final int hMargin) {
		// A new right mode changes only how rows are drawn, while a new left mode also refreshes;
		// either way the adapter is notified, the list jumps to the top, the clicked item is
		// darkened and the popup closes 100 ms later.
		final MainMenuDialog dialog = new MainMenuDialog(mContext, new MainMenuDialog.OnItemClickListener() {		
			@Override
			public void onItemClick(View view, Mode newMode, final PopupWindow dialog) {
				if (whichMenu == MainPullToRefreshListView.rightMenu) {
					if (rightMode != newMode) {
						rightMode = newMode;
						menuImage.setImageResource(Mode.getImgRes(rightMode));		
					}
				}else {
					if (leftMode != newMode) {
					   leftMode = newMode;
					   menuImage.setImageResource(Mode.getImgRes(leftMode));
					   MainPullToRefreshListView.this.refresh();
				    }
				}
				mAdapter.notifyDataSetChanged();
				listView.setSelection(0);
				view.setBackgroundColor(Color.rgb(25, 26, 30));
				// 点击之后稍微暂停一下效果好
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}}, 100);							
			}		
		}, whichMenu == MainPullToRefreshListView.rightMenu ? rightMode: leftMode, getItems(whichMenu),whichMenu);
		// The left menu is anchored at the top left and the right menu at the top right, both
		// offset by hMargin and top.
		if (whichMenu == MainPullToRefreshListView.leftMenu) {
		    dialog.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, hMargin, top);
		}else {
			dialog.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP, hMargin, top);
		}
		
	}
	//初始化模式实现
	protected abstract void initMode();
	protected abstract String getTimeString();
	protected abstract List<MainMenuDialog.MenuItem> getItems(int whichMenu);
	//初始调用	
	public void getDatas() {
		// Reposts itself on the application handler until the header has been measured (nonzero
		// size), then shows the refreshing state and loads the first page without force.
		Const.Application.getHandler().post(new Runnable(){

			@Override
			public void run() {
				if (rootView.getPubHeaderSize() != 0) {
					rootView.setRefreshing();
					getDatas(0, false);
				}else {
					Const.Application.getHandler().post(this);
				}
			}});
		
	}	
	//公共的实现
	protected void getDatas(int cursor, boolean force){
		int filterTrans = 0;
		int filterText = 0;
		int filterRelation = -1;
		double[]orderLocation = null;
		if (leftMode == Mode.Original) {
			filterTrans  = 1;
			filterText = 1;
		}
		if (rightMode == Mode.List) {
			filterText = 1;
		}
		if(index == 1){
		  if (leftMode == Mode.Friend) {
			  filterRelation = 1;
		  }else{
			  filterRelation = 0;
		  }
		}
		if(index == 2){
			if(Const.Application.getLocation() != null){
			    orderLocation = new double[]{Const.Application.getLocation().getLatitude(),Const.Application.getLocation().getLongitude()};
			}
			filterRelation = -1;
			filterText = 1;
			filterTrans = 1;
			}
		getDatas(filterTrans, filterText, filterRelation, orderLocation, cursor, force);
	}
	//分类实现
	protected void getDatas(int filterTrans, int filterText, int filterRelation, double[] orderLocation, final int cursor, boolean force) {
		// The left mode is captured so that a response arriving after the left menu changed is
		// dropped.
		final Mode requestMode = leftMode;
		ControllerFactory.self().getStatus().list(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				// The refresh indicator is stopped on every response, whether it succeeded or
				// failed.
				rootView.onRefreshComplete();
				StatusListEventArgs eventArgs = (StatusListEventArgs)args;
				if (eventArgs.isSuccess()) {
					if(eventArgs.getStatus().isEmpty()) {

					}
					if (requestMode != leftMode) {
						// 左菜单已切换，丢弃旧模式的数据
					} else if (cursor == 0) {
						mAdapter.setList(eventArgs.getStatus());
					}else {
						if (eventArgs.getStatus().size() == 0) {
							ToastUtil.show("没有更多");
						}else {
							mAdapter.listAppend(eventArgs.getStatus());
						}			
					}
					// The adapter is notified only when the list was replaced or new items
					// arrived.
					if (cursor == 0 || !eventArgs.getStatus().isEmpty()) {
						mAdapter.notifyDataSetChanged();		
					}					
					// The footer is reset only after load-more calls, on success or failure, so
					// the next last-item event can load again.
					if (cursor != 0) {				
						isFootRefreshing = false;
						listFootView.setMode(ListFootView.Mode.None);		
					}				
				}else {
					ToastUtil.show("获取商品列表失败");
					if (cursor != 0) {				
						isFootRefreshing = false;
						listFootView.setMode(ListFootView.Mode.None);		
					}			
				}				
			}			
		},filterTrans, filterText,filterRelation,orderLocation, cursor, force);			
	}	
	protected void refresh() {
		// Puts the list into the refreshing state with scrolling; onMenuClick calls this after the
		// left mode changes.
		rootView.setState(PullToRefreshBase.State.REFRESHING, true);		
	}	
	public void gotoFirst() {
		// Jumps to the first row without scrolling through the rows in between.
		listView.setSelection(0);
	}
}
