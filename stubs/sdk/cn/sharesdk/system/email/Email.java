// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.system.email;

public class Email {
	public static final String NAME = "Email";
}
