/*
 * Static helpers for the clipboard and the soft keyboard.
 */
package com.galletra.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtil {
	public static void toClipboard(String text) {
		// Uses the context held in Const.Application, so no activity is needed; the clip has no
		// label.
		ClipboardManager cm = (ClipboardManager) Const.Application.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * view may be null (no focused view): then nothing happens.
	 */
	public static void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token picks the window whose input is hidden; flags 0 sets no extra hide
			// conditions.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
