// Stand-in for the Xiaomi MiPush SDK: only the members the app calls are present.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** An Intent with the extra "command" is a command result; any other is a message (extras "payload", "pass_through"). */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("command"))
			onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"), intent.getStringExtra("command_argument")));
		else
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("payload"), intent.getIntExtra("pass_through", 0)));
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
