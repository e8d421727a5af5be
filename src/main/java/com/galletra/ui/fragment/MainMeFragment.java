/*
 * Shows the signed-in user's profile header on a tab and opens the related account screens.
 * onCreateView inflates the layout, looks up the views, routes every tappable view to onClick, and
 * draws the header from the stored current user through invalidate. The header is also redrawn in
 * three other ways: by a process-wide login listener aimed at the fragment held in the static
 * current field, by onRefresh fetching fresh user info from the user controller, and on return
 * from the edit screen. The static current field is set when the view is created and cleared when
 * it is destroyed, so the shared listener only reaches a live view.
 */
package com.galletra.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.UserEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventCenter;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.User;
import com.galletra.ui.cash.MyCashActivity;
import com.galletra.ui.order.OrderBuyedListActivity;
import com.galletra.ui.order.OrderManageActivity;
import com.galletra.ui.setting.SettingActivity;
import com.galletra.ui.sns.FindFriendActivity;
import com.galletra.ui.user.LikedProductActivity;
import com.galletra.ui.user.MyBonusActivity;
import com.galletra.ui.user.MyProductActivity;
import com.galletra.ui.user.UserActivity;
import com.galletra.ui.user.UserEditActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;

public class MainMeFragment extends TabChildFragment implements View.OnClickListener {
	/**
	 * Request code sent with the edit-screen launch; onActivityResult matches it to trigger a
	 * refresh.
	 */
	private static final int REQUEST_FOR_EDIT = 1;

	/** The fragment whose view is currently shown; the shared login listener redraws it. */
	private static MainMeFragment current = null;
	/**
	 * Static, so the login listener is registered once per process rather than once per fragment
	 * instance.
	 */
	private static boolean loginListenerAdded = false;
	/**
	 * Holds no fragment reference of its own and reads current only when the event arrives, so the
	 * fragment that last created its view gets the redraw, and nothing is drawn once that view is
	 * gone. The cast assumes Login events carry StatusEventArgs.
	 */
	private static final EventListener LOGIN_LISTENER = new EventListener() {
		@Override
		public void onEvent(EventId id, EventArgs args) {
			StatusEventArgs statusArgs = (StatusEventArgs) args;
			if (statusArgs.isSuccess() && current != null) {
				current.invalidate(Const.Application.getMyself());
			}
		}
	};

	private View rootView = null;
	private View settingButton = null;
	private View saledButton = null;
	private View buyedButton = null;
	private View likedButton = null;
	private View myPageButton = null;
	private View myCashButton = null;
	private View myBonusButton = null;
	private View myProductButton =null;
	private ImageView userImage = null;
	private ImageView vipImage = null;
	private TextView nameText = null;
	private TextView productAmountText = null;
	private TextView attentionAmountText = null;
	private TextView followerText = null;
	private TextView infoText = null;
	private TextView contentText = null;
	private View userLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied to the
		// root view.
		rootView = inflater.inflate(R.layout.main_me_fragment, null);
		findViews();
		initViews();
		setListeners();
		// One shared listener is added once; it redraws the fragment whose view is current. After
		// a successful login, the header is redrawn from the stored current user.
		current = this;
		if (!loginListenerAdded) {
			EventCenter.self().addListener(EventId.Login, LOGIN_LISTENER);
			loginListenerAdded = true;
		}
		User user = Const.Application.getMyself();
		invalidate(user);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Clears the pointer only if this instance still owns it, so a newer fragment that has
		// already set current keeps receiving login redraws when an older view is destroyed.
		if (current == this) {
			current = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, cancel included, triggers a server refresh of the header.
		if (requestCode == REQUEST_FOR_EDIT) {
			onRefresh();
		}
	}

	private void findViews() {
		userImage = (ImageView) rootView.findViewById(R.id.user_image);
		settingButton = rootView.findViewById(R.id.top_bar_right_layout);
		saledButton = rootView.findViewById(R.id.saled_button);
		buyedButton = rootView.findViewById(R.id.buyed_button);
		likedButton = rootView.findViewById(R.id.liked_button);
		myPageButton = rootView.findViewById(R.id.mypage_button);
		myCashButton = rootView.findViewById(R.id.mycash_button);
		myBonusButton = rootView.findViewById(R.id.mybonus_button);
		myProductButton= rootView.findViewById(R.id.myproduct_button);
		vipImage = (ImageView) rootView.findViewById(R.id.vip_image);
		nameText = (TextView) rootView.findViewById(R.id.name_text);
		productAmountText = (TextView) rootView
				.findViewById(R.id.product_amount_text);
		attentionAmountText = (TextView) rootView
				.findViewById(R.id.attention_amount_text);
		followerText = (TextView) rootView.findViewById(R.id.follower_text);
		infoText = (TextView) rootView.findViewById(R.id.info_text);
		contentText = (TextView) rootView.findViewById(R.id.content_text);
		userLayout = rootView.findViewById(R.id.user_info_layout);
	}

	private void initViews() {

	}

	private void setListeners() {
		// All of these views route to this fragment's onClick, which switches on the view id.
		settingButton.setOnClickListener(this);
		saledButton.setOnClickListener(this);
		buyedButton.setOnClickListener(this);
		likedButton.setOnClickListener(this);
		myPageButton.setOnClickListener(this);
		myCashButton.setOnClickListener(this);
		myBonusButton.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		myProductButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each branch sets the target screen, launches it and applies the same slide-in animation;
		// ids with no case do nothing.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.top_bar_left_layout:
			intent.setClass(getActivity(), FindFriendActivity.class);
			intent.putExtra("", 0);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.top_bar_right_layout:
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.user_info_layout:
			intent.setClass(getActivity(), UserEditActivity.class);
			// Started for a result so that coming back from editing reloads the header through
			// onActivityResult.
			startActivityForResult(intent, REQUEST_FOR_EDIT);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.saled_button:
			intent.setClass(getActivity(), OrderManageActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.buyed_button:
			intent.setClass(getActivity(), OrderBuyedListActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.liked_button:
			intent.setClass(getActivity(), LikedProductActivity.class);
			// The liked-products screen receives the stored user's id under the key "id".
			intent.putExtra("id", Const.Application.getMyself().getId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mypage_button:
			intent.setClass(getActivity(), UserActivity.class);
			// The profile screen receives the whole stored user as a bundle under the key "user".
			intent.putExtra("user", Const.Application.getMyself().toBundle());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.myproduct_button:
			intent.setClass(getActivity(), MyProductActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mycash_button:
			intent.setClass(getActivity(), MyCashActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mybonus_button:
			intent.setClass(getActivity(), MyBonusActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Asks the user controller for fresh info on the stored user's id; only a successful reply
		// redraws, so a failed request leaves the header as it was.
		ControllerFactory.self().getUser()
				.getUserInfo(Const.Application.getMyself().getId(), "", new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						UserEventArgs eventArgs = (UserEventArgs) args;
						if (eventArgs.isSuccess()) {
							User user = eventArgs.getUser();
							invalidate(user);
						}
					}
				});
	}

	/**
	 * Fills every header view from the given user; called with the stored user on creation and
	 * login, and with the fetched user on refresh.
	 */
	private void invalidate(User user) {
		ControllerFactory.self().getResource()
				.displayUserImage(userImage, user.getHead());
		nameText.setText(user.getName());
		// INVISIBLE keeps the badge's space, so the layout does not shift between VIP and non-VIP
		// users.
		vipImage.setVisibility(user.isVip() ? View.VISIBLE : View.INVISIBLE);
		// The product count always comes from the stored current user, not from the user argument.
		productAmountText.setText(Const.Application.getMyself().getProducts() + "");
		// Builds one info line from optional parts, each skipped when absent; for example, a
		// female user with no location and weixin "abc" gives "女，微信号：abc".
		StringBuilder sb = new StringBuilder();
		// A gender of 0 is left out; any other value that is not FEMALE gets the male label.
		if (user.getGender()!=0) {
			sb.append(user.getGender()==User.FEMALE?"女":"男");
		}
		if (!StringUtils.isEmpty(user.getLocation())) {
			sb.append(" 常住" + user.getLocation());
		}
		// The literal text "null" counts as absent, just like an empty value.
		if (!StringUtils.isEmpty(user.getWeixin())&&!user.getWeixin().equals("null")) {
			sb.append("，微信号：" + user.getWeixin());
		}
		infoText.setText(sb.toString());
		// GONE collapses the signature line entirely when the user has no title.
		if (!StringUtils.isEmpty(user.getTitle())) {
			contentText.setText(user.getTitle());
			contentText.setVisibility(View.VISIBLE);
		} else {
			contentText.setVisibility(View.GONE);
		}
		followerText.setText(user.getFollowers() + "");
		attentionAmountText.setText(user.getFollowing() + "");
	}
}
