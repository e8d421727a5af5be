/*
 * Application subclass holding process-wide state: the signed-in user, last known location,
 * current activity and a Handler created with the application. onCreate publishes the instance
 * through Const.Application, so controllers can reach it without a Context, and then starts the
 * speech utility.
 */
package com.galletra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.iflytek.cloud.SpeechUtility;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Location;
import com.galletra.model.User;
import com.galletra.util.Const;

public class XianApplication extends Application {
	private Handler handler = new Handler();
	private User mMyself = null;
	private Location location = null;

	public Handler getHandler() {
		return handler;
	}

	public User getMyself() {
		// Loaded lazily from the user controller's local store. If nothing is stored, an empty
		// User is cached instead, so this method never returns null; after setMyself(null) the
		// next call loads again.
		if (mMyself == null) {
			mMyself = ControllerFactory
					.self()
					.getUser()
					.getLocalUser();
			if (mMyself == null) {
				mMyself = new User();
			}
		}
		return mMyself;
	}

	public void setMyself(User self) {
		mMyself = self;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location loc) {
		this.location = loc;
	}

	public Activity getCurrentActivity() {
		return this.mCurrentActivity;
	}

	public void setCurrentActivity(Activity a) {
		this.mCurrentActivity = a;
	}

	private Activity mCurrentActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so controllers that read Const.Application, such as the notification and order
		// controllers, see this instance.
		Const.Application = this;
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
	}

	public static XianApplication getApplicaiton(Context context) {
		// Any other Context type, for example a Service, leaves app null, so the method returns
		// null rather than throwing.
		Object app = null;
		if (context instanceof Activity) {
			app = ((Activity) context).getApplication();
		} else if (context instanceof Application) {
			app = context;
		}
		return (XianApplication) app;
	}

}
