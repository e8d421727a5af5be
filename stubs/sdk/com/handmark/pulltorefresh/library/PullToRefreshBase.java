// Stand-in for the (patched) Android-PullToRefresh library: only the members the app calls are present.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Only two modes exist here; the library also has DISABLED, PULL_FROM_END and BOTH.
	 */
	public enum Mode { PULL_FROM_START, MANUAL_REFRESH_ONLY }
	/**
	 * Only RESET and REFRESHING exist; the library's pull, release and manual-refreshing states
	 * are reduced here to header labels or to REFRESHING.
	 */
	public enum State { RESET, REFRESHING }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final TextView mHeader;
	private final int mHeaderHeight;
	private final T mView;
	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mListener;
	private String mTimeKey;
	private float mDownY = Float.NaN;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderHeight = (int) (56 * getResources().getDisplayMetrics().density);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		mView = createRefreshableView(context);
		addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setState(State.RESET);
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/** Names the saved "last refreshed" time shown in the header. */
	public void setTimeString(String key) {
		mTimeKey = key;
	}

	public int getPubHeaderSize() {
		return mHeader.getHeight();
	}

	public void setRefreshing() {
		if (mState != State.REFRESHING)
			setState(State.REFRESHING, true);
	}

	public void onRefreshComplete() {
		if (mState == State.REFRESHING) {
			if (mTimeKey != null)
				getContext().getSharedPreferences("pull_to_refresh", Context.MODE_PRIVATE).edit().putLong(mTimeKey, System.currentTimeMillis()).commit();
			setState(State.RESET);
		}
	}

	/**
	 * The boolean params are ignored; in the library the first one decides whether the header
	 * scrolls into view, whereas here the header always jumps there without animation.
	 */
	public void setState(State state, boolean... params) {
		mState = state;
		boolean refreshing = state == State.REFRESHING;
		setHeaderTop(refreshing ? 0 : -mHeaderHeight);
		setLabel(refreshing ? "正在刷新..." : "下拉刷新");
		if (refreshing && mListener != null)
			mListener.onRefresh(this);
	}

	private void setHeaderTop(int top) {
		((LayoutParams) mHeader.getLayoutParams()).topMargin = top;
		mHeader.requestLayout();
	}

	private void setLabel(String text) {
		long time = mTimeKey == null ? 0 : getContext().getSharedPreferences("pull_to_refresh", Context.MODE_PRIVATE).getLong(mTimeKey, 0);
		mHeader.setText(time == 0 ? text : text + "\n上次更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)));
	}

	private boolean canPull() {
		return mMode == Mode.PULL_FROM_START && mState != State.REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!canPull())
			return false;
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownY = isReadyForPull() ? e.getY() : Float.NaN;
		return e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!canPull() || Float.isNaN(mDownY))
			return false;
		int pull = (int) (e.getY() - mDownY) / 2;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderTop(Math.min(0, pull - mHeaderHeight));
			setLabel(pull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = Float.NaN;
			setState(pull >= mHeaderHeight && e.getActionMasked() == MotionEvent.ACTION_UP ? State.REFRESHING : State.RESET);
			break;
		}
		return true;
	}
}
