/*
 * Shows a user's profile page: a header with avatar, counts, relation and follow controls sits
 * above a list of that user's products, switchable between published, liked and transferred tabs.
 * onCreate reads the user bundle, or a fallback name, from the intent before calling
 * super.onCreate; initViews reads these to fill the header, and getUserInfo then fetches the full
 * profile. The profile callback fills the header and loads the published list. Tab clicks set mode
 * and fetch the matching list, and the inner adapter reads mode to decide which of its three lists
 * to count and bind.
 */
package com.galletra.ui.sns;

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
import com.galletra.ui.message.ChatActivity;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.product.ShareLayout;
import com.galletra.ui.product.ShareLayout.OnDeleteClickListener;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class UserActivity extends DefaultActionBarActivity implements
		OnDeleteClickListener, OnClickListener {

	/**
	 * Null when the intent carried no user bundle, until getUserInfo succeeds; the tab, message
	 * and follow handlers do nothing while it is null.
	 */
	private User user = null;

	/**
	 * Lookup key sent to the server only when no user bundle was given.
	 */
	private String userName = "";

	protected ListView listView = null;

	/**
	 * Starts at Publish; ProductAdapter switches on this in getCount and holderRestore, so it must
	 * be changed before notifyDataSetChanged is called.
	 */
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
	protected void onCreate(Bundle savedInstanceState) {
		// The user and the fallback name are read before super.onCreate, and initViews reads both
		// to fill the header.
		this.user = User.fromBundle(getIntent().getBundleExtra("user"));
		if (null == this.user)
			this.userName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		// Asynchronous; the header is completed and the published list loaded in its callback.
		this.getUserInfo();
	}

	@Override
	protected void findViews() {
		super.findViews();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is later attached to the list as a header view
		// rather than placed in the layout.
		this.headerView = inflater.inflate(R.layout.layout_user_center_info,
				null);

		this.publishButton = this.headerView.findViewById(R.id.publish_button);
		this.publishLine = (ImageView) this.headerView
				.findViewById(R.id.publish_line);
		this.publishText = (TextView) this.headerView
				.findViewById(R.id.publish_text);
		this.likeButton = this.headerView.findViewById(R.id.like_button);
		this.likeLine = (ImageView) this.headerView.findViewById(R.id.like_line);
		this.likeText = (TextView) this.headerView.findViewById(R.id.like_text);
		this.transButton = this.headerView.findViewById(R.id.trans_button);
		this.transLine = (ImageView) this.headerView.findViewById(R.id.trans_line);
		this.transText = (TextView) this.headerView.findViewById(R.id.trans_text);
		this.userImage = (ImageView) this.headerView
				.findViewById(R.id.user_image);
		this.userNameText = (TextView) this.headerView
				.findViewById(R.id.user_name);
		this.vipImage = (ImageView) this.headerView
				.findViewById(R.id.vip_image);
		this.smsButton = this.headerView.findViewById(R.id.sms_layout);
		this.attendButton = this.headerView.findViewById(R.id.attention_layout);
		this.attendImage = (ImageView) this.headerView
				.findViewById(R.id.attention_image);
		this.attendText = (TextView) this.headerView
				.findViewById(R.id.attend_text);
		this.relationText = (TextView) this.headerView
				.findViewById(R.id.relation_text);
		this.infoText = (TextView) this.headerView
				.findViewById(R.id.info_text);
		this.contentText = (TextView) this.headerView
				.findViewById(R.id.describe_text);
		this.actionLayout = this.headerView.findViewById(R.id.action_layout);
		this.followerText = (TextView) this.headerView
				.findViewById(R.id.followers_text);
		this.followingText = (TextView) this.headerView
				.findViewById(R.id.attention_text);
		this.userLayout = this.headerView.findViewById(R.id.user_layout);
		this.backgroundImage = (ImageView) this.headerView
				.findViewById(R.id.background_image);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// The first list is the base adapter's list and holds liked products; the other two hold
		// transferred and published products. All start empty, so getCount returns 0 until a fetch
		// fills one.
		this.mAdapter = new ProductAdapter(this, new ArrayList<Product>(),
				new ArrayList<Product>(), new ArrayList<Product>(),
				new ViewHolderCreator() {

					@Override
					public ViewHolder createViewHolder() {
						return new ProductViewHolder();
					}
				});

		// A user passed in the intent shows its avatar, name and VIP badge at once; otherwise only
		// the name is shown until the profile arrives.
		if (null != this.user) {
			ControllerFactory.self().getResource()
					.displayUserImage(userImage, user.getHead());
			this.userNameText.setText(user.getName());
			if (this.user.isVip())
				this.vipImage.setVisibility(View.VISIBLE);
			else
				this.vipImage.setVisibility(View.INVISIBLE);
		} else
			this.userNameText.setText(this.userName);

		this.listView.addHeaderView(this.headerView);
		this.listView.setAdapter(this.mAdapter);
		this.listView.setBackgroundColor(Color.WHITE);
		this.listView.setDividerHeight(0);

		// Viewing one's own profile hides the follow and message actions.
		if (null != this.user
				&& this.user.getId() == Const.Application.getMyself().getId())
			this.actionLayout.setVisibility(View.GONE);

		// The header height is half the screen width, so a 1080 px wide screen gives a 540 px tall
		// user area.
		int height = Utils.getScreenWidth(this.getActivity());
		this.userLayout.getLayoutParams().height = height / 2;
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		this.publishButton.setOnClickListener(this);
		this.likeButton.setOnClickListener(this);
		this.transButton.setOnClickListener(this);

		this.smsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chat needs the user's bundle, so the button does nothing until a user is known.
				if (null != UserActivity.this.user)
					UserActivity.this.toChatActivity();
			}
		});
		
		this.attendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button, icon, label and follower count change at once from the current flag,
				// before the request is answered; the null listener means the request's outcome is
				// ignored. Example: followed with 10 followers shows "关注" and 9. The flag is
				// flipped only after both branches, so each branch tests the old state.
				if (null != UserActivity.this.user) {
					if (UserActivity.this.user.isFollowed()) {
						v.setBackgroundColor(Color.rgb(42, 181, 88));
						UserActivity.this.attendImage
								.setImageResource(R.drawable.attention_image);
						UserActivity.this.attendText.setText("关注");
						
						ControllerFactory.self().getUser()
								.follow(UserActivity.this.user.getId(), false, null);
						
						int followers = UserActivity.this.user.getFollowers();
						followers -= 1;
						UserActivity.this.user.setFollowers(followers);
						UserActivity.this.followerText
								.setText("" + followers);
					}
					else {
						v.setBackgroundColor(Color.rgb(229, 229, 229));
						UserActivity.this.attendImage
								.setImageResource(R.drawable.attention_yes);
						UserActivity.this.attendText
								.setText("已关注");
						
						ControllerFactory.self().getUser()
								.follow(UserActivity.this.user.getId(), true, null);
						
						int followers = UserActivity.this.user.getFollowers();
						followers += 1;
						UserActivity.this.user.setFollowers(followers);
						UserActivity.this.followerText
								.setText("" + followers);
					}
					UserActivity.this.user.setFollowed(!UserActivity.this.user.isFollowed());
				}
			}
		});
		
		this.topRightView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share popup is anchored to the first child of the content view, which must
				// be a RelativeLayout for this cast to hold.
				RelativeLayout container = (RelativeLayout) ((ViewGroup) findViewById(android.R.id.content))
						.getChildAt(0);
				ShareLayout sl = new ShareLayout(UserActivity.this.getActivity(),
						UserActivity.this.user);
				sl.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	@Override
	protected String getActionTitle() {
		return "查看";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		this.listView = new ListView(this);
		return this.listView;
	}

	@Override
	protected View getRightWidget(LayoutInflater inflater) {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.selector_user_share_button);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setLayoutParams(params);
		return imageView;
	}

	/**
	 * Delete clicks from the share layout are accepted and ignored on this screen.
	 */
	@Override
	public void onDeleteClick(PopupWindow dialog, long productID) {

	}

	public enum Mode {
		Publish, Like, Trans
	};

	/**
	 * All three underlines are cleared and only the clicked tab's is shown. Clicking the current
	 * tab does not refetch. Otherwise the adapter is refreshed first, so it shows whatever that
	 * tab last loaded, possibly nothing, until the fetch callback replaces the list.
	 */
	@Override
	public void onClick(View v) {
		if (null == this.user)
			return;
		this.publishLine.setVisibility(View.GONE);
		this.likeLine.setVisibility(View.GONE);
		this.transLine.setVisibility(View.GONE);
		
		switch (v.getId()) {
		case R.id.publish_button:
			UserActivity.this.publishLine.setVisibility(View.VISIBLE);
			if (UserActivity.this.mode != Mode.Publish) {
				UserActivity.this.mode = Mode.Publish;
				UserActivity.this.mAdapter.notifyDataSetChanged();
				this.getPublishList();
			}
			break;
		case R.id.like_button:
			UserActivity.this.likeLine.setVisibility(View.VISIBLE);
			if (UserActivity.this.mode != Mode.Like) {
				UserActivity.this.mode = Mode.Like;
				UserActivity.this.mAdapter.notifyDataSetChanged();
				this.getLikeList();
			}
			break;
		case R.id.trans_button:
			UserActivity.this.transLine.setVisibility(View.VISIBLE);
			if (UserActivity.this.mode != Mode.Trans) {
				UserActivity.this.mode = Mode.Trans;
				UserActivity.this.mAdapter.notifyDataSetChanged();
				this.getTransList();
			}
			break;
		}
		
	}
	
	/**
	 * Either an id or a name is sent: id 0 with the stored name when no user is known, otherwise
	 * the user's id with an empty name.
	 */
	private void getUserInfo() {
		long userID = 0;
		String userName = "";
		if (null != this.user)
			userID = this.user.getId();
		else
			userName = this.userName;
		ControllerFactory.self().getUser()
				.getUserInfo(userID, userName, new EventListener() {

					@Override
					public void onEvent(EventId id, EventArgs args) {
						UserEventArgs eventArgs = (UserEventArgs) args;
						if (eventArgs.isSuccess()) {
							// The server copy replaces the intent copy, so later reads such as the
							// follow flag and follower count come from it.
							UserActivity.this.user = eventArgs.getUser();
							ControllerFactory.self().getResource().displayUserImage(userImage, user.getHead());
							if (UserActivity.this.user.isVip())
								UserActivity.this.vipImage.setVisibility(View.VISIBLE);
							else
								UserActivity.this.vipImage.setVisibility(View.INVISIBLE);
							
							// Gender 0 is skipped, FEMALE gives "女" and any other value "男";
							// location and WeChat id are appended when present, so a female user
							// in X with id w reads "女 常住X，微信号：w". A WeChat value of the literal
							// text "null" is left out.
							StringBuilder stringBuilder = new StringBuilder();
							if (UserActivity.this.user.getGender() != 0)
								stringBuilder.append(UserActivity.this.user.getGender() == User.FEMALE ? "女" : "男");
							if (!StringUtils.isEmpty(UserActivity.this.user.getLocation()))
								stringBuilder.append(" 常住" + UserActivity.this.user.getLocation());
							if (!StringUtils.isEmpty(UserActivity.this.user.getWeixin())
									&& !UserActivity.this.user.getWeixin().equals("null"))
								stringBuilder.append("，微信号：" + UserActivity.this.user.getWeixin());
							UserActivity.this.infoText.setText(stringBuilder.toString());
							
							if (!StringUtils.isEmpty(UserActivity.this.user.getTitle()))
								UserActivity.this.contentText.setText(UserActivity.this.user.getTitle());
							else
								UserActivity.this.contentText.setVisibility(View.GONE);
							
							// Own profile gets the "自己" label and hidden actions; anyone else gets
							// the relation text rendered as HTML.
							if (UserActivity.this.user.getId() == Const.Application.getMyself().getId()) {
								UserActivity.this.relationText.setText("自己");
								UserActivity.this.actionLayout.setVisibility(View.GONE);
							} else
								UserActivity.this.relationText.setText(Html.fromHtml(UserActivity.this.user.getRelation().toString()));
							UserActivity.this.followerText.setText("" + UserActivity.this.user.getFollowers());
							UserActivity.this.followingText.setText("" + UserActivity.this.user.getFollowing());
							// The published list needs the user's id, so it is loaded only after
							// the profile succeeds.
							UserActivity.this.getPublishList();
							// Button colour, icon and label follow the server's follow flag,
							// matching the states the follow click handler toggles between.
							if (!UserActivity.this.user.isFollowed()) {
								UserActivity.this.attendButton.setBackgroundColor(Color.rgb(42, 181, 88));
								UserActivity.this.attendImage
										.setImageResource(R.drawable.attention_image);
								UserActivity.this.attendText.setText("关注");
							} else {
								UserActivity.this.attendButton.setBackgroundColor(Color.rgb(229, 229, 229));
								UserActivity.this.attendImage
										.setImageResource(R.drawable.attention_yes);
								UserActivity.this.attendText.setText("已关注");
							}
							ControllerFactory.self().getResource()
									.displayBannerImage(backgroundImage, user.getBananer());
						} else
							ToastUtil.show("获取用户信息失败");
					}
				});
	}
	
	/**
	 * The chat screen receives the viewed user under the "friend" key and slides in from the left.
	 */
	private void toChatActivity() {
		Intent intent = new Intent(this.getActivity(), ChatActivity.class);
		intent.putExtra("friend", this.user.toBundle());
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Liked products go into the base adapter's list field, replacing it whole; on failure the
	 * previous list stays.
	 */
	private void getLikeList() {
		ControllerFactory.self().getUser()
				.getLikedProductList(this.user.getId(), new EventListener() {

					@Override
					public void onEvent(EventId id, EventArgs args) {
						ProductListEventArgs eventArgs = (ProductListEventArgs) args;
						if (eventArgs.isSuccess()) {
							UserActivity.this.mAdapter.list = eventArgs
									.getProducts();
							UserActivity.this.mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Transferred products replace the adapter's transList; on failure the old list stays.
	 */
	private void getTransList() {
		ControllerFactory.self().getUser()
				.getTransProductList(this.user.getId(), new EventListener() {

					@Override
					public void onEvent(EventId id, EventArgs args) {
						ProductListEventArgs eventArgs = (ProductListEventArgs) args;
						if (eventArgs.isSuccess()) {
							UserActivity.this.mAdapter.transList = eventArgs
									.getProducts();
							UserActivity.this.mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Requests page 1 of the user's statuses. Each status's product is given the publisher from
	 * its feed so holderRestore can read getPublisher, then the whole list replaces publishList.
	 */
	private void getPublishList() {
		ControllerFactory.self().getProduct()
				.list(this.user.getId(), 1, new EventListener() {

					@Override
					public void onEvent(EventId id, EventArgs args) {
						StatusListEventArgs eventArgs = (StatusListEventArgs) args;
						if (eventArgs.isSuccess()) {
							ArrayList<Status> status = eventArgs.getStatus();
							ArrayList<Product> products = new ArrayList<Product>();
							for (int i = 0; i < status.size(); i++) {
								Status s = status.get(i);
								Product p = s.getProduct();
								p.setPublisher(s.getFeed().getPublisher());
								products.add(p);
							}
							UserActivity.this.mAdapter.publishList = products;
							UserActivity.this.mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Filled in holderRestore each time a row is bound.
	 */
	public class ProductViewHolder extends ViewHolder {
		public UserHeadImageView userHeadImage;
		public ImageView productImage;
		public TextView locationText;
		public TextView priceText;
		public TextView commentText;
	}

	/**
	 * One adapter serves all three tabs by keeping a separate list per mode and choosing among
	 * them through the activity's mode field.
	 */
	public class ProductAdapter extends ListBaseAdapter<Product> {

		private ArrayList<Product> transList = null;
		private ArrayList<Product> publishList = null;

		public ProductAdapter(Context context, ArrayList<Product> list,
				ArrayList<Product> transList, ArrayList<Product> publishList,
				final ViewHolderCreator creator) {
			super(context, list, creator);
			this.transList = transList;
			this.publishList = publishList;
		}

		/**
		 * Counts only the list for the current mode; a null list counts as 0 rows.
		 */
		@Override
		public int getCount() {
			int count = 0;
			switch (UserActivity.this.mode) {
			case Publish:
				count = null == this.publishList ? 0 : this.publishList.size();
				break;
			case Like:
				count = null == this.list ? 0 : this.list.size();
				break;
			case Trans:
				count = null == this.transList ? 0 : this.transList.size();
				break;
			}
			return count;
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_product;
		}

		/**
		 * Looks up the row's views again on every bind, then picks the product and its publisher
		 * from the list matching the current mode.
		 */
		@Override
		protected void holderRestore(View view, ViewHolder holder_,
				int position) {
			ProductViewHolder holder = (ProductViewHolder) holder_;
			holder.userHeadImage = (UserHeadImageView) view
					.findViewById(R.id.user_head);
			holder.productImage = (ImageView) view
					.findViewById(R.id.product_image);
			holder.locationText = (TextView) view
					.findViewById(R.id.location_text);
			holder.priceText = (TextView) view.findViewById(R.id.price_text);
			holder.commentText = (TextView) view.findViewById(R.id.comment_text);

			Product product = null;
			User user = null;
			switch (UserActivity.this.mode) {
			case Publish:
				product = this.publishList.get(position);
				user = this.publishList.get(position).getPublisher();
				break;
			case Like:
				product = this.list.get(position);
				user = this.list.get(position).getPublisher();
				break;
			case Trans:
				product = this.transList.get(position);
				user = this.transList.get(position).getPublisher();
				break;
			default:
				product = new Product();
				user = new User();
			}
			// The published tab hides the publisher's head, since every row there belongs to the
			// viewed user.
			if (UserActivity.this.mode == Mode.Publish)
				holder.userHeadImage.setVisibility(View.GONE);
			else {
				holder.userHeadImage.setVisibility(View.VISIBLE);
				holder.userHeadImage.setUser(user);
			}
			ControllerFactory.self().getResource()
					.displayProductImage(holder.productImage, product.getMainPhoto());
			// Prices below 1,000,000 are shown, for example 25.0 as "￥25.0"; larger prices hide
			// the label.
			if (product.getPrice() < 1E06) {
				holder.priceText.setVisibility(View.VISIBLE);
				holder.priceText.setText("￥" + product.getPrice());
			} else
				holder.priceText.setVisibility(View.GONE);
			StringUtils.setStyledText(UserActivity.this.getActivity(),
					holder.commentText, product.getContent());

			Location location = Const.Application.getLocation();
			Location productLocation = product.getLocation();
			// The distance is hidden when the device location is unknown or the product's latitude
			// or longitude is exactly zero. Otherwise it is formatted to one decimal with "km"
			// appended, so 3.456 shows "3.5km".
			if (null == location || 0 == productLocation.getLatitude()
					|| 0 == productLocation.getLongitude())
				holder.locationText.setVisibility(View.INVISIBLE);
			else {
				holder.locationText.setVisibility(View.VISIBLE);
				double distance = Utils.getDistance(location.getLatitude(),
						location.getLongitude(),
						productLocation.getLatitude(),
						productLocation.getLongitude());
				holder.locationText
						.setText(new StringBuilder(String.format("%.1f",
								distance)).append("km").toString());
			}

			// A final copy lets the click listener open the product bound to this row.
			final Product productForClick = product;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductAdapter.this.context,
							ProductDetailActivity.class);
					// The detail screen receives only the product id, under the "id" key.
					intent.putExtra("id", productForClick.getId());
					UserActivity.this.startActivity(intent);
					UserActivity.this.getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
	}

}
