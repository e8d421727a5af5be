/*
 * Shows one user's profile: a header with avatar, badge, counts, relation text and follow, chat
 * and share actions, above a product list that switches between three tabs. onCreate takes the
 * user from the intent's "user" bundle, or only a "name" extra when that bundle yields null. It
 * then asks the user controller for the full profile. A successful reply replaces the user, fills
 * the header and loads the Publish list. Tab clicks change the shared mode field and fetch that
 * tab's list. ProductAdapter reads mode on every count and bind to choose which of its three lists
 * it shows.
 */
package com.galletra.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ProductListEventArgs;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.controller.event.UserEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Location;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.sns.ChatActivity;
import com.galletra.ui.widget.ShareLayout;
import com.galletra.ui.widget.ShareLayout.OnDeleteClickListener;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.util.ArrayList;

/**
 * Acts as the click listener for the three tab buttons. Other header actions use anonymous
 * listeners created in setListeners.
 */
public class UserActivity extends DefaultActionBarActivity implements OnDeleteClickListener, OnClickListener
{
	/**
	 * Selects which adapter list is counted and bound. Only onClick changes it, and it starts as
	 * Publish.
	 */
	public enum Mode
	{
		Publish,
		Like,
		Trans,
	}

	/**
	 * Null when the intent bundle gives no user. Once getUserInfo succeeds it holds the server's
	 * copy, and the chat, follow, Like and Trans actions need it to be non-null.
	 */
	private User user = null;
	/**
	 * Lookup key sent to getUserInfo, used only when user is null.
	 */
	private String userName = "";
	
	protected ListView listView = null;
	protected Mode mode = Mode.Publish;
	protected ProductAdapter mAdapter = null;
	protected View headerView = null;
	protected View publishButton = null;
	protected ImageView publishLine = null;
	protected TextView publishText = null;
	protected View likeButton = null;
	protected ImageView likeLine = null;
	protected TextView likeText = null;
	protected View transButton = null;
	protected ImageView transLine = null;
	protected TextView transText = null;
	
	protected TextView relationText = null;	
	protected ImageView userImage = null;
	protected ImageView vipImage = null;
	protected TextView userNameText = null;
	protected View smsButton = null;
	protected View attendButton = null;
	protected ImageView attendImage = null;
	protected TextView attendText = null;
	protected View actionLayout = null;
	protected View userLayout = null;
	protected ImageView backgroundImage = null;	
	protected TextView followerText = null;
	protected TextView followingText = null;
	private TextView infoText = null;
	private TextView contentText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		// initViews reads user and userName, so both are set here before super.onCreate runs.
		user = User.fromBundle(getIntent().getBundleExtra("user"));
		if (user == null) {
			userName = getIntent().getStringExtra("name");
		}
		super.onCreate(savedInstanceState);		
		// The profile request is made on every creation, even when a user bundle was passed, so
		// the header's counts, relation and follow state come from the reply.
		getUserInfo();
	}
	
	/**
	 * Filled by ProductAdapter.holderRestore; ProductAdapter's ViewHolderCreator from initViews
	 * supplies instances of this class.
	 */
	public class ProductViewHolder extends ViewHolder
	{
		public ImageView userImage;
		public ImageView vipImage;
		public ImageView productImage;
		public TextView locationText;
		public TextView priceText;
		public TextView commentText;
	}
	
	/**
	 * The inherited list backs the Like tab, while publishList and transList back the other two.
	 * The fetch callbacks replace each list wholesale rather than appending to it.
	 */
	public class ProductAdapter extends ListBaseAdapter<Product>
	{	
		private ArrayList<Product> transList = null;
		private ArrayList<Product> publishList = null;		
		
		public ProductAdapter(Context context, 
				ArrayList<Product> list, 
				ArrayList<Product> transList,
				ArrayList<Product> publishList,
				ViewHolderCreator vhc)
		{
			super(context, list, vhc);
			this.transList = transList;
			this.publishList = publishList;
		}
		
		@Override
		public int getCount()
		{
			// A null list for the current mode counts as zero rows. For example, mode Trans with
			// five transacted products gives 5, whatever the other two lists hold.
			switch (mode) {
			case Publish: return (publishList == null) ? 0 : publishList.size();
			case Like: return (list == null) ? 0 : list.size();
			case Trans: return (transList == null) ? 0 : transList.size();
			}
			return 0;
		}
		
		@Override
		protected int getItemResID() { return R.layout.product_item; }

		@Override
		protected void holderRestore(View view, ViewHolder holder, int index)
		{
			// The cast holds because initViews builds the adapter with a creator that returns
			// ProductViewHolder.
			ProductViewHolder viewHolder = (ProductViewHolder)holder;

			// The child views are looked up again on every bind, so the holder's fields always
			// point into the view being bound.
			viewHolder.userImage = (ImageView)view.findViewById(R.id.user_image);
			viewHolder.vipImage = (ImageView)view.findViewById(R.id.vip_image);
			viewHolder.productImage = (ImageView)view.findViewById(R.id.product_image);
			viewHolder.locationText = (TextView)view.findViewById(R.id.location_text);
			viewHolder.priceText = (TextView)view.findViewById(R.id.price_text);
			viewHolder.commentText = (TextView)view.findViewById(R.id.comment_text);
			
			User user = null;
			Product product = null;

			// The index is read from the list chosen by the current mode, the same list getCount
			// sized. The rows therefore stay in step with the selected tab.
			switch (mode) {
			case Publish:
				product = (Product)publishList.get(index);
				user = publishList.get(index).getPublisher();
				break;
			case Like:
				product = (Product)list.get(index);
				user = ((Product)list.get(index)).getPublisher();
				break;
			case Trans:
				product = (Product)transList.get(index);
				user = transList.get(index).getPublisher();
				break;
			default:
				product = new Product();
				user = new User();
				break;
			}

			ControllerFactory.self().getResource().displayUserImage(viewHolder.userImage, user.getHead());
			viewHolder.vipImage.setVisibility(user.isVip() ? View.VISIBLE : View.INVISIBLE);
			ControllerFactory.self().getResource().displayProductImage(viewHolder.productImage, product.getMainPhoto());
			// Prices below 1000000 are shown with a yen sign, so 250 becomes "￥250". A price of
			// 1000000 or more hides the field and frees its space.
			if (product.getPrice() < 1000000) {
				viewHolder.priceText.setVisibility(View.VISIBLE);
				viewHolder.priceText.setText("￥" + product.getPrice());
			} else {
				viewHolder.priceText.setVisibility(View.GONE);
			}
			StringUtils.setStyledText(getActivity(), viewHolder.commentText, product.getContent());
			Location loc = Const.Application.getLocation();
			Location loc2 = product.getLocation();
			// A distance is shown only when the device's own location is known and the product has
			// non-zero latitude and longitude. A computed 3.456 is formatted as "3.5km".
			if (loc != null && loc2.getLatitude() != 0 && loc2.getLongitude() != 0) {
				viewHolder.locationText.setVisibility(View.VISIBLE);
				double dist = Utils.getDistance(loc.getLatitude(), loc.getLongitude(), loc2.getLatitude(), loc2.getLongitude());
				viewHolder.locationText.setText(new StringBuilder(String.format("%.1f", dist)).append("km").toString());
			} else {
				viewHolder.locationText.setVisibility(View.INVISIBLE);
			}
			
			// Final copies are needed so the anonymous click listeners can capture the bound
			// product and user.
			final Product product1 = product;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					// Tapping the row opens the product's detail screen, passing only its id.
					Intent intent = new Intent(context, ProductDetailActivity.class);
					intent.putExtra("id", product1.getId());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			final User user1 = user;
			viewHolder.userImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					// Tapping a row's avatar opens another instance of this screen for that
					// product's publisher.
					Intent intent = new Intent(context, UserActivity.class);
					intent.putExtra("user", user1.toBundle());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
	}

	@Override
	protected void findViews()
	{
		super.findViews();
		// The header is inflated with no parent and stays detached until initViews adds it to the
		// list. All the header fields below must be looked up from this view, not from the
		// activity's own layout.
		headerView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_activity_header, null);
		publishButton = headerView.findViewById(R.id.publish_button);
		publishLine = (ImageView)headerView.findViewById(R.id.publish_line);
		publishText = (TextView)headerView.findViewById(R.id.publish_text);
		likeButton = headerView.findViewById(R.id.like_button);
		likeLine = (ImageView)headerView.findViewById(R.id.like_line);
		likeText = (TextView)headerView.findViewById(R.id.like_text);
		transButton = headerView.findViewById(R.id.trans_button);
		transLine = (ImageView)headerView.findViewById(R.id.trans_line);
		transText = (TextView)headerView.findViewById(R.id.trans_text);
		
		userImage = (ImageView)headerView.findViewById(R.id.user_image);
		userNameText = (TextView)headerView.findViewById(R.id.user_name);
		vipImage = (ImageView)headerView.findViewById(R.id.vip_image);
		smsButton = headerView.findViewById(R.id.sms_layout);
		attendButton = headerView.findViewById(R.id.attention_layout);
		attendImage = (ImageView)headerView.findViewById(R.id.attention_image);
		attendText = (TextView)headerView.findViewById(R.id.attend_text);
		relationText = (TextView)headerView.findViewById(R.id.relation_text);
		infoText = (TextView)headerView.findViewById(R.id.info_text);
		contentText = (TextView)headerView.findViewById(R.id.describe_text);
		actionLayout = headerView.findViewById(R.id.action_layout);
		followerText = (TextView)headerView.findViewById(R.id.followers_text);
		followingText = (TextView)headerView.findViewById(R.id.attention_text);
		userLayout = headerView.findViewById(R.id.user_layout);
		backgroundImage = (ImageView)headerView.findViewById(R.id.background_image);
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		// Each of the three lists starts empty rather than null, so rows can be bound before any
		// fetch returns. The first list passed becomes the adapter's base list, which the Like tab
		// uses.
		mAdapter = new ProductAdapter(this, new ArrayList<Product>(),
				new ArrayList<Product>(), new ArrayList<Product>(),
				new ViewHolderCreator() {
					@Override
					public ViewHolder createViewHolder()
					{
						return new ProductViewHolder();
					}
				});
		
		// The header is first filled from the intent's data, or only the name, and getUserInfo's
		// reply overwrites it later.
		if (user != null) {
			ControllerFactory.self().getResource().displayUserImage(userImage, user.getHead());
			userNameText.setText(user.getName());
			if (user.isVip()) {
				vipImage.setVisibility(View.VISIBLE);
			} else {
				vipImage.setVisibility(View.INVISIBLE);
			}
		} else {
			userNameText.setText(userName);
		}
		
		// The header is added before setAdapter, because ListView on older platform versions
		// rejects headers added after an adapter is set.
		listView.addHeaderView(headerView);
		listView.setAdapter(mAdapter);
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setDividerHeight(0);
		
		// Viewing your own profile hides the chat and follow actions; getUserInfo's reply repeats
		// this check.
		if (user != null && user.getId() == Const.Application.getMyself().getId()) {
			actionLayout.setVisibility(View.GONE);
		}
		
		// The profile banner is half as tall as the screen is wide, so a 1080-pixel-wide screen
		// gives a height of 540.
		int width = Utils.getScreenWidth(getActivity());
		int height = width / 2;
		
		userLayout.getLayoutParams().height = height;
	}
	
	@Override
	protected void setListeners()
	{
		super.setListeners();
		
		publishButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		transButton.setOnClickListener(this);
		// Chat does nothing until a user is known.
		smsButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (user != null) {
					toChatActivity();
				}				
			}});
		attendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The follow toggle updates the UI and the follower count locally at once. It
				// sends the request with a null listener, so the server's result is never checked.
				// For example, a followed user with 10 followers shows 9 after one tap.
				if (user != null) {
					if (user.isFollowed()) {
						v.setBackgroundColor(Color.rgb(42, 181, 88));
						attendImage.setImageResource(R.drawable.attention_image);
						attendText.setText("关注");
						ControllerFactory.self().getUser().follow(user.getId(), false, null);
						int followers = user.getFollowers();
						followers--;
						user.setFollowers(followers);
						followerText.setText("" + followers);
					} else {
						v.setBackgroundColor(Color.rgb(229, 229, 229));
						attendImage.setImageResource(R.drawable.attention_yes);
						attendText.setText("已关注");
						ControllerFactory.self().getUser().follow(user.getId(), true, null);
						int followers = user.getFollowers();
						followers++;
						user.setFollowers(followers);
						followerText.setText("" + followers);
					}
					// The flag is flipped after the branch, so the branch above acts on the state
					// from before the tap.
					user.setFollowed(!user.isFollowed());
				}
			}});
		topRightView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0)
			{
				// The share popup is anchored to the first child of the content root, which this
				// cast requires to be a RelativeLayout.
				RelativeLayout parent = (RelativeLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
				ShareLayout sl = new ShareLayout(getActivity(), user);
				sl.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}});
	}

	@Override
	protected String getActionTitle()
	{
		return "查看";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater)
	{
		// The ListView made here is the one initViews fills with the header and adapter, so
		// initViews must not run before this.
		listView = new ListView(this);
		return listView;
	}

	@Override
	protected View getRightWidget(LayoutInflater inflater)
	{
		ImageView button = new ImageView(this);
		button.setBackgroundResource(R.drawable.selector_user_share_button);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		button.setLayoutParams(layoutParams);
		return button;
	}

	@Override
	public void onDeleteClick(PopupWindow dialog, long id)
	{

	}

	@Override
	public void onClick(View v)
	{
		// All three underlines are cleared first, and only the tapped tab's underline is shown
		// again. Tapping the current tab restores its underline and returns without refetching.
		publishLine.setVisibility(View.GONE);
		likeLine.setVisibility(View.GONE);
		transLine.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.publish_button:
			publishLine.setVisibility(View.VISIBLE);
			if (mode == Mode.Publish) return;
			mode = Mode.Publish;
			// Redrawing right after the mode switch shows the new tab's current list, which is
			// either empty or from an earlier fetch, until the fetch callback replaces it.
			mAdapter.notifyDataSetChanged();
			getPublishList();
			break;
		case R.id.like_button:
			likeLine.setVisibility(View.VISIBLE);
			if (mode == Mode.Like) return;
			mode = Mode.Like;
			mAdapter.notifyDataSetChanged();
			getLikeList();
			break;
		case R.id.trans_button:
			transLine.setVisibility(View.VISIBLE);
			if (mode == Mode.Trans) return;
			mode = Mode.Trans;
			mAdapter.notifyDataSetChanged();
			getTransList();
			break;
		default:
			break;
		}
	}
	
	private void getUserInfo()
	{
		// Exactly one key is meaningful: the id when a user is known, otherwise the name, with the
		// other left at 0 or "".
		long id = 0;
		String name = "";
		
		if (user != null)
			id = user.getId();
		else
			name = userName;
		
		ControllerFactory.self().getUser().getUserInfo(id, name, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args)
			{
				UserEventArgs eventArgs = (UserEventArgs)args;
				if (eventArgs.isSuccess()) {
					// The reply replaces the user object, so later follow toggles and list fetches
					// use the server's id, counts and followed flag.
					user = eventArgs.getUser();
					ControllerFactory.self().getResource().displayUserImage(userImage, user.getHead());
					if (user.isVip()) {
						vipImage.setVisibility(View.VISIBLE);
					} else {
						vipImage.setVisibility(View.INVISIBLE);
					}
					
					// 个人信息
					StringBuilder info = new StringBuilder();
					// A gender of 0 adds nothing. The weixin field is skipped when empty or when
					// it is the literal text "null".
					if (user.getGender() != 0)
						info.append(user.getGender() == User.FEMALE ? "女" : "男");
					if (!StringUtils.isEmpty(user.getLocation()))
						info.append(" 常住" + user.getLocation());
					if (!StringUtils.isEmpty(user.getWeixin()) && !user.getWeixin().equals("null"))
						info.append("，微信号：" + user.getWeixin());
					infoText.setText(info.toString());
					
					// 个人描述
					if (!StringUtils.isEmpty(user.getTitle())) {
						contentText.setText(user.getTitle());
					} else {
						contentText.setVisibility(View.GONE);
					}
					
					if (user.getId() == Const.Application.getMyself().getId()) {
						relationText.setText("自己");
						actionLayout.setVisibility(View.GONE);
					} else {
						relationText.setText(Html.fromHtml(user.getRelation().toString()));
					}
					followerText.setText("" + user.getFollowers());
					followingText.setText("" + user.getFollowing());
					
					// The Publish list is loaded only here, after the user is set, because
					// getPublishList reads user.getId() with no null check.
					getPublishList();
					
					// The button's colours and text match those the follow toggle in setListeners
					// sets for the same state.
					if (!user.isFollowed()) {
						attendButton.setBackgroundColor(Color.rgb(42, 181, 88));
						attendImage.setImageResource(R.drawable.attention_image);
						attendText.setText("关注");
					} else {
						attendButton.setBackgroundColor(Color.rgb(229, 229, 229));
						attendImage.setImageResource(R.drawable.attention_yes);
						attendText.setText("已关注");
					}
					ControllerFactory.self().getResource().displayBannerImage(backgroundImage, user.getBananer());
				} else {
					ToastUtil.show("获取用户信息失败");
				}
			}});
	}
	
	private void toChatActivity()
	{
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("friend", user.toBundle());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void getLikeList()
	{
		// Without a user there is no id to query, so nothing is requested and no loading indicator
		// starts.
		if (user == null) return;
		startLoading("正在加载");
		ControllerFactory.self().getUser().getLikedProductList(user.getId(), new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args)
			{
				// The loading indicator stops on success and on failure alike. A failed reply
				// leaves the adapter's current list untouched.
				stopLoading();
				ProductListEventArgs eventArgs = (ProductListEventArgs)args;
				if (eventArgs.isSuccess()) {
					mAdapter.list = eventArgs.getProducts();
					mAdapter.notifyDataSetChanged();
				}
			}});
	}
	
	private void getTransList()
	{
		if (user == null) return;
		startLoading("正在加载");
		ControllerFactory.self().getUser().getTransProductList(user.getId(), new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args)
			{
				stopLoading();
				ProductListEventArgs eventArgs = (ProductListEventArgs)args;
				if (eventArgs.isSuccess()) {
					// Replacing the list and notifying the adapter redraws the rows. If the user
					// has since switched tabs, the new list stays stored until the Trans tab is
					// shown again.
					mAdapter.transList = eventArgs.getProducts();
					mAdapter.notifyDataSetChanged();
				}
			}});
	}
	
	private void getPublishList()
	{
		startLoading("正在加载");
		// The reply holds status entries rather than products, and the loop below turns them into
		// the product list.
		ControllerFactory.self().getProduct().list(user.getId(), 1, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args)
			{
				stopLoading();
				StatusListEventArgs eventArgs = (StatusListEventArgs)args;
				if (eventArgs.isSuccess()) {
					ArrayList<Status> statusList = eventArgs.getStatus();
					ArrayList<Product> productList = new ArrayList<Product>();
					// Each product is given its status's feed publisher, because holderRestore
					// reads getPublisher() for the avatar, VIP badge and profile link.
					for (int i = 0; i < statusList.size(); i++) {
						Status status = statusList.get(i);
						Product product = status.getProduct();
						product.setPublisher(status.getFeed().getPublisher());
						productList.add(product);
					}
					// Like the other two fetches, this replaces the whole Publish list rather than
					// merging it with the old one.
					mAdapter.publishList = productList;
					mAdapter.notifyDataSetChanged();
				}
			}});
	}
}
