// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
