/*
 * Factory contract that builds a BaseObject either from a database Cursor row or from a
 * JSONObject.
 */
package com.galletra.object;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public interface BaseCreator {

	public BaseObject createObject(Cursor c);

	public BaseObject createObject(JSONObject json) throws JSONException;
}
