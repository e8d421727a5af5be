/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setViewPager rebuilds one
 * title per page, wraps each through the overridable createTab and installs PageListener.
 * PageListener updates currentPosition and currentOffset, centres the current tab, redraws, and
 * forwards each event to the listener given to setOnPageChangeListener. onDraw paints the
 * indicator from those two fields. Text size and colour sit in fields that updateTabStyles
 * reapplies to every title.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of page titles over a ViewPager with an indicator bar under the current page. Tabs share
 * the width when they fit and scroll when they don't.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	public interface OnTabItemClickListener {
		void onTabItemClick(int position);
	}

	private LinearLayout tabsContainer;
	/**
	 * The plain titles, kept apart from the possibly wrapped tab views so that style changes reach
	 * the TextViews.
	 */
	private ArrayList<TextView> titles = new ArrayList<TextView>();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private OnTabItemClickListener tabItemClickListener;
	private Paint indicatorPaint = new Paint();
	private int indicatorHeight;
	private int textSize;
	private int textColor = Color.BLACK;
	private int tabPadding;
	private int currentPosition = 0;
	private float currentOffset = 0f;
	/**
	 * Last scroll state from the pager; onPageSelected uses it to tell a jump from a swipe.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(Color.rgb(240, 108, 85));
		indicatorHeight = dp(2);
		tabPadding = dp(12);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
	}

	protected int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any page listener already on the pager; other code receives the events by
		// registering through setOnPageChangeListener.
		pager.setOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		tabsContainer.removeAllViews();
		titles.clear();
		PagerAdapter adapter = pager.getAdapter();
		// Tabs are rebuilt from scratch, so this must be called again after the adapter's pages or
		// titles change.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView title = new TextView(getContext());
			title.setText(adapter.getPageTitle(i));
			title.setGravity(Gravity.CENTER);
			title.setSingleLine();
			title.setPadding(tabPadding, 0, tabPadding, 0);
			titles.add(title);
			View tab = createTab(i, title);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moving the pager comes back through PageListener, which moves the indicator;
					// the tab click listener is told afterwards.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
					if (tabItemClickListener != null) {
						tabItemClickListener.onTabItemClick(position);
					}
				}
			});
			// Weight 1 with the fill-viewport setting makes tabs share spare width when they fit,
			// while a wider row just scrolls.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		updateTabStyles();
	}

	/**
	 * Builds the view of one tab around its title; subclasses may wrap the title.
	 */
	protected View createTab(int position, TextView title) {
		return title;
	}

	private void updateTabStyles() {
		for (TextView title : titles) {
			// Sizes are in pixels; the default is 14 sp, converted in the constructor.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			title.setTextColor(textColor);
		}
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setTextSize(int px) {
		textSize = px;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		textColor = color;
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setOnTabItemClickListener(OnTabItemClickListener listener) {
		tabItemClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setViewPager has built tabs, or when the position is past the
		// last tab.
		if (currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// While the pager scrolls, the bar slides towards the next tab.
		if (currentOffset > 0f && currentPosition + 1 < tabsContainer.getChildCount()) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Both edges are interpolated: current tab at 0..100, next at 100..220 and offset 0.5
			// give a bar from 50 to 160.
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		// The bar fills the bottom indicatorHeight pixels of the strip.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private void scrollToChild(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Puts the point offset through the tab at the strip's middle: left 300, width 100,
			// offset 0.5 and strip width 400 give 300 + 50 - 150 = 200. HorizontalScrollView
			// clamps out-of-range values.
			scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The pager reports the left page and the fraction towards the next one; onDraw and
			// the scroll both read these.
			currentPosition = position;
			currentOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A jump without scrolling (e.g. before the first layout) only reports the selection.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				// During a drag or settle, onPageScrolled already moves the indicator, so setting
				// the position here as well would make it jump ahead.
				currentPosition = position;
				currentOffset = 0f;
				scrollToChild(position, 0f);
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Stored for onPageSelected.
			scrollState = state;
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
