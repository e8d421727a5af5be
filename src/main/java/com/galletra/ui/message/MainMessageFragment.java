/*
 * Hosts five notification pages (private messages, @, comments, likes and follows) in a ViewPager
 * driven by MainMessageTabStrip. The fragments array holds the page fragments and is kept pointed
 * at the instances the pager actually uses. currentFragment tracks the selected page, so onRefresh
 * and page changes reload it. Notification types and page indices differ by
 * NotificationController.TypeMessage in both directions. A broadcast receiver, added on start and
 * removed on destroy, reloads the private message page on NEW_MESSAGE and redraws the tab dots on
 * REFRESH_TIP.
 */
package com.galletra.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.ui.base.TabChildFragment;
import com.galletra.util.Utils;
import com.galletra.controller.NotificationController;
import com.galletra.ui.WelcomeActivity;

public class MainMessageFragment extends TabChildFragment {
	private MainMessageTabStrip tabs;
	private ViewPager pager;
	private FragmentAdapter adapter;

	private View rootView = null;

	/**
	 * Indexed by page position; rebuilt in initViews and updated by instantiateItem.
	 */
	private MainNotifyChildFragment[] fragments = new MainNotifyChildFragment[5];
	private MainNotifyChildFragment currentFragment = null;
	private MessageBroadcastReciver rec = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.actvy_main_message, null);
		findViews();
		initViews();
		setListeners();
		// When opened from a push, the push type picks the starting page as type minus
		// TypeMessage; type 0 and any type up to 5 leave the first page selected.
		if (getActivity().getIntent().getIntExtra("mode", 0) == WelcomeActivity.FROM_PUSH) {
			int type = getActivity().getIntent().getIntExtra("type", 0);
			if (type != 0) {
				if (type > 5) {
					pager.setCurrentItem(type - NotificationController.TypeMessage);
					currentFragment = fragments[type - NotificationController.TypeMessage];
				}
			}
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		register();
	}

	@Override
	public void onDestroy() {
		if (rec != null) {
			getActivity().unregisterReceiver(rec);
			rec = null;
		}
		super.onDestroy();
	}

	private void findViews() {
		tabs = (MainMessageTabStrip) rootView.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
	}

	private void initViews() {

		adapter = new FragmentAdapter(getActivity()
				.getSupportFragmentManager());

		// A limit of 5 covers all five pages, so no page is destroyed once it has been created and
		// the user swipes away.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(adapter);

		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);
		tabs.setIndicatorColor(Color.rgb(240, 108, 85));
		tabs.setIndicatorHeight(Utils.dip2px(getActivity(), 2.0F));
		tabs.setBackgroundColor(0x00FFFFFF);
		tabs.setTextSize(Utils.dip2px(getActivity(), 14.0F));
		tabs.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		// Page 0 is the private message list; pages 1 to 4 share MainNotifyCommonFragment, each
		// given the argument shown. currentFragment starts at page 0 to match the pager's initial
		// page.
		fragments = new MainNotifyChildFragment[5];
		fragments[0] = new MainMessagePrivateMessageFragment();
		fragments[1] = MainNotifyCommonFragment.newInstance(1);
		fragments[2] = MainNotifyCommonFragment.newInstance(2);
		fragments[3] = MainNotifyCommonFragment.newInstance(4);
		fragments[4] = MainNotifyCommonFragment.newInstance(3);
		currentFragment = fragments[0];
	}

	private void setListeners() {
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int which) {
				selectedFragment(which);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabs.setOnTabItemClickListener(new MainMessageTabStrip.OnTabItemClickListener() {

			@Override
			public void onTabItemClick(int position) {
			}
		});
	}

	/**
	 * The tip cleared is this page's notification type, page index plus TypeMessage, the inverse
	 * of the push mapping in onCreateView.
	 */
	private void selectedFragment(int which) {
		currentFragment = fragments[which];
		currentFragment.getDatas();
		ControllerFactory.self().getNotification().clearTip(which + NotificationController.TypeMessage);
	}

	public class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Titles in page order; getCount returns this length, which has to match the five-slot
		 * fragments array.
		 */
		private final String[] TITLES = { "私信", "@", "评论", "喜欢", "关注" };

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances for pages not yet added to the fragment manager.
			return fragments[position];
		}

		/**
		 * The fragment manager may hand back an existing fragment, for example one restored after
		 * recreation, rather than the one from getItem. Storing the returned object keeps
		 * fragments and currentFragment pointing at the instances in use, so getDatas calls reach
		 * them.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (currentFragment == fragments[position]) {
				currentFragment = (MainNotifyChildFragment) item;
			}
			fragments[position] = (MainNotifyChildFragment) item;
			return item;
		}

	}

	private void register() {
		// Returns early while registered, so repeated onStart calls add a single receiver.
		if (rec != null) {
			return;
		}
		rec = new MessageBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galletra.ACTION.REFRESH_TIP");
		filter.addAction("com.galletra.ACTION.NEW_MESSAGE");
		getActivity().registerReceiver(rec, filter);
	}

	public class MessageBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the private message page is reloaded on a new message, whichever page is
			// showing.
			if (intent.getAction().equals("com.galletra.ACTION.NEW_MESSAGE")) {
				fragments[0].getDatas();
			} else if (intent.getAction().equals("com.galletra.ACTION.REFRESH_TIP")) {
				// Each of the five tips drives the dot of the tab at the same position: message,
				// @, comment, like, follow; INVISIBLE keeps the dot's space in the tab.
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeMessage)) {
					tabs.setDotVisibility(0, View.VISIBLE);
				} else {
					tabs.setDotVisibility(0, View.INVISIBLE);
				}
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeAt)) {
					tabs.setDotVisibility(1, View.VISIBLE);
				} else {
					tabs.setDotVisibility(1, View.INVISIBLE);
				}
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeComment)) {
					tabs.setDotVisibility(2, View.VISIBLE);
				} else {
					tabs.setDotVisibility(2, View.INVISIBLE);
				}
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeLike)) {
					tabs.setDotVisibility(3, View.VISIBLE);
				} else {
					tabs.setDotVisibility(3, View.INVISIBLE);
				}
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeAttention)) {
					tabs.setDotVisibility(4, View.VISIBLE);
				} else {
					tabs.setDotVisibility(4, View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Reloads whichever page was last selected or chosen from a push.
		currentFragment.getDatas();
	}
}
