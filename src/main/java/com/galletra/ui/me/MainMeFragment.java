/*
 * Renders the "me" tab, which holds a profile summary of the signed-in user and buttons that open
 * settings, profile editing, sold orders, bought orders, liked products, the user's own page, own
 * products and cash. onCreateView inflates the layout, sends all clicks to this fragment,
 * subscribes to login events and fills the summary from the cached signed-in user. invalidate
 * redraws the summary in three cases: on creation, on a successful login event, and from
 * onRefresh. onRefresh fetches the user's info again and runs when the edit screen returns. The
 * login listener is added in onCreateView and removed in onDestroyView, so each created view holds
 * one registration.
 */
package com.galletra.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galletra.ui.base.TabChildFragment;
import com.galletra.ui.cash.MyCashActivity;
import com.galletra.ui.order.OrderBuyedListActivity;
import com.galletra.ui.order.OrderSelledActivity;
import com.galletra.ui.setting.SettingActivity;
import com.galletra.ui.sns.UserActivity;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;

public class MainMeFragment extends TabChildFragment implements View.OnClickListener {
	
	private View rootView = null;
	
	private View settingButton = null;
	private View saledButton = null;
	private View buyedButton = null;
	private View likedButton = null;
	private View myPageButton = null;
	private View myCashButton = null;
	private View myProductButton = null;
	private TextView nameText = null;
	private TextView productAmountText = null;
	private TextView attentionAmountText = null;
	private TextView followerText = null;
	
	private TextView infoText = null;
	private TextView contentText = null;
	
	private View userLayout = null;
	
	/**
	 * Request code that marks a return from UserEditActivity in onActivityResult.
	 */
	private static final int REQUEST_FOR_EDIT = 1;
	
	/**
	 * Kept in a final field so that the same instance can be passed to removeListener in
	 * onDestroyView.
	 */
	private final EventListener loginListener = new EventListener() {
		@Override
		public void onEvent(EventId id, EventArgs args) {
			StatusEventArgs statusArgs = (StatusEventArgs) args;
			if (statusArgs.isSuccess()) {
				
				//logined
				invalidate(Const.Application.getMyself());
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.actvy_main_me, null);
		findViews();
		initViews();
		setListeners();
		
		EventCenter.self().addListener(EventId.Login, loginListener);
		
		User user = Const.Application.getMyself();
		// Draws right away from the cached signed-in user, without waiting for a network fetch.
		invalidate(user);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Unsubscribes before the view goes away, so a later login does not try to redraw views
		// that no longer exist.
		EventCenter.self().removeListener(loginListener);
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any return from the edit screen, including a cancel,
		// triggers a refresh.
		if (requestCode == REQUEST_FOR_EDIT) {
			
			// refresh
			onRefresh();
		}
	}
	
	private void findViews() {
		settingButton = rootView.findViewById(R.id.top_bar_right_layout);
		saledButton = rootView.findViewById(R.id.saled_button);
		buyedButton = rootView.findViewById(R.id.buyed_button);
		likedButton = rootView.findViewById(R.id.liked_button);
		myPageButton = rootView.findViewById(R.id.mypage_button);
		myCashButton = rootView.findViewById(R.id.mycash_button);
		myProductButton = rootView.findViewById(R.id.myproduct_button);
		nameText = (TextView) rootView.findViewById(R.id.name_text);
		productAmountText = (TextView) rootView.findViewById(R.id.product_amount_text);
		attentionAmountText = (TextView) rootView.findViewById(R.id.attention_amount_text);
		followerText = (TextView) rootView.findViewById(R.id.follower_text);
		infoText = (TextView) rootView.findViewById(R.id.info_text);
		contentText = (TextView) rootView.findViewById(R.id.content_text);
		userLayout = rootView.findViewById(R.id.user_info_layout);
	}
	
	private void initViews() {
	}
	
	private void setListeners() {
		settingButton.setOnClickListener(this);
		saledButton.setOnClickListener(this);
		buyedButton.setOnClickListener(this);
		likedButton.setOnClickListener(this);
		myPageButton.setOnClickListener(this);
		myCashButton.setOnClickListener(this);	
		userLayout.setOnClickListener(this);	
		myProductButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// One intent is built and each case sets its target class on it. Unknown ids fall to
		// default and start nothing.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.top_bar_right_layout:
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.user_info_layout:
			intent.setClass(getActivity(), UserEditActivity.class);
			// Started for result so that onActivityResult can refresh the summary after editing.
			startActivityForResult(intent, REQUEST_FOR_EDIT);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.saled_button:
			intent.setClass(getActivity(), OrderSelledActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.buyed_button:
			intent.setClass(getActivity(), OrderBuyedListActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.liked_button:
			intent.setClass(getActivity(), LikedProductActivity.class);
			
			// LikedProductActivity reads this "id" extra, with 0 as its default.
			intent.putExtra("id", Const.Application.getMyself().getId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mypage_button:
			intent.setClass(getActivity(), UserActivity.class);
			
			// Passes the whole signed-in user as a bundle under "user", not just the id.
			intent.putExtra("user", Const.Application.getMyself().toBundle());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.myproduct_button:
			intent.setClass(getActivity(), MyProductActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mycash_button:
			intent.setClass(getActivity(), MyCashActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Only a successful response redraws the summary. A failure leaves the current display
		// unchanged.
		ControllerFactory.self()
			.getUser()
			.getUserInfo(
					Const.Application.getMyself().getId(), 
					"",
					new EventListener() {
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
	 * Fills the UI with the given user's info.
	 * @param user
	 */
	private void invalidate(User user) {
		// The head view is looked up on each call instead of being stored by findViews.
		UserHeadImageView head = (UserHeadImageView) rootView.findViewById(R.id.user_head);
		head.setUser(user);
		head.setIsShowVip(true);
		nameText.setText(user.getName());
		// The product count comes from the cached signed-in user, not from the user argument.
		productAmountText.setText(Const.Application.getMyself().getProducts() + "");
		
		StringBuilder sb = new StringBuilder();
		// Gender 0 adds nothing, FEMALE adds 女, and any other value adds 男. For example, FEMALE
		// with location "X" and Weixin "abc" gives "女 常住X，微信号：abc".
		if (user.getGender() != 0) {
			sb.append(user.getGender() == User.FEMALE ? "女":"男");
		}
		if (!StringUtils.isEmpty(user.getLocation())) {
			sb.append(" " + "常住" + user.getLocation());
		}
		// The literal text "null" is treated like an empty value, so it is never displayed as a
		// Weixin id.
		if (!StringUtils.isEmpty(user.getWeixin()) && !user.getWeixin().equals("null")) {
			sb.append("，" + "微信号：" + user.getWeixin());
		}
		infoText.setText(sb.toString());
		
		// GONE removes the line's space entirely when there is no title, rather than leaving a
		// blank gap.
		if (!StringUtils.isEmpty(user.getTitle())) {
			contentText.setText(user.getTitle());	
			contentText.setVisibility(View.VISIBLE);
		}else
		{
			contentText.setVisibility(View.GONE);
		}
		
		// Concatenating with an empty string turns the counts into text, so they do not go to the
		// int overload of setText.
		followerText.setText(user.getFollowers() + "");
		attentionAmountText.setText(user.getFollowing() + "");
	}
}
