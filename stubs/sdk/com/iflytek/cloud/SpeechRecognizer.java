// Stand-in for the iFlytek MSC speech SDK: only the members the app calls are present.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Hears no audio: each session recognises the text of the system property galletra.speech.text. */
public class SpeechRecognizer {
	private final HashMap<String, String> mParams = new HashMap<String, String>();

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		listener.onInit(0);
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	/** The result is in the iat JSON form {"ws":[{"cw":[{"w":text}]}]}. */
	public int startListening(final RecognizerListener listener) {
		listener.onBeginOfSpeech();
		final String result;
		try {
			JSONObject word = new JSONObject().put("w", System.getProperty("galletra.speech.text", "test voice"));
			result = new JSONObject().put("ws", new JSONArray().put(new JSONObject().put("cw", new JSONArray().put(word)))).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(new RecognizerResult(result), true);
				listener.onEndOfSpeech();
			}
		});
		return 0;
	}

	public void stopListening() {
	}
}
