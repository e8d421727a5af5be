/*
 * Runs a six-page welcome slideshow with a login button. A Timer posts a message every 3 seconds
 * to a main-thread Handler, which advances one page; swipes on the background move a page either
 * way and restart that timer. Two pairs of background/bottom image views take turns: changeAnchor
 * fades out whichever pair is visible while loading the new page into the other pair and fading it
 * in. The login click stores the returned SsoCallback so onActivityResult can forward results to
 * it; success may open MainActivity and finishes this screen, failure restarts the slideshow.
 */
package com.galletra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.sina.SsoCallback;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

	/**
	 * Direction codes for changeAnchor: RIGHT moves to the next page (index + 1), LEFT to the
	 * previous one.
	 */
	public static final int RIGHT = 1;
	public static final int LEFT = 2;

	private ImageView backImageView1 = null,backImageView2 = null, dotImageView1 = null, dotImageView2 = null, dotImageView3 = null,
			dotImageView4 = null, dotImageView5 = null, dotImageView6 = null;
	
	/**
	 * Indexed by whichAnchorStay; its six entries line up with backgroundRes and bottomImageRes.
	 */
	private ImageView[] dotImageViews = null;
	
	private View loginButton = null;
	
	private ImageView bottomImageView1 = null ,bottomImageView2 = null ;
	
	/**
	 * X position of the last ACTION_DOWN, shared by both background touch listeners and compared
	 * on ACTION_UP.
	 */
	private int xDown;
	/**
	 * Stays null until the login button is clicked, so onActivityResult forwards nothing before
	 * then.
	 */
	private SsoCallback mSsoCallback = null;
	
	
	/**
	 * TimerTask runs on the Timer's own thread, so it only posts a message; the Handler runs
	 * changeAnchor on the thread that created it, where the views can be touched.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;	
			handler.sendMessage(message);
		}
	};
	
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message's what value is not checked; every tick moves right, and once the last
			// page (index 5) is reached changeAnchor returns early while the timer keeps firing.
			changeAnchor(RIGHT);
		};
	};
	/**
	 * A cancelled Timer cannot schedule again, which is why each restart below builds a new daemon
	 * Timer before scheduling a fresh task.
	 */
	Timer timer = new Timer(true);
	
	private int[] bottomImageRes = {R.drawable.welcome_bottom_image1,R.drawable.welcome_bottom_image2,R.drawable.welcome_bottom_image3,R.drawable.welcome_bottom_image4,R.drawable.welcome_bottom_image5,R.drawable.welcome_bottom_image6};
	private int[] backgroundRes = {R.drawable.welcome_background1 , R.drawable.welcome_background2 , R.drawable.welcome_background3 , R.drawable.welcome_background4 , R.drawable.welcome_background5 , R.drawable.welcome_background6};
	
	/**
	 * Current page index, kept within 0..5 by the bounds checks in changeAnchor.
	 */
	private int whichAnchorStay  = 0;
	
	private boolean mIsFirstLogin = false;
	
	private boolean mIsLogining = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvy_login);
		// Defaults to true when the launching intent does not supply the extra.
		mIsFirstLogin = getIntent().getBooleanExtra("isFirstLogin", true);
		// First automatic advance after 3000 ms, then every 3000 ms.
		timer.schedule(task, 3000, 3000); 
		findViews();
		setListeners();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onRestoreInstanceState.
		outState.putBoolean("logining", mIsLogining);
		outState.putBoolean("first_login", mIsFirstLogin);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLogining = savedInstanceState.getBoolean("logining");
		mIsFirstLogin = savedInstanceState.getBoolean("first_login");
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopLoading();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and clearing the handler's queue before super keeps a pending tick
		// from running changeAnchor after destruction.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (mSsoCallback != null) {
			// Results are passed to the callback returned by the login call before the framework's
			// own handling.
			mSsoCallback.callback(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void findViews() {
		backImageView1 = (ImageView) findViewById(R.id.welcome_activity_imageview1);
		backImageView2 = (ImageView) findViewById(R.id.welcome_activity_imageview2);
		dotImageView1 = (ImageView) findViewById(R.id.welcome_activity_dot1);
		dotImageView2 = (ImageView) findViewById(R.id.welcome_activity_dot2);
		dotImageView3 = (ImageView) findViewById(R.id.welcome_activity_dot3);
		dotImageView4 = (ImageView) findViewById(R.id.welcome_activity_dot4);
		dotImageView5 = (ImageView) findViewById(R.id.welcome_activity_dot5);
		dotImageView6 = (ImageView) findViewById(R.id.welcome_activity_dot6);
		// Array order maps dot1..dot6 to indices 0..5.
		dotImageViews = new ImageView[]{dotImageView1,dotImageView2,dotImageView3,dotImageView4,dotImageView5,dotImageView6};
		loginButton = findViewById(R.id.welcome_activity_loginlayout);
		bottomImageView1 = (ImageView) findViewById(R.id.welcome_activity_bootomimage1);
		bottomImageView2 = (ImageView) findViewById(R.id.welcome_activity_bootomimage2);
		
	}
	
	protected void setListeners() {
		
		backImageView1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes ACTION_DOWN, which is needed for the view to receive the
				// matching ACTION_UP.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					xDown = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// A finger that ends left of where it started goes to the next page. Example:
					// down at x=300, up at x=120 gives RIGHT; an up at the same x as the down, as
					// in a tap, gives LEFT.
					if (xDown > event.getX()) {
						changeAnchor(RIGHT);
					} else {
						changeAnchor(LEFT);
					}
					// Restarting the timer puts the next automatic advance a full 3 s after the
					// swipe.
					timer.cancel();
					timer = new Timer(true);
					timer.schedule(new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 1;	
							handler.sendMessage(message);
						}
					},3000,3000);
					
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		// Same swipe handling on the second background, because either pair may be the one
		// currently on top.
		backImageView2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					xDown = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					if (xDown > event.getX()) {
						changeAnchor(RIGHT);
					} else {
						changeAnchor(LEFT);
					}
					timer.cancel();
					timer = new Timer(true);
					timer.schedule(new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 1;	
							handler.sendMessage(message);
						}
					},3000,3000);
					
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startLoading("正在登录");
						mSsoCallback = ControllerFactory.self().getUser().login(createUIEventListener(new EventListener(){
							@Override
							public void onEvent(EventId id, EventArgs args) {
								// The cast assumes login reports StatusEventArgs; only the login
								// event id is acted on.
								StatusEventArgs statusArgs = (StatusEventArgs) args;
								if (id == EventId.WeiboLogin) {
									stopLoading();
									if(statusArgs.isSuccess()){
										// Only a first login opens MainActivity with CLEAR_TOP;
										// otherwise finishing simply returns to the previous
										// screen.
										if(mIsFirstLogin)
										{
											Intent intent = new Intent(LoginActivity.this,MainActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
										finish();
										overridePendingTransition(R.anim.fade, R.anim.hold);
									}
									else{
										ToastUtil.show("登录失败");
										// The timer was cancelled when login began, so a failure
										// restarts the 3 s slideshow with a new Timer.
										timer.cancel();
										timer = new Timer(true);
										timer.schedule(new TimerTask() {
											public void run() {
												Message message = new Message();
												message.what = 1;	
												handler.sendMessage(message);
											}
										},3000,3000);
									}
								}
							}
						}));
						mIsLogining = true;
						// Auto-advance stops while the login is in progress.
						timer.cancel();
			
			}
		});
	}
	
	/**
	 * Moves the page index by one in the given direction, moves the selected dot, then cross-fades
	 * the two image pairs. At the edges (RIGHT at index 5, LEFT at 0) it returns without any
	 * change. Example: at index 2, RIGHT unselects dot 2, selects dot 3 and sets the index to 3
	 * before any fade starts.
	 */
	private void changeAnchor(int direction){
		if(direction == RIGHT){
			if(whichAnchorStay == 5)
				return;
			dotImageViews[whichAnchorStay].setBackgroundResource(R.drawable.welcome_activity_dot_unselected);
			dotImageViews[whichAnchorStay + 1].setBackgroundResource(R.drawable.welcome_activity_dot_selected);
			whichAnchorStay++;	
			// Any fade still running from the previous change is cleared before new animations are
			// attached.
			backImageView1.clearAnimation();
			backImageView2.clearAnimation();
			bottomImageView1.clearAnimation();
			bottomImageView2.clearAnimation();
		}else{
			if(whichAnchorStay == 0)
				return;
			dotImageViews[whichAnchorStay].setBackgroundResource(R.drawable.welcome_activity_dot_unselected);
			dotImageViews[whichAnchorStay - 1].setBackgroundResource(R.drawable.welcome_activity_dot_selected);
			whichAnchorStay--;
			backImageView1.clearAnimation();
			backImageView2.clearAnimation();
			bottomImageView1.clearAnimation();
			bottomImageView2.clearAnimation();
		}
		// Visibility picks the pair to fade out; each fade-out ends by making its pair INVISIBLE,
		// so the next call selects the other pair.
		if(backImageView1.getVisibility() == View.VISIBLE)
		{
			AlphaAnimation fadeOutAnimation1 = new AlphaAnimation(1, 0);
			fadeOutAnimation1.setDuration(1000);
			fadeOutAnimation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					bottomImageView1.setVisibility(View.INVISIBLE);
					backImageView1.setVisibility(View.INVISIBLE);
				}
			});		
			bottomImageView1.setAnimation(fadeOutAnimation1);
			backImageView1.setAnimation(fadeOutAnimation1);
			// setAnimation plus startNow starts each one-second fade at the current time.
			fadeOutAnimation1.startNow();
			
			AlphaAnimation fadeInAnimation1 = new AlphaAnimation(0, 1);
			fadeInAnimation1.setDuration(1000);
			fadeInAnimation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// By the time the fade-in starts, whichAnchorStay already holds the new index,
					// so the hidden pair gets the new page's images just before it becomes
					// visible.
					backImageView2.setBackgroundResource(backgroundRes[whichAnchorStay]);
					backImageView2.setVisibility(View.VISIBLE);
					bottomImageView2.setBackgroundResource(bottomImageRes[whichAnchorStay]);
					bottomImageView2.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});			
			bottomImageView2.setAnimation(fadeInAnimation1);
			backImageView2.setAnimation(fadeInAnimation1);
			fadeInAnimation1.startNow();
			
		}else{
			AlphaAnimation fadeInAnimation1 = new AlphaAnimation(0, 1);
			fadeInAnimation1.setDuration(1000);
			fadeInAnimation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// Mirror case: pair 1 is hidden, so it takes the new page's images and fades
					// in while pair 2 fades out.
					backImageView1.setBackgroundResource(backgroundRes[whichAnchorStay]);
					backImageView1.setVisibility(View.VISIBLE);
					bottomImageView1.setBackgroundResource(bottomImageRes[whichAnchorStay]);
					bottomImageView1.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});			
			backImageView1.setAnimation(fadeInAnimation1);
			bottomImageView1.setAnimation(fadeInAnimation1);
			fadeInAnimation1.startNow();
			
			AlphaAnimation fadeOutAnimation1 = new AlphaAnimation(1, 0);
			fadeOutAnimation1.setDuration(1000);
			fadeOutAnimation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					bottomImageView2.setVisibility(View.INVISIBLE);
					backImageView2.setVisibility(View.INVISIBLE);
				}
			});		
			bottomImageView2.setAnimation(fadeOutAnimation1);
			backImageView2.setAnimation(fadeOutAnimation1);
			fadeOutAnimation1.startNow();
			
		}
		
	}
	
	private void quit(){
		// Returns to WelcomeActivity in QUIT mode; CLEAR_TOP asks for activities above an existing
		// WelcomeActivity instance to be cleared.
		Intent intent = new Intent(this,WelcomeActivity.class);
		intent.putExtra("mode",WelcomeActivity.QUIT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.no_anim,R.anim.no_anim);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to quit, and super.onKeyDown is never called, so the default back
		// handling does not run here; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return false;
		}
		return false;
	}
}
