/*
 * Hosts three swipeable pull-to-refresh feeds (latest, friends, nearby) under a tab strip, with
 * menu buttons in the top bar. The ViewPager pages are the views of the MainPullToRefreshListView
 * objects in listViews. currentIndex, kept in step by the page-change listener, picks which feed
 * receives menu taps, top-bar taps and refreshes. onCreateView must run findViews, initViews and
 * setListeners in that order, because each uses fields the previous one sets.
 */
package com.galletra.ui.sns;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galletra.R;
import com.galletra.ui.base.TabChildFragment;
import com.galletra.ui.widget.PagerSlidingTabStrip;
import com.galletra.util.Utils;
import com.galletra.util.VoicePlayer;

public class MainHomeFragment extends TabChildFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	private View rootView = null;
	private ImageView rightMenu = null;
	private ImageView leftMenu = null;
	private View topBar = null;

	private int currentIndex = 0;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private FragmentAdapter adapter;

	/**
	 * The index equals both the pager position and the tab position: 0 latest, 1 friends, 2
	 * nearby.
	 */
	private MainPullToRefreshListView[] listViews = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.actvy_main_home, null);
		findViews();
		initViews();
		setListeners();
		return rootView;
	}

	private void findViews() {
		rightMenu = (ImageView) rootView.findViewById(R.id.top_menu_right);
		leftMenu = (ImageView) rootView.findViewById(R.id.top_menu_left);
		topBar = rootView.findViewById(R.id.top_layout);
	}

	private void initViews() {
		// 初始化viewPager和Slide
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.main_home_fragment_tabs);
		pager = (ViewPager) rootView.findViewById(R.id.main_home_fragment_pager);

		adapter = new FragmentAdapter();
		// With three pages, a limit of 3 keeps every instantiated page attached instead of
		// destroying it when it is swiped away.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);

		// Converts 4 dp to pixels; at a density of 2 this is 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);
		tabs.setIndicatorColor(Color.rgb(240, 108, 85));
		tabs.setIndicatorHeight(Utils.dip2px(getActivity(), 2));
		// An alpha of 0x00 makes the strip background fully transparent.
		tabs.setBackgroundColor(0x00FFFFFF);
		tabs.setTextSize(Utils.dip2px(getActivity(), 14));
		tabs.setTextColor(Color.BLACK);

		listViews = new MainPullToRefreshListView[] { new HotPullToRefreshListView(getActivity(), 0), new FriendPullToRefreshListView(
				getActivity(), 1), new NearPullToRefreshListView(getActivity(), 2) };

		// Starts hidden because the first page is 0 and only page 1 shows the left menu.
		leftMenu.setVisibility(View.INVISIBLE);
		currentIndex = 0;
	}

	private void setListeners() {
		rightMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RelativeLayout view = (RelativeLayout) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
				// The popup's top offset is the bar height plus the status bar height, reduced by
				// 8 dp below. With a 100 px bar, a 50 px status bar and a density of 2, that gives
				// 150 - 16 = 134 px.
				int top = topBar.getLayoutParams().height + getStatusBarHeight();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int right = Utils.dip2px(getActivity(), 5);
				// 1 is the right menu
				listViews[currentIndex].onMenuClick(MainPullToRefreshListView.rightMenu, view, rightMenu, top - Utils.dip2px(getActivity(), 8), right);
			}
		});

		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout view = (RelativeLayout) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
				int top = topBar.getLayoutParams().height + getStatusBarHeight();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int right = Utils.dip2px(getActivity(), 5);
				// 2 is the left menu
				listViews[currentIndex].onMenuClick(MainPullToRefreshListView.leftMenu, view, leftMenu, top - Utils.dip2px(getActivity(), 8), right);
			}
		});

		topBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the top bar sends the current feed back to its first entry.
				listViews[currentIndex].gotoFirst();
			}
		});

		tabs.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
			@Override
			public void onTabItemClick(int position) {
			}
		});

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the friends page, at position 1, shows the left menu button.
				if (1 != position) {
					leftMenu.setVisibility(View.INVISIBLE);
				} else {
					leftMenu.setVisibility(View.VISIBLE);
				}
				currentIndex = position;
				// The icons are reloaded from the new page's own modes, so each feed keeps its
				// choice across swipes.
				rightMenu.setImageResource(MainPullToRefreshListView.Mode.getImgRes(listViews[currentIndex].getRightMode()));
				leftMenu.setImageResource(MainPullToRefreshListView.Mode.getImgRes(listViews[currentIndex].getLeftMode()));

				// Every page selection reloads that feed and stops any voice playback.
				listViews[currentIndex].getDatas();
				VoicePlayer.getInstance().stop();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onRefresh() {
		// Only the visible feed is reloaded; the other onRefresh overload ignores its argument and
		// does nothing.
		listViews[currentIndex].getDatas();
	}

	protected int getStatusBarHeight() {
		// The visible display frame starts below the status bar, so its top equals that bar's
		// height.
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/**
	 * The pages are plain views taken from listViews, not fragments. getCount comes from TITLES,
	 * so TITLES must have no more entries than listViews.
	 */
	public class FragmentAdapter extends PagerAdapter {

		private final String[] TITLES = { "最新", "朋友", "附近" };

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			MainPullToRefreshListView plv = listViews[position];
			container.addView(plv.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The view itself is the page key, so isViewFromObject compares by identity and
			// destroyItem removes it directly.
			return plv.getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}

}
