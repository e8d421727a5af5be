/*
 * An EditText that ignores any requested selection: both setSelection overloads collapse to a
 * caret placed after the last character of the current text.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PriceEditText extends EditText {

	public PriceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceEditText(Context context) {
		super(context);
	}

	@Override
	public void setSelection(int start) {
		String priceString = getText().toString();
		super.setSelection(priceString.length());
	}

	@Override
	public void setSelection(int start, int stop) {
		String priceString = getText().toString();
		super.setSelection(priceString.length());
	}

}
