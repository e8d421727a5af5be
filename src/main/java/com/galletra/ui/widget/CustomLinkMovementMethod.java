/*
 * Replaces the link movement method's touch handling. On down it selects the span under the finger
 * and on up it runs that span's onClick. When no span is hit it clears the selection and returns
 * false, so the touch goes on to the parent.
 */
package com.galletra.ui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Fires the ClickableSpan under a tap; a touch outside any span is left unhandled, so the row
 * holding the text still gets it.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		// Moves and other actions are never consumed.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
			return false;
		}
		// Converts the touch into layout coordinates by removing the padding and adding the text's
		// scroll.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		ClickableSpan[] links = new ClickableSpan[0];
		// A tap to the right of a line's last glyph would map to the line's end offset, so it
		// counts as a miss.
		if (x <= layout.getLineRight(line)) {
			int off = layout.getOffsetForHorizontal(line, x);
			links = buffer.getSpans(off, off, ClickableSpan.class);
		}
		if (links.length == 0) {
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_UP) {
			links[0].onClick(widget);
		} else {
			Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
		}
		return true;
	}
}
