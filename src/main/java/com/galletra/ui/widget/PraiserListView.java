/*
 * Builds a horizontal row of up to eight circular praiser avatars plus a trailing "more" button,
 * sized so that nine slots fit across the screen. The constructor inflates the layout and calls
 * invalidate, which computes the avatar size and adds the starting views. addPraiser and
 * removePraiser then keep mData and the row's children in step when the current user is added or
 * removed. Tapping an avatar opens UserActivity for that user, and tapping the more button opens
 * LikerActivity with the feed id.
 */
package com.galletra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.User;
import com.galletra.ui.sns.LikerActivity;
import com.galletra.ui.sns.UserActivity;
import com.galletra.util.Const;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class PraiserListView {
	private Context mContext;
	private LinearLayout listView = null;
	private View rootView = null;
	private CircleImageView moreButton = null;
	private int type;
	private int imageWidth;
	private long feedId;
	/**
	 * The constructor and setData keep the caller's list object itself, so addPraiser and
	 * removePraiser change that list. setData only swaps the reference and does not touch the
	 * row's views.
	 */
	private ArrayList<User> mData = new ArrayList<User>();

	public PraiserListView(Context context, ArrayList<User> data, int type, long feedId) {
		this.mContext = context;
		this.type = type;
		this.mData = data;
		this.feedId = feedId;
		init();
	}

	private void init() {
		rootView = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.liker_listview, null);
		listView = (LinearLayout) rootView.findViewById(R.id.list_container);

		// The more button is inflated once and reused, and it is attached or detached as the count
		// crosses eight.
		moreButton = (CircleImageView) ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.circle_imageview, null);
		// invalidate must run before any avatar is built, because getPraiserItem sizes each avatar
		// with imageWidth.
		invalidate();

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LikerActivity.class);
				intent.putExtra("id", feedId);
				mContext.startActivity(intent);

				if (mContext instanceof Activity) {
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

	}

	public View getView() {
		return rootView;
	}

	/**
	 * Row height is one avatar plus 10 dp above and below.
	 */
	public int getHeight() {
		int margin = Utils.dip2px(mContext, 10);
		return imageWidth + margin * 2;
	}

	public void setData(ArrayList<User> data) {
		this.mData = data;
	}

	/**
	 * Worked case: with 8 praisers, adding makes 9, so more goes in at index 8 and the avatar at
	 * index 7 is dropped. The new avatar at index 0 then shifts the rest, leaving eight avatars
	 * followed by more.
	 */
	public void addPraiser() {
		mData.add(0, Const.Application.getMyself());
		if (mData.size() == 9) {
			listView.addView(moreButton, 8);
		}
		if (mData.size() > 8) {
			listView.removeViewAt(7);
		}
		listView.addView(getPraiserItem(Const.Application.getMyself()), 0);
	}

	/**
	 * Finds the current user by id and removes the first match from mData; index is left at that
	 * match's position.
	 */
	public void removePraiser() {
		int index = 0;
		for (index = 0; index < mData.size(); index++) {
			if (Const.Application.getMyself().getId() == mData.get(index).getId()) {
				mData.remove(index);
				break;
			}
		}

		// Only positions 0 to 7 hold a visible avatar, so a match at 8 or later changes only
		// mData. Worked case: 9 praisers with self at 2 leaves 8 in mData, so the avatar at 2 and
		// the more button go, and mData.get(7) refills view index 7.
		if (index < 8) {
			listView.removeViewAt(index);
			if (mData.size() == 8) {
				listView.removeView(moreButton);
			}

			if (mData.size() >= 8) {
				listView.addView(getPraiserItem(mData.get(7)), 7);
			}
		}
	}

	private View getPraiserItem(final User user) {
		LinearLayout.LayoutParams params = null;
		CircleImageView view = (CircleImageView)((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.circle_imageview,null);
		ControllerFactory.self().getResource().displayUserImage(view, user.getHead());
		params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		params.rightMargin = Utils.dip2px(mContext, 5);
        view.setLayoutParams(params);
        
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserActivity.class);
				intent.putExtra("user", user.toBundle());
				mContext.startActivity(intent);
				if (mContext instanceof Activity) {
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
        
		return view;
	}

	public void invalidate() {
		int margin = Utils.dip2px(mContext, 5);
		int screenWidth = Utils.getScreenWidth(mContext);
		int width = screenWidth - 4 * margin;
		int divider = 8 * margin;
		// Nine equal slots share the screen width minus four margins and eight gaps. Example: on a
		// 1080 px screen where 5 dp is 15 px, the width is (1080 - 60 - 120) / 9 = 100 px.
		imageWidth = (width - divider) / 9;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		moreButton.setLayoutParams(params);
		moreButton.setImageResource(R.drawable.selector_status_more_button);
		// At most eight avatars are added, and the more button takes the ninth slot only when
		// there are more than eight praisers.
		for (int count = 0; count < Math.min(8, mData.size()); count++) {
			listView.addView(getPraiserItem(mData.get(count)), count);
		}
		if (mData.size() > 8) {
			listView.addView(moreButton, 8);
		}
	}

	public void setVisibility(int visibilty) {
		rootView.setVisibility(visibilty);
	}
}
