// Stand-in for the Sina Weibo SDK: only the members the app calls are present.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
