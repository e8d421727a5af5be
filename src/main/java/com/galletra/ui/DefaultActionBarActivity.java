/*
 * Fills three action-bar slots for ActionBarActivity subclasses: a back image on the left, a title
 * TextView in the centre whose text comes from getActionTitle, and no right widget. setListeners
 * makes the left view call onBackPressed, so subclasses that override it must call super to keep
 * that behaviour.
 */
package com.galletra.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.ui.base.ActionBarActivity;

/**
 * 
 * 默认的actionbar默认有个返回按钮。另外提供{@code topTitleText}，标题TextView
 * 
 */
public abstract class DefaultActionBarActivity extends ActionBarActivity {

	protected TextView topTitleText = null;

	@Override
	protected View getCenterWidget(LayoutInflater inflater) {
		// topTitleText is only assigned here, so it stays null until the base requests the centre
		// widget.
		topTitleText = (TextView) inflater.inflate(R.layout.actionbar_title_text, null);
		topTitleText.setText(getActionTitle());
		return topTitleText;
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// topLeftView must already be non-null when setListeners runs.
		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DefaultActionBarActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected View getRightWidget(LayoutInflater inflater) {
		// Returning null leaves the right slot without a widget.
		return null;
	}

	@Override
	protected View getLeftWidget(LayoutInflater inflater) {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.selector_top_back);
		// CENTER_VERTICAL only applies when the image's parent is a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setLayoutParams(params);
		return imageView;
	}

	protected abstract String getActionTitle();

}
