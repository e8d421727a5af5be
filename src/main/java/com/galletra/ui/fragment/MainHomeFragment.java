/*
 * Home screen with three swipeable pull-to-refresh lists (friends, nearby, latest) under a sliding
 * tab strip, plus a top bar with left and right menu icons. listViews holds one list per page, in
 * the same order as the pager positions and the tab titles. currentIndex tracks the selected page,
 * so the menu icons, the top-bar tap and onRefresh all act on that page's list. Changing page
 * updates currentIndex, resets both icons from the new list's modes, hides the left icon except on
 * the first page, reloads that list's data and stops voice playback.
 */
package com.galletra.ui.fragment;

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
import com.galletra.ui.widget.FriendPullToRefreshListView;
import com.galletra.ui.widget.HotPullToRefreshListView;
import com.galletra.ui.widget.MainPullToRefreshListView;
import com.galletra.ui.widget.NearPullToRefreshListView;
import com.galletra.ui.widget.PagerSlidingTabStrip;
import com.galletra.util.Utils;
import com.galletra.util.VoicePlayer;

/**
 * 	主页
 */
public class MainHomeFragment extends TabChildFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	
    private View rootView = null;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private FragmentAdapter adapter;
    private ImageView rightMenu = null;
    private ImageView leftMenu = null;
    private View topBar = null;
    /**
     * Selected pager position and index into listViews; starts at 0 to match the pager's first
     * page.
     */
    private int currentIndex = 0;
    /**
     * Indexed by page position and must keep the same length as FragmentAdapter.TITLES, which sets
     * the page count.
     */
    private MainPullToRefreshListView[] listViews = null;

    /**
     *	类MainHomeFragment的构造函数
     */
    public MainHomeFragment() {
    	
    }
    
 
    /**
     * 实现此方法的内容来在您的应用程序执行的时候产生一个fragment.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     rootView = inflater.inflate(R.layout.main_home_fragment, null);
		 findViews();
	     initViews();
	     setListeners();
		 return rootView;
	 }
 
    
    private void findViews() {
		rightMenu = (ImageView)rootView.findViewById(R.id.top_menu_right); 
		leftMenu = (ImageView)rootView.findViewById(R.id.top_menu_left);
		topBar = rootView.findViewById(R.id.top_layout);
    }
    
    private void initViews() {
        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.main_home_fragment_tabs);
        pager = (ViewPager) rootView.findViewById(R.id.main_home_fragment_pager);
        adapter = new FragmentAdapter();
 
        // Keeps up to three pages on each side alive, so all three lists stay attached once they
        // are created.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
 
        // Converts 4dp to pixels for the gap between pages.
        int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
 
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(Color.rgb(240, 108, 85));
        tabs.setIndicatorHeight(Utils.dip2px(getActivity(), 2));
        // Alpha is 0, so the strip's background is fully transparent.
        tabs.setBackgroundColor(0x00FFFFFF);
        tabs.setTextSize(Utils.dip2px(getActivity(), 14));
        tabs.setTextColor(Color.BLACK);

        listViews = new MainPullToRefreshListView[]{
        	new FriendPullToRefreshListView(getActivity(), 0),
        	new NearPullToRefreshListView(getActivity(), 1),
        	new HotPullToRefreshListView(getActivity(), 2),
        };
        
        currentIndex = 0;
    }
 
    private void setListeners() {
    	rightMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//right menu
				ViewGroup mainView = (ViewGroup)getActivity().findViewById(android.R.id.content);
				// The cast fails if the first child of the activity's content view is not a
				// RelativeLayout.
				RelativeLayout relativeLayout = (RelativeLayout)mainView.getChildAt(0);
				// Top bar height plus status bar height, less 8dp, is passed to the current list
				// as the menu's vertical offset; parentRight is a 5dp inset.
				int parentHeight = topBar.getLayoutParams().height + getStatusBarHeight();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int parentRight = Utils.dip2px(getActivity(), 5);

				listViews[currentIndex].onMenuClick(MainPullToRefreshListView.rightMenu, relativeLayout, rightMenu, parentHeight - Utils.dip2px(getActivity(), 8), parentRight);

			}
        });
    	
    	leftMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//left menu
				ViewGroup mainView = (ViewGroup)getActivity().findViewById(android.R.id.content);
				RelativeLayout relativeLayout = (RelativeLayout)mainView.getChildAt(0);
				int parentHeight = topBar.getLayoutParams().height + getStatusBarHeight();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int parentRight = Utils.dip2px(getActivity(), 5);
				listViews[currentIndex].onMenuClick(MainPullToRefreshListView.leftMenu, relativeLayout, leftMenu, parentHeight - Utils.dip2px(getActivity(), 8), parentRight);
			}
        });
    	
    	topBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the top bar calls gotoFirst on the list of the selected page.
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
			public void onPageSelected(int p) {
				// Only the first page shows the left menu icon.
				if (p != 0) leftMenu.setVisibility(View.INVISIBLE);
				else leftMenu.setVisibility(View.VISIBLE);
				currentIndex = p;
				// Icons are recomputed from the newly selected list's modes, so each page keeps
				// its own menu state.
				rightMenu.setImageResource(MainPullToRefreshListView.Mode.getImgRes(listViews[currentIndex].getRightMode()));
				leftMenu.setImageResource(MainPullToRefreshListView.Mode.getImgRes(listViews[currentIndex].getLeftMode()));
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
	public void onRefresh() {
		listViews[currentIndex].getDatas();
	}

	/**
	 * The top of the window's visible display frame is the height taken by the status bar above
	 * it.
	 */
	protected int getStatusBarHeight() {
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView()
		      .getWindowVisibleDisplayFrame(frame);
		return frame.top;
		
	}	    

    public class FragmentAdapter extends PagerAdapter {
 
        private final String[] TITLES = new String[]{"朋友", "附近", "最新"};
 
 
        @Override
        public View instantiateItem(ViewGroup container, int position) {
        	// Each page reuses the prebuilt list at that position, and its view is returned as the
        	// page key that isViewFromObject compares by identity.
        	MainPullToRefreshListView plv = listViews[position];  
            container.addView(plv.getView(), ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);  
            return plv.getView();
        }
 
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the list object stays in listViews and its view is added
            // again on the next instantiateItem.
            container.removeView((View) object);
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
 
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles line up by position with listViews: 0 friends, 1 nearby, 2 latest.
            return TITLES[position];
        }
 
        @Override
        public int getCount() {
            return TITLES.length;
        }
    }


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

	}
    
    
}
