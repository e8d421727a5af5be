/*
 * A LinearLayout that turns vertical drags into a pull-to-change gesture. On touch down it records
 * the start Y and enters PULL_TO_CHANGE. On each move it scrolls its content by half the finger
 * movement and compares the total pull with an eighth of the screen height, flipping between
 * PULL_TO_CHANGE and RELEASE_TO_CHANGE. On touch up it either snaps back to RESET or reports
 * onReleaseToChange, and reset() undoes the scroll afterwards. A state listener must be set before
 * any gesture or reset() call, because setState and reset() call it unconditionally.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.galletra.util.Utils;

public class PublishLinearLayout extends LinearLayout {
	private float mInitialMotionY;
	private float mLastMotionY;
	/**
	 * Chooses the pull direction: PULL_FROM_TOP counts downward finger travel, PULL_FROM_BOTTOM
	 * counts upward travel.
	 */
	private Mode mode = Mode.PULL_FROM_TOP;
	private State state = State.RESET;
	private OnStateChangedListener onStateChangedListener = null;
	private OnScrollListener onScrollListener = null;

	public PublishLinearLayout(Context context) {
		super(context);
	}

	public PublishLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mLastMotionY = mInitialMotionY;
			// Assigned directly, so the listener hears nothing when a gesture starts.
			state = State.PULL_TO_CHANGE;
			return true;
		case MotionEvent.ACTION_MOVE:
			pullEvent(event.getY());
			if (onScrollListener != null) {
				onScrollListener.onScroll();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A pull below the threshold scrolls back and reports a reset, while a pull past it
			// keeps its scroll offset and leaves the outcome to the listener.
			if (state == State.PULL_TO_CHANGE) {
				setState(State.RESET);
			} else if (state == State.RELEASE_TO_CHANGE) {
				onStateChangedListener.onReleaseToChange();
			}
			break;
		}
		// ACTION_UP and any other action fall through to here and return false, while down and
		// move are consumed.
		return false;
	}

	private void pullEvent(float y) {
		// scroll at half the finger distance
		float yDis = (mLastMotionY - y) / 2;
		// Example: the finger moves from 500 to 460, so yDis is 20 and the content scrolls 20 px
		// up, following the finger.
		mLastMotionY = y;
		Log.i("pullEvent", "yDis=" + yDis);
		scrollBy(0, (int) yDis);
		// Example on a 1600 px screen (threshold 200): a bottom pull starting at 1200 that reaches
		// 950 has travelled 250, so the state becomes RELEASE_TO_CHANGE. Travel exactly equal to
		// the threshold keeps the current state, because both comparisons are strict.
		if (mode == Mode.PULL_FROM_BOTTOM) {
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
	
	/**
	 * Recomputed on every move, e.g. a 1920 px tall screen gives 240.
	 */
	private int calculatePullLayoutHeight() {
		return Utils.getScreenHeight(getContext())/8;
	}

	/**
	 * The listener is called before the field is updated, so onPullStateChanged receives the old
	 * state as originState.
	 */
	private void setState(State destState) {
		if (destState == State.RESET) {
			scrollTo(0, 0);
			onStateChangedListener.onStateReset();
		} else if (destState == State.RELEASE_TO_CHANGE) {
			onStateChangedListener.onPullStateChanged(state, destState);
		} else if (destState == State.PULL_TO_CHANGE) {
			onStateChangedListener.onPullStateChanged(state, destState);
		}
		this.state = destState;
	}

	public OnStateChangedListener getOnStateChangedListener() {
		return onStateChangedListener;
	}

	public void setOnStateChangedListener(
			OnStateChangedListener onStateChangedListener) {
		this.onStateChangedListener = onStateChangedListener;
	}

	public OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Restores the layout after a release, skipping onPullStateChanged and reporting only
	 * onStateReset.
	 */
	public void reset() {
		scrollTo(0, 0);
		this.state = State.RESET;
		onStateChangedListener.onStateReset();
	}

	public static enum Mode {
		PULL_FROM_TOP, PULL_FROM_BOTTOM
	}

	public static enum State {
		RESET, PULL_TO_CHANGE, RELEASE_TO_CHANGE
	}

	public static interface OnStateChangedListener {
		public void onPullStateChanged(State originState, State destState);

		public void onStateReset();

		public void onReleaseToChange();
	}

	public static interface OnScrollListener {
		public void onScroll();
	}
}
