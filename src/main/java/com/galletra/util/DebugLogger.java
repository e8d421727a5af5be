/*
 * Forwards debug messages to one shared Logger while the constant enable flag is true.
 */
package com.galletra.util;

public class DebugLogger {
	private static final boolean enable = true;
	
	private static Logger logger = new Logger("Debugger");
	
	public static void write(String msg) {
		if (enable) logger.w(msg);
	}
}
