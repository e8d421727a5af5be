/*
 * Holds app-wide constants and the application object, which the asset parsers read through
 * Application.
 */
package com.galletra.util;

import com.galletra.XianApplication;

public class Const {		
	/**
	 * Must be assigned before AddressParser or CategoryParser instance() is first called, since
	 * both parse with it.
	 */
	public static XianApplication Application = null;
	public static final int ChatVoiceMinDuring = 1000;
	
	public static class RequestCode {
		public static final int AnyOne = 0;
		public static final int BindPhoneRequest = 99;
	}
	
	public static class DefaultValue {
		public static final int Age = -1;
		public static final int Distance = -1;
		public static final int Time = -1;
	}

	public static final String UpgradeServer = "http://app.example/upgrade";
	public static final String FLY_TEC_APPID = "YOUR_FLY_TEC_APPID";
	
	public static final String MiPushAppId = "YOUR_MIPUSH_APP_ID";
	public static final String MiPushAppKey = "YOUR_MIPUSH_APP_KEY";
}
