/*
 * Opens the SQLite database named "xian" at schema version 2 and creates the t_product table from
 * ProdudctDb's SQL. On an upgrade to version 2 it drops and recreates the table, discarding every
 * stored product; other target versions leave the schema unchanged.
 */
package com.galletra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galletra.util.Logger;

class DatabaseHelper extends SQLiteOpenHelper {
    
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	public DatabaseHelper(Context context) {
		this(context, "xian", 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logger.d("onCreate");
		db.execSQL(ProdudctDb.CreateTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logger.d("onUpgrade " + oldVersion + " " + newVersion);
		if(newVersion == 2){
			db.execSQL(ProdudctDb.DeleteTableSql);
			db.execSQL(ProdudctDb.CreateTableSql);
			return;
		}
	}
	
    private Logger logger = new Logger("db helper");
}
