// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.framework;

public class PlatformDb {
	private String mUserName;

	void put(String userName) {
		mUserName = userName;
	}

	public boolean isValid() {
		return mUserName != null;
	}

	public String getUserName() {
		return mUserName;
	}

	public void removeAccount() {
		mUserName = null;
	}
}
