/*
 * Builds a screen from a shared action bar layout that has left, center and right slots in a top
 * bar and a content area below it. onCreate sets that layout, then calls findViews, initViews and
 * setListeners in that order. Subclasses overriding the later two can therefore rely on the slot
 * and layout fields being filled. findViews asks the four abstract factory methods for views and
 * adds each non-null one to its slot. Pressing back plays a push-right animation.
 */
package com.galletra.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galletra.R;

public abstract class ActionBarActivity extends BaseActivity {
	protected View topBar = null;

	protected ViewGroup topLeftView = null;
	protected View topLeftLayout = null;

	protected ViewGroup topCenterView = null;
	protected View topCenterLayout = null;

	protected ViewGroup topRightView = null;
	protected View topRightLayout = null;

	protected ViewGroup contentView = null;
	protected View contentLayout = null;

	protected ViewGroup rootView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar);
		findViews();
		initViews();
		setListeners();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed has finished the activity, so the exit uses these
		// animations instead of the default ones.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void findViews() {
		rootView = (ViewGroup) findViewById(R.id.rootview);
		topBar  = findViewById(R.id.top_bar);
		topLeftView  = (ViewGroup) findViewById(R.id.top_bar_left_layout);
		topCenterView  = (ViewGroup) findViewById(R.id.top_bar_center_layout);
		topRightView  = (ViewGroup) findViewById(R.id.top_bar_right_layout);
		contentView = (ViewGroup) findViewById(R.id.content_layout);

		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A subclass returns null to leave a slot empty; the matching layout field then stays
		// null, so later code that reads it must check for null.
		if(null != getLeftWidget(inflater)) {
			topLeftLayout = getLeftWidget(inflater); 
			topLeftView.addView(topLeftLayout);
		}
		if(null != getRightWidget(inflater)) {
			topRightLayout = getRightWidget(inflater);
			topRightView.addView(topRightLayout);
		}
		if(null != getCenterWidget(inflater)) {
			topCenterLayout = getCenterWidget(inflater);
			topCenterView.addView(topCenterLayout);
		}

		if(null != getContentWidget(inflater)) {
			contentLayout = getContentWidget(inflater);
			// Only the content view gets MATCH_PARENT params, so it fills the whole area under the
			// bar.
			contentView.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	protected void initViews() {
	}

	protected void setListeners() {
	}

	protected abstract View getLeftWidget(LayoutInflater inflater);
	protected abstract View getRightWidget(LayoutInflater inflater);
	protected abstract View getCenterWidget(LayoutInflater inflater);
	protected abstract View getContentWidget(LayoutInflater inflater);

	protected ViewGroup getRootView() {
		return rootView;
	}
}
