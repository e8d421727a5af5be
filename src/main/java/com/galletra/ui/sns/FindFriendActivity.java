/*
 * Friend-finding screen made of a ViewPager with four tabs, bound to a PagerSlidingTabStrip.
 * findViews looks up both widgets, then initViews gives the pager its FragmentAdapter before
 * linking the strip. The tab count and titles come from the adapter's TITLES array. Each position,
 * including any not named in the switch, gets a new UserListFragment from newInstance with no
 * per-tab argument.
 */
package com.galletra.ui.sns;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.galletra.R;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.fragment.UserListFragment;
import com.galletra.ui.widget.PagerSlidingTabStrip;
import com.galletra.util.Utils;

public class FindFriendActivity extends DefaultActionBarActivity{
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	
	private FragmentAdapter adapter;
	
	@Override
	protected void findViews() {
		super.findViews();
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.fragment_pager);
	}

	@Override
	protected void initViews() {
		super.initViews();
		adapter = new FragmentAdapter(getActivity().getSupportFragmentManager());
		// With four pages, a limit of 4 keeps every page alive once it is created, instead of
		// destroying pages far from the current one.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);
		
		// Converts 4 dp to pixels for the current screen; at a density of 2.0 this gives 8 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Called after setAdapter, because the strip builds its tabs from the pager's adapter.
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(Color.rgb(0xF0, 0x6C, 0x55));
		tabs.setIndicatorHeight(Utils.dip2px(getActivity(), 2));
		// 0xFFFFFF has a zero alpha byte, so this color is fully transparent.
		tabs.setBackgroundColor(0xFFFFFF);
		// The size is converted from 14 dp to pixels before it is passed to the strip.
		tabs.setTextSize(Utils.dip2px(getActivity(), 14));
		tabs.setTextColor(Color.BLACK);
	}
	
	@Override
	protected String getActionTitle() {
		return "找好友";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.find_friend, null);
	}
	
	public class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * The order of these titles matches the pager positions, and the array length is the page
		 * count.
		 */
		private final String[] TITLES = {"新浪微博", "通讯录", "人人网", "微信"};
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

		/**
		 * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
		 * each tab gets its own instance.
		 */
		@Override
		public Fragment getItem(int position) {
			UserListFragment fragment = null;
			switch (position) {
			case 0:
				fragment = UserListFragment.newInstance();
				break;
			case 1:
				fragment = UserListFragment.newInstance();
				break;
			case 2:
				fragment = UserListFragment.newInstance();
				break;
			default:
				fragment = UserListFragment.newInstance();
			}
			return fragment;
		}
	}
}
