/*
 * Builds a list footer from a layout resource and switches it between two modes. In loading mode
 * it shows an animated progress indicator and loading text. In idle mode it shows a load-more
 * prompt. The owner adds getView() to its list and calls setMode as loading starts and ends.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.galletra.R;

public class ListFootView {

	private Context mContext;
	private View view = null;
	private Animation operatingAnim = null;

	public static enum Mode {
		Loading, None
	}

	public ListFootView(Context context) {
		mContext = context;
		init();
	}

	/**
	 * The layout is inflated with a null parent, so the footer takes its layout params from the
	 * list it is added to. The linear interpolator makes the loaded animation run at an even
	 * speed.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.layout_pulllist_footer, null);

		operatingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	public View getView() {
		return view;
	}

	public void setBackgroundColor(int color) {
		view.setBackgroundColor(color);
	}
	
	public void setMode(Mode mode) {
		View progress = view.findViewById(R.id.progressBar);
		TextView text = (TextView) view.findViewById(R.id.text);

		switch (mode) {
		case Loading:
			progress.setVisibility(View.VISIBLE);
			progress.startAnimation(operatingAnim);
			text.setText("正在加载...");
			break;
		case None:
			progress.clearAnimation();
			// INVISIBLE rather than GONE keeps the indicator's space, so the label does not shift
			// between modes.
			progress.setVisibility(View.INVISIBLE);
			text.setText("加载更多");
			break;
		}
	}
}
