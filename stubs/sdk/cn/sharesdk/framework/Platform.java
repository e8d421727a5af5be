// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setShareType(int type) {
			mParams.put("shareType", type);
		}

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			mParams.put("imageUrl", imageUrl);
		}

		public void setTitleUrl(String titleUrl) {
			mParams.put("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			mParams.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			mParams.put("siteUrl", siteUrl);
		}

		public void setComment(String comment) {
			mParams.put("comment", comment);
		}

		public void setLatitude(float latitude) {
			mParams.put("latitude", latitude);
		}

		public void setLongitude(float longitude) {
			mParams.put("longitude", longitude);
		}
	}

	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Authorises the test account (system property galletra.test.uid) and reports its name. */
	public void showUser(String account) {
		mDb.put(System.getProperty("galletra.test.uid", "1000001"));
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", mDb.getUserName());
		complete(ACTION_USER_INFOR, res);
	}

	/** Posts nothing anywhere; the share completes at once. */
	public void share(ShareParams params) {
		if (!mDb.isValid())
			mDb.put(System.getProperty("galletra.test.uid", "1000001"));
		complete(ACTION_SHARE, new HashMap<String, Object>(params.mParams));
	}

	/**
	 * Every action ends in onComplete, posted to the main looper, and with no listener the result
	 * is dropped; onError and onCancel are never called here, unlike ShareSDK, which reports
	 * failures and cancellations through them.
	 */
	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener listener = mListener;
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(Platform.this, action, res);
				}
			});
	}
}
