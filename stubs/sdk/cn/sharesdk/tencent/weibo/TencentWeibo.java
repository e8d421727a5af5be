// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
