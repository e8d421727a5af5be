package com.galletra.util;

public class UrlUtil {
	/**
	 * True for http(s) urls; null, "" and local paths give false.
	 */
	public static boolean isUrlString(String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}
}
