/*
 * Shows a recorded voice clip as a tappable widget. Tapping the inflated layout toggles playback
 * of the file at mVoicePath through one MediaPlayer. The delete icon stops playback and then
 * passes the root view to the listener, and reaching the end of the clip also stops playback.
 * While audio plays, a background thread samples the player position and posts it to mPlayHandler,
 * which forwards it to VoicePlayingBackground to draw progress. mPlayState is shared by the click
 * handlers, the thread and the handler, and setting it to None ends the sampling loop.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;

import java.io.IOException;

public class VoicePlayLayout {
	public enum PlayState{
		None,
		Playing;
	}
	public static interface OnDeleteClickListener{
		void onDelete(View onDeleteView);
	}
	private Context mContext = null;
	private View playLayout = null;
	private String mVoicePath = "";
	private MediaPlayer mPlayer = null;
	private VoicePlayingBackground playingBackground = null;
	private ImageView playButton;
	private PlayState mPlayState = PlayState.None;
	private long duration;
	/**
	 * Samples that arrive after a stop are dropped, so a late position cannot redraw progress over
	 * the reset bar. Math.max keeps the divisor in onDraw above zero when duration is 0.
	 */
	private Handler mPlayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mPlayState != PlayState.None){
				playingBackground.setValue(msg.arg1, Math.max(duration, 1));
			}
		}
	};
	private OnDeleteClickListener onDeleteClickListener = null;
	private boolean isPublish;
	/**
	 * time is treated as seconds: it is shown with a '' suffix and used as the progress maximum
	 * against positions that setValue divides by 1000.
	 */
	public VoicePlayLayout(Context context,String path,long time,OnDeleteClickListener onDeleteClickListener,boolean isPublish) {
		mContext = context;
		mVoicePath = path;
		mPlayer = new MediaPlayer();
		duration = time;
		this.onDeleteClickListener = onDeleteClickListener;
		this.isPublish = isPublish;
		init();
	}
	
	public String getVoicePath(){
		return mVoicePath;
	}
	
	/**
	 * Only the path and the duration are written. Restoring them means passing both back into the
	 * constructor.
	 */
	public void onSaveInstanceState(Bundle outState){
		outState.putString("voicePath", mVoicePath);
		outState.putLong("duration", duration);
	}
	/**
	 * 初始化
	 */
	private void init(){
		playLayout = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.voice_playing_layout, null);
		playingBackground = (VoicePlayingBackground) playLayout.findViewById(R.id.playing_background);
		playButton = (ImageView) playLayout.findViewById(R.id.play_image);
		ImageView deleteButton = (ImageView) playLayout.findViewById(R.id.delete_image);
		TextView timeText = (TextView) playLayout.findViewById(R.id.time_text);
		// For example, a duration of 12 is shown as 12''.
		timeText.setText(new StringBuilder().append(duration).append("\'\'").toString());
		// The delete icon is visible only when isPublish is true.
		if(!isPublish){
			deleteButton.setVisibility(View.GONE);
		}
		playLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPlayState == PlayState.None){
					startPlaying();
				}else{
					stopPlaying();
				}
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback is stopped before the listener runs, so the audio is not left playing
				// once the owner handles the view.
				if(mPlayState == PlayState.Playing){
					stopPlaying();
				}
				onDeleteClickListener.onDelete(playLayout);
			}
		});
		// Completion resets the state, the icon and the progress bar, exactly like a manual stop.
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlaying();
			}
		});
	}
	/**
	 * 开始播放
	 */
	private void startPlaying() {
		if(mPlayState == PlayState.None){
			try {
				// reset returns the player to the idle state so that setDataSource can be called
				// again after an earlier stop. If an IOException occurs, the state stays None and
				// the icon is unchanged.
				mPlayer.reset();
				mPlayer.setDataSource(mVoicePath);
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		// The state is set before the thread starts, so the loop condition already holds on its
		// first check.
		mPlayState = PlayState.Playing;
		mPlayer.start();
		playButton.setImageResource(R.drawable.publish_pause);
		new Thread(){
			public void run() {
				while(mPlayState == PlayState.Playing){
					Message msg = new Message();
					msg.arg1 = mPlayer.getCurrentPosition();
					mPlayHandler.sendMessage(msg);
					try {
						// The sleep time is a long division: a duration of 120 gives 2 ms between
						// samples.
						Thread.sleep(duration/50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			};
		}.start();
	} 
	/**
	 * 停止播放
	 */
	private void stopPlaying() {
		// The state is cleared first, so the sampling loop exits and mPlayHandler ignores any
		// queued samples.
		mPlayState = PlayState.None;
		playingBackground.setValue(0, Math.max(duration, 1));
		mPlayer.stop();
		playButton.setImageResource(R.drawable.publish_play);
	}
	public View getView(){
		return playLayout;
	}
	
}
