// Stand-in for the iFlytek MSC speech SDK: only the members the app calls are present.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records 16-bit mono PCM from the microphone until stopListening, saving it to asr_audio_path and
 * reporting the level (0..30) as it goes; then the last result, the text of the system property
 * galletra.speech.text, arrives in the iat JSON form {"ws":[{"cw":[{"w":text}]}]}.
 */
public class SpeechRecognizer {
	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private volatile boolean mListening;
	private Thread mThread;
	private RecognizerListener mListener;

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		// Always reports code 0 (success) at once, where the SDK can report an error code.
		listener.onInit(0);
		return recognizer;
	}

	/**
	 * Only sample_rate and asr_audio_path change what this stub does; other keys are stored and
	 * ignored, where the SDK acts on them.
	 */
	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		int rate = Integer.parseInt(mParams.containsKey("sample_rate") ? mParams.get("sample_rate") : "16000");
		final int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), rate / 5);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		final String path = mParams.get("asr_audio_path");
		mListener = listener;
		mListening = true;
		record.startRecording();
		listener.onBeginOfSpeech();
		mThread = new Thread() {
			@Override
			public void run() {
				try (OutputStream out = path == null ? OutputStream.nullOutputStream() : new FileOutputStream(path)) {
					byte[] buf = new byte[size];
					for (int n; mListening && (n = record.read(buf, 0, size)) > 0;) {
						out.write(buf, 0, n);
						int peak = 0;
						for (int i = 0; i + 1 < n; i += 2)
							peak = Math.max(peak, Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8))));
						final int level = peak * 30 / 32768;
						mMain.post(new Runnable() {
							public void run() {
								listener.onVolumeChanged(level);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					record.stop();
					record.release();
				}
			}
		};
		mThread.start();
		return 0;
	}

	/**
	 * onError is never called in this stub, so no recognition failure ever reaches the listener.
	 */
	public void stopListening() {
		if (!mListening)
			return;
		mListening = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		final RecognizerListener listener = mListener;
		final String result;
		try {
			JSONObject word = new JSONObject().put("w", System.getProperty("galletra.speech.text", "test voice"));
			result = new JSONObject().put("ws", new JSONArray().put(new JSONObject().put("cw", new JSONArray().put(word)))).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(result), true);
			}
		});
	}
}
