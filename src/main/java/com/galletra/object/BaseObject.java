/*
 * Parcelable base for model objects; every subclass must implement insertIntoDb, which returns a
 * long.
 */
package com.galletra.object;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

public abstract class BaseObject implements Parcelable {

	public BaseObject(Cursor c) {
	}

	public BaseObject() {
	}

	public abstract long insertIntoDb(Context context);

}
