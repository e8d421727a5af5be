package com.galletra.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.component.Loading;
import com.galletra.util.Const;

/**
 * Base of every screen: keeps itself as the application's current activity, shows the loading
 * dialog and hands controller events to the UI thread.
 */
public abstract class BaseActivity extends FragmentActivity {
	private Loading mLoading = new Loading();
	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Const.Application.setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Const.Application.setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		stopLoading();
		super.onDestroy();
	}

	public BaseActivity getActivity() {
		return this;
	}

	public void startLoading(String msg) {
		if (!mLoading.isShow()) {
			mLoading.start(this, msg);
		}
	}

	public void stopLoading() {
		mLoading.stop();
	}

	/**
	 * Wraps l so that it runs on the UI thread and is no longer called once this screen is destroyed.
	 */
	public EventListener createUIEventListener(final EventListener l) {
		return new EventListener() {
			@Override
			public void onEvent(final EventId id, final EventArgs args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!mDestroyed) {
							l.onEvent(id, args);
						}
					}
				});
			}
		};
	}
}
