/*
 * Plays one voice clip at a time through a single MediaPlayer owned by a lazily created singleton.
 * play() toggles: the same button while its clip is Playing stops it; otherwise a clip on another
 * button is stopped, the new button, path and bar are recorded and playback starts. While the
 * state is Playing, a background thread posts progress through a Handler that sets the bar.
 * stopPlaying resets and hides the bar and restores the play icon; it also runs when a clip
 * completes.
 */
package com.galletra.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.galletra.R;
import com.galletra.protocol.HttpClient;

import java.io.IOException;

public class VoicePlayer {
	public enum PlayState {
		None, Playing, Pause
	}

	private static VoicePlayer instance = null;
	private String voicePath = "";// 设置播放文件的路径
	private View playButton = null;// 这里设置播放按钮
	private MediaPlayer mediaPlayer = null;
	private PlayState mPlayState = PlayState.None;
	private ProgressBar mProgressBar = null;

	/**
	 * Updates posted by the progress thread are applied only while a clip is active and a bar is
	 * set.
	 */
	private Handler mPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (instance.mPlayState != PlayState.None
					&& instance.mProgressBar != null) {
				instance.mProgressBar.setProgress(msg.arg1);

			}
		}
	};

	private VoicePlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlaying();
					}
				});
	}

	public static VoicePlayer getInstance() {
		if (instance == null) {
			instance = new VoicePlayer();
		}
		return instance;
	}

	public PlayState getPlayState() {
		return instance.mPlayState;
	}

	public void play(Context ctx, String path, View button, ProgressBar bar) {
		play(ctx, path, button, bar, 0);
	}

	public void play(Context ctx, String path, View button, ProgressBar bar,
			long totailLen) {
		if (button == instance.playButton && instance.mPlayState == PlayState.Playing) {// 对于同一个按钮同一条音频
			stopPlaying();
		} else {
			if (button != instance.playButton
					&& instance.mPlayState != PlayState.None
					&& !StringUtils.isEmpty(instance.voicePath)) {
				stopPlaying();
			}
			instance.playButton = button;
			instance.voicePath = path;
			instance.mProgressBar = bar;
			AssetManager am = ctx.getAssets();
			try {
				if (instance.fileDescriptor != null) {
					instance.fileDescriptor.close();
					instance.fileDescriptor = null;
				}
				instance.fileDescriptor = am.openFd(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			startPlaying(totailLen);
		}

	}

	private AssetFileDescriptor fileDescriptor;// 音频文件

	public void stop() {
		if (instance.mPlayState != PlayState.None) {
			stopPlaying();
		}
	}

	public void pause() {
		pausePlaying();
	}

	private void startPlaying(final long totalLen) {
		// Resuming from Pause skips reset and prepare, so the same button continues where it
		// paused; only from None is the source reloaded from the server address of voicePath.
		if (instance.mPlayState == PlayState.None) {
			try {
				instance.mediaPlayer.reset();
				instance.mediaPlayer.setDataSource(HttpClient.toServer(instance.voicePath));
				instance.mediaPlayer.prepare();//开始预加载
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

		}
		instance.mPlayState = PlayState.Playing;

		instance.mediaPlayer.start();
		instance.mProgressBar.setVisibility(View.VISIBLE);
		instance.mProgressBar.setProgress(0);

		// 播放期间定时刷新进度条
		new Thread() {
			@Override
			public void run() {
				long tlen;
				while (mPlayState == PlayState.Playing) {
					Message msg = new Message();
					// A duration of 0 falls back to the caller's totalLen; if both are 0 or less
					// the loop ends and the bar stays at 0.
					if (instance.mediaPlayer.getDuration() == 0) {
						tlen = totalLen;
					} else
						tlen = instance.mediaPlayer.getDuration();// 音频总长度
					if (tlen <= 0) {
						break;
					}

					// Position is scaled to the bar's max: max 100, position 3000 ms and length
					// 12000 ms give 25. Sleeping length/50 ms, at least 1, yields about 50 updates
					// per clip, every 240 ms here.
					msg.arg1 = (int) ((instance.mProgressBar.getMax() * instance.mediaPlayer
							.getCurrentPosition()) / tlen);
					// 播放进度
					instance.mPlayHandler.sendMessage(msg);
					try {
						Thread.sleep(Math.max(tlen / 50, 1));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		instance.playButton
				.setBackgroundResource(R.drawable.selector_status_stop_button);
	}

	private void pausePlaying() {
		instance.mediaPlayer.pause();
		instance.mPlayState = PlayState.Pause;
		instance.playButton
				.setBackgroundResource(R.drawable.selector_status_play_button);
	}

	private void stopPlaying() {
		instance.mPlayState = PlayState.None;
		instance.mProgressBar.setProgress(0);
		instance.mediaPlayer.stop();
		instance.mProgressBar.setVisibility(View.GONE);
		instance.playButton
				.setBackgroundResource(R.drawable.selector_status_play_button);
	}
}
