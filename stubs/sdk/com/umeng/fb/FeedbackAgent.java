// Stand-in for the Umeng feedback SDK: only the members the app calls are present.
package com.umeng.fb;

import android.content.Context;

/** Opens no feedback screen. */
public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
