/*
 * Keeps a per-user list of top-friend strings in shared preferences as one JSON array string under
 * the key "friend", scoped by the current user's weibo. A missing or unparsable value yields an
 * empty list.
 */
package com.galletra.db;

import com.galletra.util.Const;
import com.galletra.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RelationDb {

	public List<String> getTopFriend(){
		List<String> ret = new ArrayList<String>();
		String json = SharedPreferencesUtil.getString(getWeibo(), "friend", "");
		try {
			JSONArray array = new JSONArray(json);
			for(int i=0; i < array.length(); ++i)
				ret.add(array.optString(i));
			return ret;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Replaces the whole stored list; an empty list is saved as an empty JSON array.
	 */
	public void setTopFriend(final List<String> value){
		JSONArray array = new JSONArray();
		for(String str : value)
			array.put(str);
		SharedPreferencesUtil.set(getWeibo(), "friend", array.toString());
	}
	
	/**
	 * Scoping by the signed-in user keeps each account's list apart.
	 */
	private String getWeibo(){
		return Const.Application.getMyself().getWeibo();
	}
}
