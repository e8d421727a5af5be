/*
 * Wraps each tab's title in a row together with a small red dot that starts invisible. Callers
 * switch each tab's dot on or off by position through setDotVisibility.
 */
package com.galletra.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Tab strip whose tabs carry an unread dot beside the title, hidden until setDotVisibility.
 */
public class MainMessageTabStrip extends PagerSlidingTabStrip {
	private ArrayList<View> dots = new ArrayList<View>();

	public MainMessageTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createTab(int position, TextView title) {
		// The base class builds tabs from position 0 upward on every setViewPager call, so
		// clearing at 0 drops the old dots and keeps each list index equal to its tab position.
		if (position == 0) {
			dots.clear();
		}
		LinearLayout tab = new LinearLayout(getContext());
		tab.setGravity(Gravity.CENTER);
		// The title's side padding moves to the wrapper so the dot sits right beside the text.
		tab.setPadding(title.getPaddingLeft(), 0, title.getPaddingRight(), 0);
		title.setPadding(0, 0, 0, 0);
		tab.addView(title);
		View dot = new View(getContext());
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(Color.RED);
		dot.setBackgroundDrawable(circle);
		// INVISIBLE rather than GONE keeps the dot's space, so the tab's width does not change
		// when the dot appears.
		dot.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
		params.gravity = Gravity.TOP;
		params.leftMargin = dp(2);
		params.topMargin = dp(8);
		tab.addView(dot, params);
		dots.add(dot);
		return tab;
	}

	public void setDotVisibility(int position, int visibility) {
		// Positions at or past the number of built tabs are ignored.
		if (position < dots.size()) {
			dots.get(position).setVisibility(visibility);
		}
	}
}
