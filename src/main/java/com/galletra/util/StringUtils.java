package com.galletra.util;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.NumberFormat;
import java.util.UUID;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 32 hex digits, safe in file names.
	 */
	public static String createUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * At most two decimals, no grouping (like PriceTextView); withSymbol prefixes "￥".
	 */
	public static String formatPrice(double price, boolean withSymbol) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(2);
		return (withSymbol ? "￥" : "") + format.format(price);
	}

	/**
	 * Shows empty when the price is unknown (NaN) or negative.
	 */
	public static void setPriceText(TextView view, double price, String empty) {
		view.setText(price >= 0 ? formatPrice(price, true) : empty);
	}

	/**
	 * Renders the server's link markup through MessageParse; links become clickable.
	 */
	public static void setStyledText(Context context, TextView view, String text) {
		MessageParse parser = new MessageParse(context, text == null ? "" : text);
		view.setText(parser.getSsb());
		if (!parser.getNodes().isEmpty()) {
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public static String getPingYin(String src) {
		return spell(src, false);
	}

	public static String converterToFirstSpell(String src) {
		return spell(src, true);
	}

	/** Hanzi become their first reading in lower case (or its first letter); other chars stay. */
	private static String spell(String src, boolean first) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (py == null || py.length == 0) {
				sb.append(c);
			} else {
				sb.append(first ? py[0].substring(0, 1) : py[0]);
			}
		}
		return sb.toString();
	}
}
