// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.douban;

public class Douban {
	public static final String NAME = "Douban";
}
