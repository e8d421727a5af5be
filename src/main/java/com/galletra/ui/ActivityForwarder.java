/*
 * Opens a user's profile screen by putting User.toBundle into the "user" extra of a UserActivity
 * intent, then starting it with push-left transitions.
 */
package com.galletra.ui;

import android.app.Activity;
import android.content.Intent;

import com.galletra.R;
import com.galletra.model.User;
import com.galletra.ui.sns.UserActivity;

/**
 * 方便跳转activity 的工具类
 */
public class ActivityForwarder {


	/**
	 * 用户信息activity
	 * 
	 * @param user
	 * @param activity
	 */
	public static void toUserActivity(User user, Activity activity) {
		Intent intent = new Intent(activity, UserActivity.class);
		intent.putExtra("user", user.toBundle());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

}
