// Stand-in for the Xiaomi MiPush SDK: only the members the app calls are present.
package com.xiaomi.mipush.sdk;

import java.util.Collections;
import java.util.List;

public class MiPushCommandMessage {
	private final String mCommand;
	private final List<String> mArguments;

	MiPushCommandMessage(String command, String argument) {
		mCommand = command;
		mArguments = Collections.singletonList(argument);
	}

	public String getCommand() {
		return mCommand;
	}

	public List<String> getCommandArguments() {
		return mArguments;
	}

	/** 0 = success. */
	public int getResultCode() {
		return 0;
	}

	public String getReason() {
		return null;
	}
}
