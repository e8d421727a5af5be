/*
 * Shows a user's head image with a VIP badge and opens that user's page when tapped. Child views
 * come only from the attribute-set constructor, which inflates the layout into this view. setUser
 * then loads the head image through the resource controller and applies the badge rule.
 */
package com.galletra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.User;
import com.galletra.ui.ActivityForwarder;

public class UserHeadImageView extends RelativeLayout {

	private User mUser = null;
	private boolean mIsShowVip = true;
	private boolean mClickable = true;
	private ImageView mHeadView = null;
	private ImageView mIsVipView = null;

	/**
	 * Inflates nothing, so the head and badge views stay null when this constructor is used.
	 */
	public UserHeadImageView(Context context) {
		super(context);
	}

	public UserHeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_user_image, this);

		this.mHeadView = (ImageView) findViewById(R.id.img_head);
		this.mIsVipView = (ImageView) findViewById(R.id.img_vip);
	}

	@Override
	protected void onFinishInflate() {
		// The host context is cast to Activity at click time, so the view has to sit in an
		// Activity.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickable) {
					ActivityForwarder.toUserActivity(mUser,
							(Activity) getContext());
				}
			}
		});

		super.onFinishInflate();
	}

	public void setUser(User user) {
		this.mUser = user;
		setIsVipView();

		ControllerFactory.self().getResource()
				.displayUserImage(this.mHeadView, mUser.getHead());
	}

	public void setIsShowVip(boolean isVip) {
		mIsShowVip = isVip;
		setIsVipView();
	}

	private void setIsVipView() {
		if (mUser != null) {
			// The badge shows only when both the show flag and the user's VIP status are true.
			// Before setUser, setIsShowVip just records the flag.
			mIsVipView.setVisibility(mIsShowVip && mUser.isVip() ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * The click listener stays registered; passing false makes taps do nothing instead of opening
	 * the user page.
	 */
	public void enableClickable(boolean clickable) {
		mClickable = clickable;
	}
}
