/*
 * Shows a captured image as a square with its tags laid over it, plays the attached voice clip on
 * request, and passes the image path, voice path and tags on to ProductEditActivity. Playback runs
 * as a None, Playing and Pause cycle in mPlayState, which the tap listeners, the completion
 * callback and a background progress thread all read or set. The thread posts progress to
 * mPlayHandler, which updates the progress bar on the main thread. onCreate has to resolve the
 * voice path and create the player before findViews, initViews and setListeners run, because the
 * listeners use both.
 */
package com.galletra.ui.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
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
import com.galletra.model.Tag;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.GetTagView;
import com.galletra.util.Utils;

import java.io.IOException;
import java.util.List;

public class VocImageActivity extends BaseActivity {
	private ImageView mImageView = null;
	private RelativeLayout mImageLayout = null;
	private Bitmap mBitmap =null;
	private MediaPlayer mPlayer = null;
	
	private View mOKButton = null;
	private ProgressBar progressBar = null;
	private enum PlayState{
		None,Playing,Pause
	}
	/**
	 * Volatile because the progress thread polls it; once pause or stop moves it off Playing, that
	 * loop ends after its current sleep.
	 */
	private volatile PlayState mPlayState = PlayState.None;
	
	private TextView timeText = null;
	
	@Override
	public void onStop() {
		super.onStop();
		// Only a playing clip is stopped; resetting to None makes the next tap prepare the clip
		// again from the start.
		if(mPlayState == PlayState.Playing){
			stopPlaying();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mPlayer != null){
			mPlayer.release();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocimage_activity);
		// On recreation the path comes back under "voice", written by onSaveInstanceState;
		// otherwise it comes from the "voicePath" extra.
		if(savedInstanceState != null){
			mVoicePath = savedInstanceState.getString("voice");
		}else{
			mVoicePath = getIntent().getStringExtra("voicePath");
		}
		
		mPlayer = new MediaPlayer();
		// A failure here is only printed; the first tap still resets and prepares again, because
		// the state starts at None.
		try {
			mPlayer.setDataSource(mVoicePath);
			mPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		findViews();
		initViews();
		setListeners();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("voice", mVoicePath);
	}
	
	private View playLayout = null;
	/**
	 * Also fills reTakeButton and cancelButton, which are declared lower down, so setListeners
	 * must run after this.
	 */
	protected void findViews(){
		mImageView = (ImageView)findViewById(R.id.vocimage_activity_imageview);
		mOKButton = findViewById(R.id.vocimage_activity_bottom_oklayout);
		progressBar = (ProgressBar)findViewById(R.id.vocimage_activity_progressbar);
		mImageLayout = (RelativeLayout)findViewById(R.id.vocimage_activity_imagelayout);
		timeText = (TextView) findViewById(R.id.vocimage_activity_voice_time);
		playLayout = findViewById(R.id.vocimage_activity_transparent_view);
		reTakeButton = findViewById(R.id.vocimage_activity_bottom_retakelayout);
		cancelButton = findViewById(R.id.vocimage_activity_bottom_cancellayout);
	}
	
	protected void initViews(){
		if(getIntent().getBooleanExtra("shouldHideTop", false)){
			findViewById(R.id.vocimage_activity_top_layout).setVisibility(View.GONE);
		}
		
		// Width and height both equal the screen width, so the image area is a square.
		int screenWidth = Utils.getScreenWidth(this);
		mImageLayout.getLayoutParams().width = screenWidth;
		mImageLayout.getLayoutParams().height = screenWidth;
		
		List<Tag> tags = getIntent().getParcelableArrayListExtra("tags");
		// Each tag view goes in at child index 1, just after the first child, so later tags come
		// before earlier ones in child order.
		for(int i=0;i < tags.size();i++){
			View view = GetTagView.getTabView(this, tags.get(i));
			((TextView)view.findViewById(R.id.tab_text)).setText((tags.get(i)).getContent());
			mImageLayout.addView(view,1);
		}
		
		String imagePath = getIntent().getStringExtra("imagePath");
		mBitmap = BitmapFactory.decodeFile(imagePath);
		mImageView.setImageBitmap(mBitmap);
		
		int duration = getIntent().getIntExtra("time", 0);
		// "time" is read as whole seconds, and anything below 1 shows as one second: 0 gives
		// "1''", 7 gives "7''".
		if(duration < 1){
			timeText.setText("1''");
		}else{
			timeText.setText(duration+"''");
		}
	}
	
	private View cancelButton = null;
	private View reTakeButton = null;
	protected void setListeners(){
		playLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// None starts a new play and Pause resumes; a tap while Playing does nothing.
				if(mPlayState == PlayState.None){
					startPlaying();
				}else if(mPlayState == PlayState.Pause){
					startPlaying();
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The negative button sets RESULT_OK and goes back; the positive button only
				// closes the dialog.
				new AlertDialog.Builder(VocImageActivity.this).setTitle("你确定么")
				.setMessage("确认要取消并回到主界面么？")
                .setNegativeButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            	setResult(RESULT_OK);
                            	onBackPressed();                            
                            	}
                        })
                .setPositiveButton("取消", null).show();
			
			}
			
		});
		mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image acts as the pause control, and only while a clip is playing.
				if(mPlayState == PlayState.Playing){
					pausePlaying();
				}
			}
		});
		
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resets to None, so the next tap prepares the clip again before playing.
				stopPlaying();
			}
		});
		
		mOKButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPublish();
			}
		});
		
		reTakeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back without setting a result.
				onBackPressed();
			}
		});
	}
	/**
	 * From None the player is reset and prepared again, since stop leaves it needing prepare
	 * before start; from Pause it resumes where it paused. If preparing fails, the overlay comes
	 * back and the state stays as it was.
	 */
	private void startPlaying(){
		playLayout.setVisibility(View.INVISIBLE);
		if(mPlayState == PlayState.None){
			try {
				mPlayer.reset();
				mPlayer.setDataSource(mVoicePath);
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				playLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		// Set before the thread starts; otherwise the thread's loop condition would fail at once.
		mPlayState = PlayState.Playing;
		mPlayer.start();
		// Reports playback progress to the UI about 50 times per clip
		new Thread(){
			public void run(){
				while(mPlayState == PlayState.Playing){
					Message msg = new Message();
					// Multiplies before dividing so integer maths keeps precision, e.g. max 100,
					// position 3000 ms, duration 12000 ms gives 25.
					msg.arg1 = progressBar.getMax() * mPlayer.getCurrentPosition() / mPlayer.getDuration();
					mPlayHandler.sendMessage(msg);
					try {
						// A 12000 ms clip sleeps 240 ms between updates.
						Thread.sleep(mPlayer.getDuration()/50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	/**
	 * The progress thread sees Pause on its next check and exits; the next resume starts a new
	 * thread.
	 */
	private void pausePlaying(){
		playLayout.setVisibility(View.VISIBLE);
		mPlayer.pause();
		mPlayState = PlayState.Pause;
	}
	private void stopPlaying(){
		playLayout.setVisibility(View.VISIBLE);
		// Set to None before the bar is reset, so progress messages still queued are ignored and
		// cannot overwrite the 0.
		mPlayState = PlayState.None;
		progressBar.setProgress(0);
		mPlayer.stop();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and can touch the progress bar.
	 */
	private Handler mPlayHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mPlayState != PlayState.None){
				progressBar.setProgress(msg.arg1);
			}
		};
	};
	
	private String mVoicePath = "";
	private MediaRecorder mRecorder = null;
	private double getAmplitude() {
	    if (mRecorder != null){
	    	return  (mRecorder.getMaxAmplitude()/1500.0);
	    }
	    else
	    	return 0;

	}
	
	private String recText = "";
	
	
	private enum RecognizeState{
		ING,DONE
	}
	
	private RecognizeState recognizeState = RecognizeState.ING;
	
	
	// Polled by runnable; publishes once recognition is done
	Handler handler=new Handler(){   
        @Override  
        public void handleMessage(Message msg) {   
            if(recognizeState == RecognizeState.DONE){
            	stopLoading();
            	handler.removeCallbacks(runnable); 
            	toPublish();
            }
        }   
    };   
    Runnable runnable=new Runnable(){   
        @Override  
        public void run() {   
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, 100);    
        }   
    }; 
	
	private void toPublish(){
		// The image path and tags are copied from the incoming intent, and isEdit is false. With
		// CLEAR_TOP, any activities above an existing ProductEditActivity in the task are
		// finished.
		Intent intent = new Intent(this,ProductEditActivity.class);
		String imagePath = getIntent().getStringExtra("imagePath");
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("voicePath", mVoicePath);
		intent.putExtra("tags", getIntent().getParcelableArrayListExtra("tags"));
		intent.putExtra("isEdit", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
