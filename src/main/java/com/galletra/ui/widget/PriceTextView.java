/*
 * A TextView that shows a price string as a plain number with at most two decimal places.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.NumberFormat;

public class PriceTextView extends TextView {

	public PriceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceTextView(Context context) {
		super(context);
	}

	public void setPriceText(CharSequence price) {
		double priceVar = 0.0;
		try {
			// Text that does not parse leaves 0.0, so "abc" shows as 0. "12.00" shows as 12 and
			// "1234.5" as 1234.5, with no grouping separator.
			priceVar = Double.valueOf(price.toString());
		} catch (NumberFormatException e) {

		}
		NumberFormat Format = java.text.NumberFormat.getNumberInstance();
		Format.setGroupingUsed(false);
		Format.setMaximumFractionDigits(2);
		setText(Format.format(priceVar));
	}
}
