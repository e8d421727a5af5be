// Stand-in for the iFlytek MSC speech SDK: only the members the app calls are present.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int mCode;

	SpeechError(int code) {
		mCode = code;
	}

	public int getErrorCode() {
		return mCode;
	}
}
