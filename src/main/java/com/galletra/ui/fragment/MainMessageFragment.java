/*
 * Hosts five message tabs in a ViewPager driven by a tab strip, each backed by a notify child
 * fragment, and keeps track of the current one. Selecting a page makes it current, loads its data
 * and clears its tip through the notification controller; onRefresh reloads the current page. A
 * broadcast receiver registered on start reloads the private-message page when new messages arrive
 * and sets the tab dots from the controller's tip flags. Push launches and tip clearing map page
 * index i to notification type TypeMessage + i.
 */
package com.galletra.ui.fragment;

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
import com.galletra.ui.widget.MainMessageTabStrip;
import com.galletra.util.Utils;
import com.galletra.controller.NotificationController;
import com.galletra.ui.WelcomeActivity;

public class MainMessageFragment extends TabChildFragment {
	private View rootView = null;
	private FragmentAdapter adapter;
	private MainNotifyChildFragment currentFragment = null;
	/**
	 * Sized for the five tabs; initViews fills it, and the adapter later swaps in the instances
	 * the fragment manager actually attaches.
	 */
	private MainNotifyChildFragment[] fragments = new MainNotifyChildFragment[5];
	private MainMessageTabStrip tabs;
	private ViewPager pager;
	private MessageBroadcastReciver receiver = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_message_fragment, null);
		findViews();
		initViews();
		setListeners();
		// When the screen is opened from a push, the notification type picks the starting page;
		// for example, type TypeMessage + 2 opens page 2 and makes that fragment current.
		if (getActivity().getIntent().getIntExtra("mode",0)==WelcomeActivity.FROM_PUSH) {
			int type = getActivity().getIntent().getIntExtra("type", 0);
			pager.setCurrentItem(type-NotificationController.TypeMessage);
			currentFragment = fragments[type-NotificationController.TypeMessage];
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered on the first start only.
		register();
	}

	@Override
	public void onDestroy() {
		// The receiver lives from the first start until destroy, so it keeps updating the tabs
		// while the fragment is stopped.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void findViews() {
		tabs = (MainMessageTabStrip) rootView.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
	}

	private void initViews() {
		adapter = new FragmentAdapter(this.getActivity()
				.getSupportFragmentManager());
		// A limit of five keeps all five pages attached, so switching tabs does not tear down a
		// child fragment.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(adapter);
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(Color.rgb(240, 108, 85));
		tabs.setIndicatorHeight(Utils.dip2px(this.getActivity(), 2));
		tabs.setBackgroundColor(0xFFFFFF);
		tabs.setTextSize(Utils.dip2px(this.getActivity(), 14));
		tabs.setTextColor(0xFF000000);
		fragments = new MainNotifyChildFragment[5];
		fragments[0] = new MainMessageSmsFragment();
		fragments[1] = MainNotifyCommonFragment.newInstance(1);
		fragments[2] = MainNotifyCommonFragment.newInstance(2);
		fragments[3] = MainNotifyCommonFragment.newInstance(4);
		fragments[4] = MainNotifyCommonFragment.newInstance(3);
		// The first page stays current until a page is selected or a push launch picks another.
		currentFragment = fragments[0];
	}

	private void setListeners() {
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int which) {
				selectedFragment(which);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		tabs.setOnTabItemClickListener(new MainMessageTabStrip.OnTabItemClickListener() {
			@Override
			public void onTabItemClick(int position) {

			}
		});
	}

	/**
	 * Runs on every page change: makes the page current, reloads it and clears the tip for type
	 * which + TypeMessage.
	 */
	private void selectedFragment(int which) {
		currentFragment = fragments[which];
		currentFragment.getDatas();
		ControllerFactory.self().getNotification().clearTip(which + NotificationController.TypeMessage);
	}

	private void register() {
		// Guard so that repeated onStart calls do not register a second receiver.
		if (receiver != null) {
			return;
		}
		MessageBroadcastReciver rec = new MessageBroadcastReciver();
		receiver = rec;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galletra.ACTION.REFRESH_TIP");
		filter.addAction("com.galletra.ACTION.NEW_MESSAGE");
		getActivity().registerReceiver(rec, filter);
	}

	@Override
	public void onRefresh() {
		currentFragment.getDatas();
	}

	/**
	 * A new-message broadcast reloads only the first page; a tip-refresh broadcast redraws all
	 * five dots.
	 */
	public class MessageBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.galletra.ACTION.NEW_MESSAGE")) {
				fragments[0].getDatas();
			} else if (intent.getAction().equals("com.galletra.ACTION.REFRESH_TIP")) {
				// Each dot is set both ways, so a tip cleared elsewhere also hides its dot.
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeMessage)) {
					tabs.setDotVisibility(0, View.VISIBLE);
				}else{
					tabs.setDotVisibility(0, View.INVISIBLE);
				}
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeAt)) {
					tabs.setDotVisibility(1, View.VISIBLE);
				}else{
					tabs.setDotVisibility(1, View.INVISIBLE);
				}
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeComment)) {
					tabs.setDotVisibility(2, View.VISIBLE);
				}else{
					tabs.setDotVisibility(2, View.INVISIBLE);
				}
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeLike)) {
					tabs.setDotVisibility(3, View.VISIBLE);
				}else{
					tabs.setDotVisibility(3, View.INVISIBLE);
				}
				if (ControllerFactory.self().getNotification()
						.isShowTip(NotificationController.TypeAttention)) {
					tabs.setDotVisibility(4, View.VISIBLE);
				}else{
					tabs.setDotVisibility(4, View.INVISIBLE);
				}
			}
		}
	}

	public class FragmentAdapter extends FragmentPagerAdapter {

		private final String[] TITLES = { "私信", "@", "评论", "喜欢", "关注" };

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class may return a fragment the manager restored instead of calling
			// getItem. The array and currentFragment are therefore pointed at the instance
			// actually shown, so later getDatas calls reach the attached fragment.
			Object item = super.instantiateItem(container, position);
			if (currentFragment == fragments[position]) {
				currentFragment = (MainNotifyChildFragment) item;
			}
			fragments[position] = (MainNotifyChildFragment) item;
			return item;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		/**
		 * Called only when the manager has no fragment for the position; it returns the instance
		 * created in initViews.
		 */
		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}
	}
}
