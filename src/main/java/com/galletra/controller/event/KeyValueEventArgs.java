/*
 * Carries an operation's error code together with named result values; set replaces any earlier
 * value stored under the same key, and get returns null for a key never set.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;

import java.util.HashMap;

public class KeyValueEventArgs extends StatusEventArgs {

	private HashMap<String, Object> mValues = new HashMap<String, Object>();

	public KeyValueEventArgs(OperErrorCode code) {
		super(code);
	}

	public void set(String key, Object value) {
		mValues.put(key, value);
	}

	public Object get(String key) {
		return mValues.get(key);
	}
}
