/*
 * Draws A to Z in 26 equal slots down the view and maps a touch's y to one slot. While the finger
 * is down, the linked text view shows that letter and the linked list jumps to the letter's
 * section. Release or cancel hides the text view, and either link may be unset.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A column of letters A-Z; touching one shows it in the text view and scrolls the list (whose
 * adapter is a SectionIndexer) to the first row of that letter.
 */
public class LetterSideBar extends View {
	private ListView listView;
	private TextView textView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterSideBar(Context context) {
		super(context);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / 26f;
		// Text is 80% of the slot height or of the width, whichever is smaller.
		paint.setTextSize(Math.min(h, getWidth()) * 0.8f);
		for (int i = 0; i < 26; i++) {
			canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot is y * 26 / height, clamped to 0..25: height 520 and y 130 give 6, which is G.
		// max(1, ...) avoids dividing by zero before layout.
		int i = Math.max(0, Math.min(25, (int) (event.getY() * 26 / Math.max(1, getHeight()))));
		char letter = (char) ('A' + i);
		boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
		if (textView != null) {
			textView.setText(String.valueOf(letter));
			textView.setVisibility(up ? View.INVISIBLE : View.VISIBLE);
		}
		if (!up && listView != null && listView.getAdapter() instanceof SectionIndexer) {
			// The letter char itself is passed as the section number; negative results are
			// skipped.
			int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(letter);
			if (position >= 0) {
				listView.setSelection(position);
			}
		}
		return true;
	}
}
