// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
