// Stand-in for the Xiaomi MiPush SDK: only the members the app calls are present.
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
	private final HashMap<String, String> mExtra = new HashMap<String, String>();
	private final int mPassThrough;

	MiPushMessage(String payload, int passThrough) {
		mExtra.put("payload", payload);
		mPassThrough = passThrough;
	}

	public Map<String, String> getExtra() {
		return mExtra;
	}

	public int getPassThrough() {
		return mPassThrough;
	}

	@Override
	public String toString() {
		return "MiPushMessage{passThrough=" + mPassThrough + ", extra=" + mExtra + "}";
	}
}
