/*
 * Records microphone audio either through the iFlytek SpeechRecognizer, which saves raw PCM to
 * srcPath while streaming recognized words, or through a MediaRecorder that writes AMR-NB straight
 * to destPath. process() starts a session after reset(), and stop() ends whichever path is
 * running. Recognizer results are parsed from JSON, sent word by word as RecognizeResult events
 * and collected in sb. On the last result, or on an error other than the fallback code, the PCM is
 * converted to AMR and RecognizeEnd fires. canRecognize picks the path and is set back to true
 * once a fallback recording starts, so the next process() tries recognition first.
 */
package com.galletra.controller.operation;

import android.media.AmrInputStream;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.ResourceController;
import com.galletra.controller.event.IntEventArgs;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventId;
import com.galletra.util.Const;
import com.galletra.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecordAndRecognitionOperation extends Operation {
	/**
	 * Raw PCM saved by the recognizer through asr_audio_path; toConvertFile reads it.
	 */
	private static final String srcPath = ResourceController.getTmpPath()
			+ "/raw.pcm";
	/**
	 * AMR output, written by toConvertFile or directly by MediaRecorder; getFileName returns it.
	 */
	private static final String destPath = ResourceController.getTmpPath()
			+ "/dest.amr";
	private static final Logger logger = new Logger("recognition");
	/**
	 * Set to false only by error 20001.
	 */
	private boolean canRecognize = true;
	private MediaRecorder mRecorder = null;
	private SpeechRecognizer mIatRecognizer = null;
	private StringBuilder sb = new StringBuilder();

	public String getRecognitionResult() {
		return sb.toString();
	}

	public String getFileName() {
		return RecordAndRecognitionOperation.destPath;
	}

	@Override
	public void process() {
		// Stops any running recognizer or recorder and clears the old text, so a repeated call or
		// the fallback restart never leaves two sessions capturing audio.
		reset();
		if (canRecognize) {
			mIatRecognizer = SpeechRecognizer.createRecognizer(
					Const.Application, new InitListener() {
						public void onInit(int code) {

						}
					});

			mIatRecognizer.setParameter("asr_audio_path",
					srcPath);
			mIatRecognizer.setParameter("speech_timeout", "60000");
			mIatRecognizer.setParameter("vad_eos", "60000");
			mIatRecognizer.setParameter("vad_bos", "60000");
			mIatRecognizer.setParameter("cloud_grammar", null);
			mIatRecognizer.setParameter("domain", "iat");
			// 8000 Hz matches AmrInputStream, which encodes 8 kHz 16-bit mono PCM into AMR-NB.
			mIatRecognizer.setParameter("sample_rate", "8000");
			mIatRecognizer.setParameter("search_area", "全选全选");
			mIatRecognizer.startListening(recognizerListener);
		} else {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setOutputFile(destPath);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				// prepare must succeed before start; on failure the recorder is released and no
				// volume polling begins.
				mRecorder.prepare();
			} catch (IOException e) {
				logger.e("prepare() failed");
				mRecorder.release();
				mRecorder = null;
				return;
			}
			mRecorder.start();
			// Message 0 reschedules itself every 200 ms until stop removes it.
			mVoiceHandler.sendEmptyMessageDelayed(0, 200);
			canRecognize = true;
		}
	}

	public void stop() {
		// Nulling each reference lets stop run safely again from reset when nothing is active.
		if (null != mIatRecognizer) {
			mIatRecognizer.stopListening();
			mIatRecognizer = null;
		}
		if (null != mRecorder) {
			// Pending polls are removed before release so the handler never reads amplitude from a
			// released recorder.
			mVoiceHandler.removeMessages(0);
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void clearRecgnizeResult() {
		sb = new StringBuilder();
	}

	private void reset() {
		stop();
		clearRecgnizeResult();
		new File(srcPath).deleteOnExit();
		new File(destPath).deleteOnExit();
	}

	private int getVolumn() {
		// getMaxAmplitude gives the peak since the last call, 0 to 32767, so the level is 0 to 21;
		// for example, 15000 / 1500.0 gives 10.
		return (int) (mRecorder.getMaxAmplitude() / 1500.0);
	}

	private Handler mVoiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifyEvent(EventId.VolumeChanged, new IntEventArgs(getVolumn()));
				sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	private void toConvertFile() {
		InputStream inStream = null;
		AmrInputStream aStream = null;
		OutputStream outStream = null;
		try {
			inStream = new FileInputStream(srcPath);
			aStream = new AmrInputStream(inStream);
			File desFile = new File(destPath);
			desFile.deleteOnExit();
			desFile.createNewFile();
			outStream = new FileOutputStream(desFile);
			// AMR file header "#!AMR\n"
			outStream.write('#');
			outStream.write('!');
			outStream.write('A');
			outStream.write('M');
			outStream.write('R');
			outStream.write('\n');
			// AmrInputStream yields only raw frames, so the header must come first; frames are
			// copied in 1024-byte chunks until read returns no more. Errors are only printed, and
			// callers still send RecognizeEnd.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = aStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, len);
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failing close does not skip the others.
			if (null != outStream) {
				try {
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != aStream) {
				try {
					aStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != inStream) {
				try {
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			logger.d("begin speech");
		}

		@Override
		public void onError(SpeechError error) {
			logger.d("speech error " + error.getErrorCode());
			// On error 20001, restart as a plain recording without recognition
			if (error.getErrorCode() == 20001) {
				canRecognize = false;
				// Posting defers process(), which stops this recognizer, until this callback has
				// returned.
				Const.Application.getHandler().post(new Runnable(){
					@Override
					public void run() {
						process();						
					}					
				});				
			} else {
				// Any other error ends the session: keep the clip recorded so far and report the end.
				toConvertFile();
				notifyEvent(EventId.RecognizeEnd, null);
			}
		}

		@Override
		public void onEndOfSpeech() {
			logger.d("end speech");
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			try {
				String text = null;
				JSONTokener tokener = new JSONTokener(results
						.getResultString());
				JSONObject joResult = new JSONObject(tokener);
				// Each "ws" entry is a word slot whose "cw" array holds candidates; only the first
				// candidate's "w" is used, e.g. {"ws":[{"cw":[{"w":"hi"}]}]} gives "hi". A parse
				// error drops the rest of this result, but isLast is still handled.
				JSONArray words = joResult.getJSONArray("ws");
				for (int i = 0; i < words.length(); i++) {
					JSONObject wsItem = words.getJSONObject(i);
					JSONArray items = wsItem.getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					text = obj.getString("w");
					notifyEvent(EventId.RecognizeResult, new StringEventArgs(
							OperErrorCode.Success, text));
					sb.append(text);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Converting only after the last result means the PCM file is complete.
			if (isLast) {
				toConvertFile();
				notifyEvent(EventId.RecognizeEnd, null);
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
			notifyEvent(EventId.VolumeChanged, new IntEventArgs(volume));
		}

	};
}
