// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.system.text;

public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
