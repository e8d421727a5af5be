/*
 * A LinearLayout that follows a vertical finger drag by scrolling its content and reports when the
 * drag passes one eighth of the screen height. Touch down starts a pull, and each move scrolls by
 * half the finger movement and may switch between the pull and release states. Lifting the finger
 * either resets the view or, past the threshold, calls onReleaseToChange. The mode decides which
 * direction counts: finger moving down for PULL_FROM_TOP, up for PULL_FROM_BOTTOM. The state
 * listener is called without a null check, so it has to be set before touches arrive.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.galletra.util.Utils;

public class VerticalViewPagerItem extends LinearLayout {

	public static enum Mode {
		PULL_FROM_TOP, PULL_FROM_BOTTOM
	}

	private Mode mode = Mode.PULL_FROM_TOP;

	public static enum State {
		RESET, PULL_TO_CHANGE, RELEASE_TO_CHANGE;
	}

	public static interface OnStateChangedListener {

		public void onReleaseToChange();

		public void onPullStateChanged(State previousState, State newState);

		public void onStateReset();
	}

	private State state = State.RESET;
	private float mInitialMotionY;
	private float mLastMotionY;

	private OnStateChangedListener onStateChangedListener = null;
	private OnScrollListener onScrollListener = null;

	public VerticalViewPagerItem(Context context) {
		super(context);
	}

	public VerticalViewPagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The state is assigned directly, so the listener hears nothing at touch down.
			mLastMotionY = mInitialMotionY = event.getY();
			state = State.PULL_TO_CHANGE;
			return true;
		case MotionEvent.ACTION_MOVE:
			pullEvent(event.getY());
			if (onScrollListener != null)
				onScrollListener.onScroll();
			return true;
		case MotionEvent.ACTION_UP:
			if (state == State.PULL_TO_CHANGE) {
				setState(State.RESET);
			} else if (state == State.RELEASE_TO_CHANGE) {
				// Scroll and state stay as they are here; the owner brings the view back with
				// reset().
				onStateChangedListener.onReleaseToChange();
			}
			return false;
		}

		return false;
	}

	private void pullEvent(float motionY) {
		// Half of the finger movement since the last event: a finger moving up 40 px gives yDis
		// 20, and scrollBy moves the content up 20 px.
		float yDis = (mLastMotionY - motionY) / 2;

		mLastMotionY = motionY;
		Log.i("pullEvent", "yDis=" + yDis);
		scrollBy(0, (int) yDis);

		if (mode == Mode.PULL_FROM_BOTTOM) {
			// Distance is measured from the touch-down point, not the last event; on a 1920 px
			// tall screen the threshold is 240 px. A distance exactly equal to the threshold
			// changes nothing.
			if (mInitialMotionY - mLastMotionY > calculatePullLayoutHeight()
					&& state != State.RELEASE_TO_CHANGE) {
				setState(State.RELEASE_TO_CHANGE);
			} else if (mInitialMotionY - mLastMotionY < calculatePullLayoutHeight()
					&& state == State.RELEASE_TO_CHANGE) {
				setState(State.PULL_TO_CHANGE);
			}
		} else {
			if (mLastMotionY - mInitialMotionY > calculatePullLayoutHeight()
					&& state != State.RELEASE_TO_CHANGE) {
				setState(State.RELEASE_TO_CHANGE);
			} else if (mLastMotionY - mInitialMotionY < calculatePullLayoutHeight()
					&& state == State.RELEASE_TO_CHANGE) {
				setState(State.PULL_TO_CHANGE);
			}

		}
	}

	private int calculatePullLayoutHeight() {
		return Utils.getScreenHeight(getContext()) / 8;
	}

	private void setState(State state) {
		if (state == State.RESET) {
			scrollTo(0, 0);
			onStateChangedListener.onStateReset();
		} else if (state == State.RELEASE_TO_CHANGE) {
			// The listener gets the state being left and the new one, because this.state is
			// updated only after the call.
			onStateChangedListener.onPullStateChanged(this.state, state);
		} else if (state == State.PULL_TO_CHANGE) {
			onStateChangedListener.onPullStateChanged(this.state, state);
		}
		this.state = state;
	}

	public OnStateChangedListener getOnStateChangedListener() {
		return onStateChangedListener;
	}

	public void setOnStateChangedListener(
			OnStateChangedListener onStateChangedListener) {
		this.onStateChangedListener = onStateChangedListener;
	}

	public static interface OnScrollListener {
		public void onScroll();
	}

	public OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Unlike setState(RESET), this sets the state before notifying the listener.
	 */
	public void reset() {
		scrollTo(0, 0);
		state = State.RESET;
		onStateChangedListener.onStateReset();
	}
}
