/*
 * Stores the current user's products in the SQLite table t_product and maps rows to Product
 * objects and back. Each row gets an autoincrement id and is tagged with the current user's weibo
 * as publisher_id, and getAll filters on that value, so a user sees only rows added while they
 * were signed in. Tags are kept in one TEXT column as a JSON array of objects with x, y and value
 * keys, and the location as its protocol string. The constructor opens the writable database once
 * through DatabaseHelper.
 */
package com.galletra.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galletra.model.Location;
import com.galletra.model.Product;
import com.galletra.model.Tag;
import com.galletra.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdudctDb {

	/**
	 * Used by DatabaseHelper on create and on upgrade; these column names must match the keys used
	 * in add and getModuleList.
	 */
	static final String CreateTableSql = "CREATE TABLE t_product("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "publisher_id TEXT, "
            + "content TEXT, "
            + "main_photo TEXT, "
            + "attach_photo1 TEXT, "
            + "attach_photo2 TEXT, "
            + "attach_photo3 TEXT, "
            + "tags TEXT, "
            + "voice TEXT, "
            + "price DOUBLE, "
            + "category INTEGER, "
            + "oldnew INTEGER, "
            + "reward_ratio INTEGER, "
            + "stock INTEGER, "
            + "state INTEGER, "
            + "location TEXT, "
            + "time TEXT, "
            + "reserved TEXT)";
	
	static final String DeleteTableSql = "DROP TABLE t_product";

	public long add(final Product value) {
		ContentValues values = new ContentValues();
    	// The publisher is taken from the signed-in user, not from the product being stored.
    	values.put("publisher_id", Const.Application.getMyself().getWeibo());
    	values.put("content", value.getContent());
    	values.put("main_photo", value.getMainPhoto());
    	values.put("attach_photo1", value.getAttachPhoto1());
    	values.put("attach_photo2", value.getAttachPhoto2());
    	values.put("attach_photo3", value.getAttachPhoto3());
    	values.put("tags", modelToDb(value.getTags()));
    	values.put("voice", value.getVoice());
    	values.put("price", value.getPrice());
    	// A string goes into a column declared INTEGER; SQLite keeps non-numeric text as text, and
    	// getModuleList reads it back with getString.
    	values.put("category", value.categoryToString());
    	values.put("oldnew", value.getDepreciation());
    	values.put("reward_ratio", value.getCommision());
    	values.put("stock", value.getStock());
    	values.put("state", value.getState());
    	values.put("location", value.getLocation().toProtocolString());
    	// time is stored in a TEXT column and read back with getLong, which relies on SQLite
    	// converting numeric text.
    	values.put("time", value.getTime());
    	// insert returns the new row id, or -1 on failure, and that value is written into the
    	// product in either case.
    	long ret = db.insert("t_product", null, values);
        value.setId(ret);
        return ret;
	}
	
	public void remove(final Product value) {
		// Deletes by id, so the product must carry the id set by add or getAll; an unknown id
		// deletes nothing.
		db.delete("t_product", "id=?", new String[] { String.valueOf(value.getId()) });
	}
	
	public ArrayList<Product> getAll() {
		Cursor c = null;
		try {
			c = db.query("t_product", null, 
					"publisher_id=?", new String[] {Const.Application.getMyself().getWeibo() }, 
					null, null, "id DESC");
			ArrayList<Product> modules = getModuleList(c);
			return modules;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	private ArrayList<Product> getModuleList(Cursor c) {
	    ArrayList<Product> modules = new ArrayList<Product>();
	    // An empty result makes moveToFirst return false, giving an empty list.
	    if (c.moveToFirst()) {
	    	do {
	    		final Product value = new Product();
	    		value.setId(c.getLong(c.getColumnIndex("id")));
	    		value.setContent(c.getString(c.getColumnIndex("content")));
	    		value.setMainPhoto(c.getString(c.getColumnIndex("main_photo")));
	    		value.setAttachPhoto1(c.getString(c.getColumnIndex("attach_photo1")));
	    		value.setAttachPhoto2(c.getString(c.getColumnIndex("attach_photo2")));
	    		value.setAttachPhoto3(c.getString(c.getColumnIndex("attach_photo3")));
	    		value.setVoice(c.getString(c.getColumnIndex("voice")));
	    		value.setTags(dbToModel(c.getString(c.getColumnIndex("tags"))));
	    		value.setPrice(c.getDouble(c.getColumnIndex("price")));
	    		value.setStock(c.getInt(c.getColumnIndex("stock")));
	    		value.setCategory(c.getString(c.getColumnIndex("category")));
	    		value.setDepreciation(c.getInt(c.getColumnIndex("oldnew")));
	    		value.setCommision(c.getInt(c.getColumnIndex("reward_ratio")));
	    		value.setLocation(Location.createFromProtocolString(c.getString(c.getColumnIndex("location"))));
	    		// The stored publisher_id becomes the weibo of the product's publisher object.
	    		value.getPublisher().setWeibo(c.getString(c.getColumnIndex("publisher_id")));
	    		value.setTime(c.getLong(c.getColumnIndex("time")));
	    		value.setState(c.getInt(c.getColumnIndex("state")));
	    		modules.add(value);
	    	}while (c.moveToNext());
	    }
	    return modules;
	}
	
	/**
	 * A null list throws NullPointerException at the loop; a tag that fails to serialize is
	 * skipped and the rest are kept.
	 */
	private String modelToDb(final List<Tag> value){
		final JSONArray array = new JSONArray();
		for(final Tag tag : value){
			try {
				final JSONObject o = new JSONObject();
				o.put("x", tag.getxMargin());
				o.put("y", tag.getyMargin());
				o.put("value", tag.getContent());
				array.put(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}
	
	/**
	 * Malformed text gives an empty list, and an element that is not an object stops parsing with
	 * the tags read so far; a missing x or y becomes NaN through optDouble.
	 */
	private List<Tag> dbToModel(final String value){
		final List<Tag> tags = new ArrayList<Tag>();
		try {
			final JSONArray array = new JSONArray(value);
			for(int i=0; i < array.length(); ++i){
				final JSONObject oTag = array.getJSONObject(i);
				final Tag tag = new Tag();
				tag.setxMargin(oTag.optDouble("x"));
				tag.setyMargin(oTag.optDouble("y"));
				tag.setContent(oTag.optString("value"));
				tags.add(tag);
			}
			return tags;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tags;
	}
	
	ProdudctDb(){
		// Const.Application must already be set when this runs, since it serves as the context and
		// Persistor builds this object when its class loads.
		db = new DatabaseHelper(Const.Application).getWritableDatabase();
	}
	
	private SQLiteDatabase db = null;
}
