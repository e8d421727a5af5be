// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.renren;

public class Renren {
	public static final String NAME = "Renren";
}
