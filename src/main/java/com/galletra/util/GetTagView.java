/*
 * Inflates a tag label, sets its text and places it in a RelativeLayout by margins scaled from the
 * tag's fractional offsets. The Tag is stored as the view's tag.
 */
package com.galletra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.Tag;

/**
 * Builds a tag view for an image square of screen width: direction 1 keeps the left margin,
 * otherwise the right one.
 */
public class GetTagView {
	public static View getTabView(Context context, Tag tag) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_text_item, null);
		((TextView) view.findViewById(R.id.tab_text)).setText(tag.getContent());
		// Both offsets scale by the screen width: on a 1080 px screen an x of 0.25 gives a 270 px
		// margin.
		int side = Utils.getScreenWidth(context);
		int x = (int) (tag.getxMargin() * side);
		int y = (int) (tag.getyMargin() * side);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (tag.getDirection() == 1) {
			params.setMargins(x, y, 0, 0);
		} else {
			params.setMargins(0, y, x, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		view.setLayoutParams(params);
		view.setTag(tag);
		return view;
	}
}
