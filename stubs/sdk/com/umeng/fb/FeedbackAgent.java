// Stand-in for the Umeng feedback SDK: only the members the app calls are present.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

/** Opens the SDK's feedback screen. */
public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		mContext.startActivity(new Intent(mContext, ConversationActivity.class));
	}
}
