/*
 * Plays back a saved product: it loads the image through the resource controller, lays tag views
 * over it, and plays the clip given by "voicePath". Playback uses the same None, Playing and Pause
 * cycle, with a polling thread posting progress to mPlayHandler. If the clip cannot be prepared,
 * the activity finishes before any listener is attached.
 */
package com.galletra.ui.product;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Tag;
import com.galletra.util.GetTagView;
import com.galletra.util.Utils;

import java.io.IOException;
import java.util.List;

public class VocImgViewActivity extends Activity {
	private ImageView imageView = null;
	private RelativeLayout imageLayout = null;
	private MediaPlayer mPlayer = null;
	
	private TextView timeText = null;
	private View playLayout = null;
	private String mVoicePath = "";
	private ProgressBar mProgressBar = null;
	@Override
	public void onStop() {
		super.onStop();
		if(mPlayState == PlayState.Playing){
			stopPlaying();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting None first makes a running progress thread leave its loop. mPlayer is always
		// created in onCreate before any early return, so release needs no null check.
		mPlayState = PlayState.None;
		mPlayer.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocimg_view_activity);

		imageView = (ImageView)findViewById(R.id.vocimg_view_activity_imageview);
		imageLayout = (RelativeLayout)findViewById(R.id.vocimg_view_activity_imagelayout);
		timeText = (TextView) findViewById(R.id.vocimg_view_activity_voice_time);
		mProgressBar = (ProgressBar)findViewById(R.id.vocimg_view_activity_progressbar);
		playLayout = findViewById(R.id.vocimg_view_activity_transparent_view);
		
		int screenWidth = Utils.getScreenWidth(this);
		imageLayout.getLayoutParams().width = screenWidth;
		imageLayout.getLayoutParams().height = screenWidth;

		String imagePath = getIntent().getStringExtra("imagePath");
		ControllerFactory.self().getResource().displayProductImage(imageView, imagePath );

		List<Tag> tags = getIntent().getParcelableArrayListExtra("tags");
		for(int i=0;i < tags.size();i++){
			View view = GetTagView.getTabView(this, tags.get(i));
			((TextView)view.findViewById(R.id.tab_text)).setText((tags.get(i)).getContent());
			// Index 1 puts each tag just after the first child, so later tags precede earlier
			// ones.
			imageLayout.addView(view,1);
		}
		mVoicePath = getIntent().getStringExtra("voicePath");
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mVoicePath);
			mPlayer.prepare();
		} catch (IOException e) {
			// Closes the screen when the clip cannot be read; the early return leaves every
			// listener unset.
			finish();
			return;
		}
		
		// Milliseconds become whole seconds by truncation: 4700 ms shows "4''".
		timeText.setText(mPlayer.getDuration()/1000+"''");
		
		findViewById(R.id.vocimg_view_activity_transparent_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// None prepares and starts a new play, Pause resumes; taps while Playing are
				// ignored.
				if(mPlayState == PlayState.None){
					startPlaying();
				}else if(mPlayState == PlayState.Pause){
					startPlaying();
				}
			}
		});
		findViewById(R.id.vocimg_view_activity_bottom_cancellayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image pauses playback only while a clip is playing.
				if(mPlayState == PlayState.Playing){
					pausePlaying();
				}
			}
		});
		
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resetting to None makes the next tap prepare the clip again.
				stopPlaying();
			}
		});
	}
	
	private Handler mPlayHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Ignores messages once stopped, so a late update cannot undo the reset to 0.
			if(mPlayState != PlayState.None){
				mProgressBar.setProgress(msg.arg1);
			}
		};
	};
	
	private enum PlayState{
		None,Playing,Pause
	}
	private PlayState mPlayState = PlayState.None;
	/**
	 * Only from None is the player reset and prepared again; a failure restores the overlay and
	 * leaves the state unchanged.
	 */
	private void startPlaying(){
		playLayout.setVisibility(View.INVISIBLE);
		if(mPlayState == PlayState.None){
			try {
				mPlayer.reset();
				mPlayer.setDataSource(mVoicePath);
				mPlayer.prepare();
			} catch (IOException e) {
				playLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		// Must be set before the thread starts, or its loop would exit immediately.
		mPlayState = PlayState.Playing;
		mPlayer.start();
		// Reports playback progress to the UI about 50 times per clip
		new Thread(){
			public void run(){
				while(mPlayState == PlayState.Playing){
					Message msg = new Message();
					// Integer maths: max 100, position 1500 ms, duration 6000 ms gives 25; the
					// sleep below would be 120 ms.
					msg.arg1 = mProgressBar.getMax() * mPlayer.getCurrentPosition() / mPlayer.getDuration();
					mPlayHandler.sendMessage(msg);
					try {
						Thread.sleep(mPlayer.getDuration()/50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	private void pausePlaying(){
		playLayout.setVisibility(View.VISIBLE);
		mPlayer.pause();
		mPlayState = PlayState.Pause;
	}
	private void stopPlaying(){
		playLayout.setVisibility(View.VISIBLE);
		// State goes to None before the bar resets, so queued progress messages are dropped.
		mPlayState = PlayState.None;
		mProgressBar.setProgress(0);
		mPlayer.stop();
	}
}
