/*
 * A pull-to-refresh feed of statuses whose content and row layout depend on two menu modes. The
 * left mode chooses which status list is loaded and shown (all, original or friend); the right
 * mode chooses between full status cards (Fall) and one row per product (List). Pulling down and
 * reaching the last row both end in getDatas(cursor), which turns the modes and the index into
 * filter arguments for the status controller. Its callback replaces or appends to the adapter's
 * list for the current left mode. isFootRefreshing keeps a second page load from starting while
 * one is still in flight.
 */
package com.galletra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.galletra.ui.user.UserActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the starting modes, the header time text and the menu entries; the constructor
 * calls them before the views exist.
 */
public abstract class MainPullToRefreshListView {
	
	protected PullToRefreshListView rootView = null;
	protected Context mContext = null;
	
    protected ListView listView = null;
	protected ListFootView listFootView = null;
	protected RelativeLayout footContainer = null;
	protected StatusAdapter mAdapter = null;
	/**
	 * Set when a paging load starts and cleared in the list callback for any nonzero cursor, on
	 * success and on failure alike.
	 */
	protected boolean isFootRefreshing = false;
	
	/**
	 * leftMode picks which of the adapter's three lists is filled and counted; rightMode picks the
	 * row layout and the binding path in StatusAdapter.
	 */
	protected Mode leftMode;
	protected Mode rightMode;
	
	/**
	 * 0 filters by relation to the user; 1 orders by the device location and forces the text and
	 * trans filters. It is assigned after the listeners are set, before any load can run.
	 */
	protected int index;
	
	/**
	 * Menu identifiers passed to onMenuClick and getItems; any value other than rightMenu is
	 * handled as the left menu.
	 */
	public final static int rightMenu = 1;
	public final static int leftMenu = 2;
	
	/**
	 * holderRestore fills a different subset of these fields for List and for Fall rows.
	 */
	class StatusViewHolder extends ViewHolder {
		public ImageView   userImage;
		public ImageView   productImage;
		public TextView    commentText;
		public TextView    priceText;
		public TextView    locationText;
		public ImageView   vipImage;
		public TextView    nameText;
		public TextView    timeText;
		public TextView    relationText;
		public RelativeLayout operateContainer;
		public RelativeLayout imageContainer;
	}
	
	/**
	 * initMode must run before initViews, because the StatusAdapter constructor calls
	 * setUniqueList, which switches on leftMode, and a switch on a null enum throws
	 * NullPointerException.
	 */
	public MainPullToRefreshListView(Context context, int which) {
		mContext = context;
		initMode();
		
		LayoutInflater   flater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (PullToRefreshListView) flater.inflate(R.layout.pull_to_refresh_listview, null);
		rootView.setTimeString(getTimeString());
		
		initViews();
		setListeners();
		index = which;
	}
	
	protected void initViews() {
		// The adapter gets three separate empty lists; leftMode decides which one receives data
		// and is shown.
		mAdapter = new StatusAdapter(mContext, new ArrayList<Status>(),
				new ViewHolderCreator() {
			@Override
			public ViewHolder createViewHolder() {
				return new StatusViewHolder();
			}
		}, new ArrayList<Status>(), new ArrayList<Status>());
		
		listView = rootView.getRefreshableView();
		// An empty container is added as the list footer up front, so the loading view can be
		// dropped into it later without adding a footer again.
		footContainer = new RelativeLayout(mContext);
		listView.addFooterView(footContainer);
		// Only pull-from-start is enabled; further pages are loaded by the last-item listener
		// instead.
		rootView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setDividerHeight(0);
		listView.setAdapter(mAdapter);
		
		listFootView = new ListFootView(mContext);
	}
	
	protected void setListeners() {
		rootView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The time of each pull is saved under "refreshTime" before the first page (cursor
				// 0) is requested again.
				SharedPreferences pref = mContext.getSharedPreferences("refreshTime", 0);
	        	pref.edit().putLong("refreshTime", System.currentTimeMillis()).commit();
	        	getDatas(0);
			}
			
		});
		
		rootView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
            
            @Override
            public void onLastItemVisible() {
                // A page is requested only when the active list holds at least 15 statuses; the
                // cursor is its current size, so with 30 loaded the request uses cursor 30. For
                // left modes other than these three the cursor stays 0.
                if (!isFootRefreshing) {
                	int cursor = 0;
					if(leftMode == Mode.All ) {
						if(mAdapter.list.size() < 15)
							return ;
						cursor = mAdapter.list.size();
					} else if(leftMode == Mode.Original) {
						if(mAdapter.originalList.size() < 15)
							return ;
						cursor = mAdapter.originalList.size();
					} else if(leftMode == Mode.Friend) {
						if(mAdapter.friendList.size() < 15)
							return ;
						cursor = mAdapter.friendList.size();
					}
                    
                    isFootRefreshing = true;
                    // The first paging load inserts the footer view into the container; later
                    // loads only switch it back to Loading.
                    if(footContainer.getChildCount() == 0)
                		footContainer.addView(listFootView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                	else
                		listFootView.setMode(ListFootView.Mode.Loading);
                	getDatas(cursor);
                }
            }
        });
	}
	
	/**
	 * Must set leftMode and rightMode; it runs before any view or adapter is built.
	 */
	protected abstract void initMode();
	
	protected abstract String getTimeString();

	public Mode getLeftMode() {
		return leftMode;
	}

	public void setLeftMode(Mode leftMode) {
		this.leftMode = leftMode;
	}

	public Mode getRightMode() {
		return rightMode;
	}

	public void setRightMode(Mode rightMode) {
		this.rightMode = rightMode;
	}

	public PullToRefreshListView getView() {
		return rootView;
	}
	
	/**
	 * Shows the menu popup at the top-left or top-right corner, offset by hMargin and top. Picking
	 * an item stores the new mode and its icon. Only a left-mode change starts a refresh, since
	 * the right mode only changes how the loaded data is drawn.
	 */
	public void onMenuClick(final int whichMenu, View rootView, final ImageView menuImage, int top, int hMargin) {
		final MainMenuDialog dialog = new MainMenuDialog(mContext,new MainMenuDialog.OnItemClickListener() {
			@Override
			public void onItemClick(View view, Mode newMode, final PopupWindow dialog) {
				if(whichMenu == rightMenu) {
					if(rightMode != newMode) {
						rightMode = newMode;
						menuImage.setImageResource(Mode.getImgRes(rightMode));
					}
				} else {
					if(leftMode!= newMode) {
						leftMode = newMode;
						menuImage.setImageResource(Mode.getImgRes(leftMode));
						refresh();
					}
				}
					// After any pick the list is redrawn and scrolled to the top, the picked item
					// is tinted, and the popup closes 100 ms later so the tint is visible.
					mAdapter.notifyDataSetChanged();
					listView.setSelection(0);
					view.setBackgroundColor(Color.rgb(25, 26, 30));
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 100);
			}
		}, (whichMenu == rightMenu)?rightMode:leftMode, getItems(whichMenu), whichMenu);
				
		if(whichMenu == leftMenu)
			dialog.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP , hMargin, top);
		else
			dialog.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP , hMargin, top);
	}
	
	protected abstract List<MainMenuDialog.MenuItem> getItems(int whichMenu);

	/**
	 * The runnable posts itself again on every pass until the header reports a nonzero size. If
	 * the view is never laid out, it keeps posting.
	 */
	public void getDatas() {
		// wait until the pull header has been measured before starting the refresh
		Const.Application.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(rootView.getPubHeaderSize() != 0) {
					rootView.setRefreshing();
					getDatas(0);
				}
				else
					Const.Application.getHandler().post(this);
			}
		});
    }

	/**
	 * Defaults are no trans or text filter and relation -1. For example, index 0 with leftMode
	 * Friend and rightMode Fall gives (0, 0, 1, null, cursor). Index 1 overrides the relation with
	 * -1 and sets both filters to 1, whatever the left mode.
	 */
	protected void getDatas(int cursor) {
		int filterTrans = 0;
		int filterText = 0;
		int filterRelation = -1;
		double orderLocation[] = null;

		if (leftMode == Mode.Original) {
			filterTrans = 1;
			filterText = 1;
		}

		// List mode always asks for filterText 1, whatever the left mode.
		if (rightMode == Mode.List) {
			filterText = 1;
		}

		if (index == 0) {
			if (leftMode == Mode.Friend)
				filterRelation = 1;
			else
				filterRelation = 0;
		}
		if (index == 1) {
			// Latitude and longitude are sent only when the application has a location; otherwise
			// orderLocation stays null.
			if (Const.Application.getLocation() != null) {
				orderLocation = new double[2];
				orderLocation[0] = Const.Application.getLocation().getLatitude();
				orderLocation[1] = Const.Application.getLocation().getLongitude();
			}
			filterRelation = -1;
			filterText = 1;
			filterTrans = 1;

		}

		getDatas(filterTrans, filterText, filterRelation, orderLocation,
				cursor);
	}

	/**
	 * The callback first ends the header refresh. Cursor 0 replaces the active list. A nonzero
	 * cursor appends, or shows a toast when the page came back empty. The adapter is notified only
	 * when its data changed.
	 */
	protected void getDatas(int filterTrans, int filterText, int filterRelation, double[] orderLocation, final int cursor) {
		
		ControllerFactory.self().getStatus().list(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				rootView.onRefreshComplete();
				StatusListEventArgs statusListArgs = (StatusListEventArgs)args;
				if(statusListArgs.isSuccess()) {
					statusListArgs.getStatus().isEmpty();
					if(cursor == 0)
						mAdapter.setList(statusListArgs.getStatus());
					else {
						if(statusListArgs.getStatus().size() == 0) {
							ToastUtil.show("没有更多");
						}else {
							mAdapter.listAppend(statusListArgs.getStatus());
						}
					}
					if(cursor == 0 || !statusListArgs.getStatus().isEmpty()) {
						mAdapter.notifyDataSetChanged();
					}
					
					// The footer is reset for any nonzero cursor so the next last-item event can
					// page again.
					if(cursor != 0) {
						isFootRefreshing = false;
						listFootView.setMode(ListFootView.Mode.None);
					}
				}
				else {
					ToastUtil.show("获取商品列表失败");
					// On failure the existing list is left as it was; only the footer state is
					// reset.
					if(cursor != 0) {
						isFootRefreshing = false;
						listFootView.setMode(ListFootView.Mode.None);
					}
				}
			}
		}, filterTrans, filterText, filterRelation, orderLocation, cursor);
	}
	
	/**
	 * Puts the pull-to-refresh view into its refreshing state; used after a left-mode change.
	 */
	protected void refresh() {
		rootView.setState(com.handmark.pulltorefresh.library.PullToRefreshBase.State.REFRESHING, true);
	}
	
	public void gotoFirst() {
		listView.setSelection(0);
	}
	
	
	/**
	 * All, Original and Friend select the data list; Fall and List select the row layout.
	 */
	public enum Mode {
		All,
		Original,
		Friend,
		Map,
		Fall,
		List;
		
		/**
		 * Codes 0 to 5 follow the declaration order, and getInt is the inverse mapping; any other
		 * code falls back to All.
		 */
		public static Mode getMode(int i) {
			switch (i) {
			case 0: return Mode.All;
			case 1:	return Mode.Original;
			case 2: return Mode.Friend;
			case 3: return Mode.Map;
			case 4:	return Mode.Fall;
			case 5: return Mode.List;
			}
			return Mode.All;
		}
		
		public static int getInt(Mode mode) {
			switch (mode) {
				case All:		return 0;
				case Original: 	return 1;
				case Friend:	return 2;
				case Map: 		return 3;
				case Fall:		return 4;
				case List: 		return 5;
			}
			return 0;
		}
		
		public static int getImgRes(Mode mode) {
			switch (mode) {
			case All:		return R.drawable.selector_main_menu_all_button;
			case Original: 	return R.drawable.selector_main_menu_original_button;
			case Friend:	return R.drawable.selector_main_menu_friend_button;
			case Map: 		return R.drawable.selector_main_menu_map_button;
			case Fall:		return R.drawable.selector_main_menu_fall_button;
			case List: 		return R.drawable.selector_main_menu_list_button;
		}
		return 0;
		}
	}
	
	/**
	 * Extends the base adapter's list (used for All) with originalList, friendList and uniqueList.
	 * uniqueList is rebuilt from the active list after every set or append.
	 */
	class StatusAdapter extends ListBaseAdapter<Status> {
		
		public ArrayList<Status> originalList = null;
		public ArrayList<Status> friendList   = null;
		public ArrayList<Status> uniqueList   = null;
		
		public StatusAdapter(Context context, ArrayList<Status> list,
				ViewHolderCreator viewHolderCreator,ArrayList<Status> originalList, ArrayList<Status> friendList) {
			super(context, list, viewHolderCreator);
			this.originalList = originalList;
			this.friendList = friendList;
			this.uniqueList = new ArrayList<Status>();
			setUniqueList();
		}
		
		@Override
		public void setList(ArrayList<Status> list) {
			// Only the list matching leftMode is replaced; for the other modes the data is not
			// stored, and only uniqueList is rebuilt.
			switch (leftMode) {
				case All:	 this.list = list; 		  break;
				// The incoming list is kept by reference, so later appends grow that same list
				// object.
				case Original:this.originalList = list; break;
				case Friend:  this.friendList   = list; break;
			}
			setUniqueList();
		}

		@Override
		public void listAppend(ArrayList<Status> list) {
			switch (leftMode) {
				case All:	 this.list.addAll(list); 		   break;
				case Original:this.originalList.addAll(list);  break;
				case Friend:  this.friendList.addAll(list);   break;
			}
			setUniqueList();
		}
		
		// builds the list-mode data: drops type 3 statuses and keeps one status per product
		public void setUniqueList() {
			// Works on a copy, so the removals below never change the list the adapter shows.
			ArrayList<Status> tmpList = null;
			switch (leftMode) {
				case All:	 tmpList = new ArrayList<Status>(list); 		  break;
				case Original:tmpList = new ArrayList<Status>(originalList);  break;
				case Friend:  tmpList = new ArrayList<Status>(friendList);    break;
				default: tmpList = new ArrayList<Status>(); break;
			}
			// After a removal, i is stepped back so the element that shifted into slot i is
			// checked too; for types [3, 3, 1], both 3s are removed.
			for (int i = 0; i < tmpList.size(); i++) {
				if(tmpList.get(i).getType() == 3) {
					tmpList.remove(i);
					i--;
				}
			}
			uniqueList.clear();
			// Each status is appended and then compared with every earlier entry; on a matching
			// product id the new entry is removed again. Product ids [7, 8, 7] become [7, 8],
			// keeping the first occurrence.
			for (int i = 0; i < tmpList.size(); i++) {
				uniqueList.add(tmpList.get(i));
				for (int j = 0; j < uniqueList.size() - 1; j++) {
					if (tmpList.get(i).getProduct().getId() == uniqueList
							.get(j).getProduct().getId()) {
						uniqueList.remove(uniqueList.size() - 1);
					}
				}
			}
		}
		
		@Override
		protected int getItemResID() {
			// Fall and any mode other than List use status_base_item; List uses product_item.
			switch (rightMode) {
			case Fall: return R.layout.status_base_item;
			case List: return R.layout.product_item;
			}
			return R.layout.status_base_item;
		}

		@Override
		public int getCount() {
			// List mode counts uniqueList whatever the left mode; otherwise the active left-mode
			// list is counted. This order must match holderRestore, so positions index the same
			// list.
			int n = 0;
			
			if (rightMode == Mode.List) {
				n = uniqueList.size();
			} else if (leftMode == Mode.Original) {
				n = originalList.size();
			} else if (leftMode == Mode.Friend) {
				n = friendList.size();
			} else if (leftMode == Mode.All) {
				n = list.size();
			}
			
			return n;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is never reused; each call inflates or builds a new row and a new
			// holder.
			if (rightMode == Mode.List) {
				ViewHolder viewHolder = viewHolderCreator.createViewHolder();
				convertView = mInflater.inflate(getItemResID(), null);
				holderRestore(convertView, viewHolder, position);
			} 
			else if (rightMode == Mode.Fall) {
				
				// Original rows are always full BaseStatusView cards. In All and Friend mode, only
				// types 1 and 3 get cards; other types are inflated and bound by holderRestore.
				if (leftMode == Mode.Original) {
					
					BaseStatusView baseStatusView = new BaseStatusView(context, originalList.get(position), null,null);
					convertView = baseStatusView.getView();
					
				} else if (leftMode == Mode.All) {
					
					int type = list.get(position).getType();
					ViewHolder viewHolder = viewHolderCreator.createViewHolder();
					if(type == 1 || type == 3)  {
						BaseStatusView baseStatusView = new BaseStatusView(context,list.get(position), null, null);
						convertView = baseStatusView.getView();
					}else {
						convertView = mInflater.inflate(getItemResID(), null);
						holderRestore(convertView, viewHolder, position);
					}
					
					
				} else if (leftMode == Mode.Friend) {
					
					int type = friendList.get(position).getType();
					ViewHolder viewHolder = viewHolderCreator.createViewHolder();

					if (type == 1 || type == 3) {
						BaseStatusView baseStatusView = new BaseStatusView(context, friendList.get(position), null, null);
						convertView = baseStatusView.getView();

					} else {
						convertView = mInflater.inflate(getItemResID(), null);
						holderRestore(convertView, viewHolder, position);
					}
					
					
				}
				// The last row hides its divider, so every Fall row view must contain
				// divider_drawable.
				if(position == getCount() - 1) {
					convertView.findViewById(R.id.divider_drawable).setVisibility(View.GONE);
				}
 			} 

			return convertView;
		}
		
		@Override
		protected void holderRestore(View view, ViewHolder holder, final int index) {
			
			final Status status;
			// Uses the same precedence as getCount, so index refers to the same list; an empty
			// Status is used when no branch matches.
			if (rightMode == Mode.List) {
				status = uniqueList.get(index);
			} else if (leftMode == Mode.Original) {
				status = originalList.get(index);
			} else if (leftMode == Mode.All) {
				status = list.get(index);
			} else if (leftMode == Mode.Friend) {
				status = friendList.get(index);
			} else
				status = new Status();
			
			final StatusViewHolder viewHolder = (StatusViewHolder) holder;
			
			if (rightMode == Mode.List) {
				viewHolder.userImage     = (ImageView) view.findViewById(R.id.user_image);
				viewHolder.productImage  = (ImageView) view.findViewById(R.id.product_image);
				viewHolder.commentText   = (TextView)  view.findViewById(R.id.comment_text);
				viewHolder.priceText     = (TextView)  view.findViewById(R.id.price_text);
				viewHolder.locationText  = (TextView)  view.findViewById(R.id.location_text);
				viewHolder.vipImage      = (ImageView) view.findViewById(R.id.vip_image);
				
				// Type 1 shows the feed's own content and publisher avatar; type 2 shows the
				// content and avatar of the feed's original feed.
				if(status.getType() == 1) {
					StringUtils.setStyledText(mContext, viewHolder.commentText, status.getFeed().getContent());
				
					ControllerFactory.self().getResource().displayUserImage(viewHolder.userImage, status.getFeed().getPublisher().getHead());
	
				}else if(status.getType() == 2) {
					StringUtils.setStyledText(mContext, viewHolder.commentText, status.getFeed().getOriginalFeed().getContent());
					ControllerFactory.self().getResource().displayUserImage(viewHolder.userImage, status.getFeed().getOriginalFeed().getPublisher().getHead());
				}
				ControllerFactory.self().getResource().displayProductImage(viewHolder.productImage, status.getProduct().getMainPhoto());
				
				// Prices of 1000000 or more hide the price text; 999999 shows as "￥999999".
				if(status.getProduct().getPrice() < 1000000) {
					viewHolder.priceText.setText("￥"+status.getProduct().getPrice());
				} else  {
					viewHolder.priceText.setVisibility(View.INVISIBLE);
				}
				if(status.getFeed().getPublisher().isVip()) {
					viewHolder.vipImage.setVisibility(View.VISIBLE);
				}
				else
					viewHolder.vipImage.setVisibility(View.INVISIBLE);
				
				Location locMe   = Const.Application.getLocation();
				Location locItem = status.getProduct().getLocation();
				
				// Distance is shown when the device location is known and the item has nonzero
				// latitude and longitude, e.g. 12.34 becomes "12.3km"; otherwise the item's
				// district is shown.
				if(locMe != null && locItem.getLatitude()!=0 && locItem.getLongitude() !=0) {
					double len = Utils.getDistance(locMe.getLatitude(), locMe.getLongitude(),
												   locItem.getLatitude(), locItem.getLongitude());
					viewHolder.locationText.setText(String.format("%.1f", len)+"km");
				} else 
					viewHolder.locationText.setText(locItem.getDistrict());
				
				viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, UserActivity.class);
						intent.putExtra("user", status.getFeed().getPublisher().toBundle());
						mContext.startActivity(intent);
				        // The slide transition is applied only when the context is an Activity.
				        if (mContext instanceof Activity) {
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
					}
				});
				
				// List rows open the product detail with type 1; Fall rows pass type 2.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProductDetailActivity.class);
						intent.putExtra("status", status.toBundle());
						intent.putExtra("type", 1);
						mContext.startActivity(intent);
				        if (mContext instanceof Activity) {
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
					}
				});
			} 
			else if (rightMode == Mode.Fall) {
				// Fall rows build the header, the operate bar and the image block; the operate and
				// image views are added into containers of the freshly inflated row.
				view.setBackgroundColor(Color.WHITE);
				
				final Feed feed = status.getFeed();
				viewHolder.userImage = (ImageView) view.findViewById(R.id.user_image);
				viewHolder.imageContainer = (RelativeLayout)view.findViewById(R.id.status_base_item_image_container);
				viewHolder.nameText = (TextView) view.findViewById(R.id.status_header_username);
				viewHolder.timeText = (TextView) view.findViewById(R.id.status_header_timetext);
				viewHolder.commentText = (TextView) view.findViewById(R.id.content_text);
				viewHolder.operateContainer = (RelativeLayout) view.findViewById(R.id.operate_layout_container);
				viewHolder.relationText = (TextView) view.findViewById(R.id.status_header_relationtext);
				viewHolder.vipImage = (ImageView) view.findViewById(R.id.vip_image);
				
				ControllerFactory.self().getResource().displayUserImage(viewHolder.userImage,feed.getPublisher().getHead());
				viewHolder.nameText.setText(feed.getPublisher().getName());
				viewHolder.timeText.setText(TimeUtil.shortTimeSwicth(feed.getTime()));
				StringUtils.setStyledText(mContext, viewHolder.commentText, feed.getContent());
				
				StatusOperateView statusOperateView = new StatusOperateView(context, status, null, null, 2);
					
				viewHolder.operateContainer.addView(statusOperateView.getView(), new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

				// A post whose publisher id equals the current user's id gets a fixed label; other
				// posts show the publisher's relation parsed as HTML.
				if(feed.getPublisher().getId() == Const.Application.getMyself().getId())
					viewHolder.relationText.setText("自己");
				else
					viewHolder.relationText.setText(Html.fromHtml(feed.getPublisher().getRelation().toString()));

				if (feed.getPublisher().isVip())
					viewHolder.vipImage.setVisibility(View.VISIBLE);
				else
					viewHolder.vipImage.setVisibility(View.INVISIBLE);

				viewHolder.imageContainer.setVisibility(View.VISIBLE);
				
				BaseStatusView baseStatusView = new BaseStatusView(context,
						status, null, null);
				viewHolder.imageContainer.addView(baseStatusView.getView());
				
				
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ProductDetailActivity.class);
						intent.putExtra("status", status.toBundle());
						intent.putExtra("type", 2);
						mContext.startActivity(intent);
				        if (mContext instanceof Activity) {
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
					}
				});

				viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, UserActivity.class);
						intent.putExtra("user", feed.getPublisher().toBundle());
						mContext.startActivity(intent);
				        if (mContext instanceof Activity) {
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
					}
				});
			}
		}
		
	}

}
