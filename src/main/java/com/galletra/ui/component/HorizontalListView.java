/*
 * Lays out every adapter view side by side in one row and scrolls that row sideways by touch
 * drags. A tap on an item goes to performItemClick. The data-set observer and setAdapter both
 * rebuild all children through fillViews. onMeasure sizes each child at its natural width and the
 * row to its tallest child, and onLayout places the children left to right. scrollTo keeps the
 * scroll between 0 and the last child's overhang, and trackTouch keeps the drag state that
 * onInterceptTouchEvent and onTouchEvent share.
 */
package com.galletra.ui.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every view of its adapter in one row, dragged sideways by touch. A tap on an item
 * reports it to the OnItemClickListener. Views are rebuilt whenever the adapter changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter = null;
	/**
	 * Distance in pixels the finger must move from the down point before the gesture counts as a
	 * drag rather than a tap.
	 */
	private int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging = false;

	/**
	 * Any change or invalidation of the adapter's data rebuilds every child, so the children
	 * follow the current adapter.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter first keeps its later changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		// No views are recycled: each call drops all children and asks the adapter for fresh ones
		// with a null convertView.
		removeAllViewsInLayout();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			// Children without layout params get wrap_content on both sides; the true flag skips a
			// layout request per child, and one requestLayout follows the loop.
			addViewInLayout(child, -1, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Children may be at most the given height unless the parent leaves the height open; their
		// width is unconstrained so each keeps its natural width.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
				heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// With wrap_content or unspecified height the row takes its tallest child: children 40 and
		// 60 px tall give 60.
		if (heightMode != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// scrollBy(0, 0) goes through the clamping scrollTo, pulling the scroll back into range
		// when the children got narrower.
		scrollBy(0, 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// The furthest scroll is how far the last child's right edge passes the view's width:
		// right edge 900 and width 600 give 300, and content narrower than the view gives 0.
		// Vertical scroll is forced to 0.
		int max = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
		super.scrollTo(Math.max(0, Math.min(max, x)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Items that handle touches themselves still let a sideways drag through to here.
		trackTouch(ev);
		// Returning true once a drag has started takes the rest of the gesture away from the
		// touched child.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackTouch(ev);
		// A release without a drag is a tap; adding the scroll offset to the touch x gives content
		// coordinates for finding the child under the finger.
		if (ev.getAction() == MotionEvent.ACTION_UP && !mDragging) {
			int x = (int) ev.getX() + getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					break;
				}
			}
		}
		// Consuming every event keeps the later move and up events of the gesture coming here.
		return true;
	}

	private void trackTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move after the drag starts scrolls by the change since the last event: finger
			// moving from 200 to 180 raises scrollX by 20.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollBy((int) (mLastX - ev.getX()), 0);
				mLastX = ev.getX();
			}
			break;
		}
	}
}
