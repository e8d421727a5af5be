/*
 * Shows a horizontal row of liker avatars for one feed item. The row holds the first eight users
 * of mData, followed by a more button once the list exceeds eight. invalidate() rebuilds the row
 * from scratch, while addPraiser() and removePraiser() add or remove the current user's avatar
 * without a rebuild. Tapping an avatar opens that user's profile, and tapping the more button
 * opens the full liker list for feedId.
 */
package com.galletra.ui.product;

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
import com.galletra.ui.widget.CircleImageView;
import com.galletra.util.Const;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class LikerList {

	private Context mContext;
	private LinearLayout listView = null;
	private int imageWidth;
	private View rootView = null;

	private CircleImageView moreButton = null;

	/**
	 * The list passed in is kept by reference, not copied, so addPraiser and removePraiser change
	 * the caller's list in place.
	 */
	private ArrayList<User> mData = new ArrayList<User>();
	private long feedId;

	public LikerList(Context context,
			ArrayList<User> data, int type, long feedId) {
		super();
		mContext = context;
		mData = data;
		this.feedId = feedId;
		init();
	}

	private void init() {
		rootView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_liker_list, null);
		listView = (LinearLayout) rootView
				.findViewById(R.id.list_container);
		moreButton = (CircleImageView) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.widget_circle_imageview, null);
		invalidate();
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, LikerActivity.class);
				intent.putExtra("id", feedId);
				mContext.startActivity(intent);
				if (mContext instanceof Activity) {
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Uses imageWidth from the last invalidate(), plus 10dp of padding above and below.
	 */
	public int getHeight() {
		int padding = Utils.dip2px(mContext, 10f);
		return imageWidth + padding * 2;
	}

	/**
	 * Only swaps the backing list; the row keeps its old views until invalidate() is called.
	 */
	public void setData(ArrayList<User> data) {
		mData = data;
	}

	/**
	 * Prepends the current user and shifts the row one slot right. With eight likers shown, the
	 * list reaches nine: the more button goes in at slot 8, the avatar at slot 7 is dropped and
	 * the new avatar goes in at slot 0, leaving eight avatars plus the button.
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
	 * Removes the first entry whose id matches the current user. If it was among the eight shown,
	 * its view goes too; the more button is removed when nine drop to eight, and the liker now at
	 * index 7 fills the freed last slot.
	 */
	public void removePraiser() {
		int i = 0;
		for (; i < mData.size(); i++) {
			if (Const.Application.getMyself().getId() == mData.get(i).getId()) {
				mData.remove(i);
				break;
			}
		}
		if (i < 8) {
			listView.removeViewAt(i);
			if (mData.size() == 8) {
				listView.removeView(moreButton);
			}
			if (mData.size() >= 8) {
				listView.addView(getPraiserItem(mData.get(7)), 7);
			}
		}
	}

	private View getPraiserItem(User user) {
		final User temp = user;
		CircleImageView iv = (CircleImageView) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.widget_circle_imageview, null);
		ControllerFactory.self().getResource().displayUserImage(iv, user.getHead());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				imageWidth, imageWidth);
		params.rightMargin = Utils.dip2px(mContext, 5);
		iv.setLayoutParams(params);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UserActivity.class);
				intent.putExtra("user", temp.toBundle());
				mContext.startActivity(intent);
				if (mContext instanceof Activity) {
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		return iv;
	}

	@SuppressWarnings("deprecation")
	public void invalidate() {
		// Example at 1080px wide, with 5dp = 10px: listWidth = 1080 - 40 = 1040, and imageWidth =
		// (1040 - 80) / 9 = 106 after integer division.
		int padding = Utils.dip2px(mContext, 5f);
		int screenWidth = Utils.getScreenWidth(mContext);
		int listWidth = screenWidth - padding * 4;
		// the row holds nine slots: up to eight avatars plus the more button
		imageWidth = (listWidth - padding * 8) / 9;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				imageWidth, imageWidth);
		moreButton.setLayoutParams(params);
		moreButton.setImageResource(R.drawable.selector_status_more_button);
		
		listView.removeAllViewsInLayout();
		for (int i = 0; i < Math.min(8, mData.size()); i++) {
			listView.addView(getPraiserItem(mData.get(i)), i);
		}
		if (mData.size() > 8) {
			listView.addView(moreButton, 8);
		}
	}

	public void setVisibility(int visibilty) {
		rootView.setVisibility(visibilty);
	}
}
