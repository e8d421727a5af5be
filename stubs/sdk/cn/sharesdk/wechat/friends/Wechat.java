// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
