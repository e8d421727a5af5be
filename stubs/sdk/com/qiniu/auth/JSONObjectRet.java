// Stand-in for the Qiniu upload SDK: only the members the app calls are present.
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {
	public void onProcess(long current, long total) {
	}

	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(Exception ex);
}
