// Stand-in for the Xiaomi MiPush SDK: only the members the app calls are present.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
	static String sAlias;

	/** Registers at once and reports the "register" command to the app's receivers (action PushMessageReceiver.ACTION). */
	public static void registerPush(Context context, String appId, String appKey) {
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
				.putExtra("command", COMMAND_REGISTER).putExtra("command_argument", UUID.randomUUID().toString()));
	}

	public static void unregisterPush(Context context) {
		sAlias = null;
	}

	public static void setAlias(Context context, String alias, String category) {
		sAlias = alias;
	}
}
