// Stand-in for the iFlytek MSC speech SDK: only the members the app calls are present.
package com.iflytek.cloud;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onEvent(int eventType, int arg1, int arg2, String msg);

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);
}
