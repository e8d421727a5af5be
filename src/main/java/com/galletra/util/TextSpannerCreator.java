/*
 * Wraps a string in a SpannableStringBuilder and makes chosen substrings clickable, each reporting
 * its own text to a caller-supplied listener. addClickable may be called several times before the
 * builder is read.
 */
package com.galletra.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextSpannerCreator {

	private String source = "";

	private SpannableStringBuilder stringBuilder = null;

	public TextSpannerCreator(String source) {
		this.source  = source;
		stringBuilder = new SpannableStringBuilder(source);
	}
	
	public SpannableStringBuilder getStringBuilder() {
		return stringBuilder;
	}
	
	public void addClickable(String s, int bcolor, int color, OnClickListener listener) {
		// Only the first occurrence of s is marked: "ok" in "ok or ok" covers 0 to 2.
		int start = source.indexOf(s);
		int end = start + s.length();
		stringBuilder.setSpan(new Span(s, bcolor, listener), start,
				end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Draws its text in the given color without underline and passes that text to the listener on
	 * click.
	 */
	public static class Span extends ClickableSpan {
		private String param;
		private int color;
		private OnClickListener listener;

		Span(String param, int color, OnClickListener listener) {
			this.param = param;
			this.color = color;
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			listener.onClick(param);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false);
		}
	}

	class Clickable {
		public String s = "";
		public int start, end;
	}

	public interface OnClickListener {
		public void onClick(String s);
	}
}
