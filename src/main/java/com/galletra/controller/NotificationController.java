package com.galletra.controller;

import android.content.Intent;

import com.galletra.util.Const;
import com.galletra.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks unread "tip" flags per notification type in the "notification" shared preferences, using
 * keys "<type>_tip" and "<type>_version". An incoming message, whether from a login batch or a
 * push JSON string, raises a type's flag only when its id exceeds the stored version. A
 * REFRESH_TIP broadcast then lets the UI redraw. TypeGlobal is not stored; it is computed from
 * types 6 through 10.
 */
public class NotificationController {
	
	public static final int TypeGlobal=0;	
	public static final int TypeMessage=6;
	public static final int TypeAt=7;
	public static final int TypeComment=8;
	public static final int TypeLike=9;
	public static final int TypeAttention=10;

	public NotificationController() {
	}

	/**
	 * Clearing TypeGlobal does nothing, not even the broadcast, because no global flag exists.
	 */
	public void clearTip(int type) {
		if (type != TypeGlobal) {
			SharedPreferencesUtil.set("notification", type + "_tip", false);
			_notify();
		}
	}

	public boolean isShowTip(int type) {
		boolean result = false;
		if (type == TypeGlobal) {
			// Checks types 6 through 10 and returns true at the first set flag. Example: only
			// 8_tip set means 6 and 7 are false and 8 returns true.
			for (int i = TypeMessage; i <= TypeAttention; i++) {
				result = SharedPreferencesUtil.getBoolean("notification", i
						+ "_tip", false);
				if (result) {
					return result;
				}
			}
			return result;
		} else {
			result = SharedPreferencesUtil.getBoolean("notification", type
					+ "_tip", false);
			return result;
		}

	}

	public void handleLoginMsg(JSONArray msgs) {
		for (int i = 0; i < msgs.length(); i++) {
			JSONObject msg = msgs.optJSONObject(i);
			// optInt yields 0 for a missing id or type.
			handleOneMessage(msg.optInt("id"), msg.optInt("type"));
		}
		_notify();
	}

	public void handlePush(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			// A missing id becomes 0. Against the default stored version of 0, the check 0 < 0
			// fails and no tip is raised.
			handleOneMessage(json.optInt("id"), json.optInt("type"));
			_notify();
			// Push messages also send NEW_MESSAGE, after the tip-refresh broadcast.
			Const.Application.sendBroadcast(new Intent(
					"com.galletra.ACTION.NEW_MESSAGE"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void handleOneMessage(int id, int type) {
		int localVerison = SharedPreferencesUtil.getInt("notification", type
				+ "_version", 0);
		// Only ids newer than the stored version count. Example: stored 5 and id 7 stores 7 and
		// sets the tip; a repeated id 7 is then ignored.
		if (localVerison < id) {
			SharedPreferencesUtil.set("notification", type + "_version", id);
			SharedPreferencesUtil.set("notification", type + "_tip", true);
		}
	}

	private void _notify() {
		Intent intent = new Intent("com.galletra.ACTION.REFRESH_TIP");
		Const.Application.sendBroadcast(intent);
	}

}
