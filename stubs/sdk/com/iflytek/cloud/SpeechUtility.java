// Stand-in for the iFlytek MSC speech SDK: only the members the app calls are present.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static void createUtility(Context context, String params) {
	}
}
