// Stand-in for the Umeng update SDK: only the members the app calls are present.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** There is never a newer version: update() reports status 1 ("no update") to the listener. */
public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(1, null);
				}
			});
	}
}
