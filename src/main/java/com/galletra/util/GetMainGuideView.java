/*
 * Builds a floating guide label. Depending on where, it inflates one of two TextView layouts, then
 * sets the text and the layout params. After the view is posted, it runs a short wobble of
 * alternating ±2 degree rotations about the view's centre. The two animations start each other
 * from their end listeners. A one-element array shared by the closures counts the swings, and only
 * the left listener can end the chain.
 */
package com.galletra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;

public class GetMainGuideView {
	public static final int RIGHT = 1;
	public static final int CENTER = 2;
	public static View getView(Context context, int where, String text, RelativeLayout.LayoutParams params) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE );
		int id;
		// Any value other than CENTER, including RIGHT, selects the right-text layout.
		if (where == CENTER) {
			id = R.layout.main_guide_centertext;
		} else {
			id = R.layout.main_guide_righttext;
		}
		final TextView view = (TextView) inflater.inflate(id, null);
		view.setText(text);
		view.setLayoutParams(params);
		// Each swing covers 4 degrees, pivoting at half the view's own width and height.
		final RotateAnimation rotateAnimation_left = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		final RotateAnimation rotateAnimation_right = new RotateAnimation(2f, -2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation_left.setDuration(30);
		rotateAnimation_right.setDuration(30);
		// An array is used because the anonymous classes can capture only final locals, yet they
		// must update the count.
		final int[] viewPace = {0};
		rotateAnimation_left.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Counting the posted start, left and right alternate for seven 30 ms swings (left
				// four times, right three), about 210 ms in all. Then this view's count resets
				// to 0.
				if (viewPace[0] == 7) {
					viewPace[0] = 0;
				} else {
					view.startAnimation(rotateAnimation_right);
					viewPace[0]++;
				}
			}
		});
		rotateAnimation_right.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The right swing always hands back to the left one, so the chain can end only
				// after a left swing.
				view.startAnimation(rotateAnimation_left);
				viewPace[0]++;
			}
		});
		// Starting the animation is deferred to the view's message queue, so it runs after getView
		// has returned and the caller can add the view.
		view.post(new Runnable() {
			
			@Override
			public void run() {
				view.startAnimation(rotateAnimation_left);
				viewPace[0]++;
			}
		});
		// The params are RelativeLayout.LayoutParams, so the caller should add this view to a
		// RelativeLayout.
		return view;
	}
}
