/*
 * Loads a nested category tree from the category.json asset once and resolves categories by key.
 * The constructor reads the whole asset into source and parses it as a JSON array; parseInner
 * turns each object's key, value and optional list array into a Category, recursing into the
 * children. instance() caches the parsed tree, and read or JSON errors are printed, leaving the
 * tree empty or partly filled. toCategory walks a path of integer keys down the tree, while
 * getFirstCategory checks only the top level.
 */
package com.galletra.util;

import android.content.Context;

import com.galletra.model.Category;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser {
	private String source = "";
	private ArrayList<Category> categorieList = new ArrayList<Category>();
	private static CategoryParser intance = null;
	
	public String getSource() {
		return source;
	}

	public ArrayList<Category> getCategorieList() {
		return categorieList;
	}

	private CategoryParser() {
		parse(Const.Application);
	}
	
	public static CategoryParser instance() {
		if (intance == null) intance = new CategoryParser();
		return intance;
	}
	
	private void parse(Context context) {
		readFile(context);
		try {
			JSONArray array = new JSONArray(source);
			parseInner(categorieList, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends to the given list, so recursion fills each category's own child list in place.
	 */
	private void parseInner(ArrayList<Category> list, JSONArray array) {
		
		for (int i=0; i<array.length(); ++i) {
			Category category= new Category();
			JSONObject json = array.optJSONObject(i);
			category.setKey(json.optString("key"));
			category.setValue(json.optString("value"));
			JSONArray childArray = json.optJSONArray("list");
			if (childArray != null) parseInner(category.getChildCategories(), childArray);
			list.add(category);
		}
	}

	private void readFile(Context context) {
		
		InputStream is = null;
		try {
			is = context.getAssets().open("category.json");
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
			    	// Lines are joined with no separator between them.
			    	source += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * For example, [3, 12] becomes ["3", "12"]: a top-level key "3" with children matches, "3" is
	 * dropped, and its children are searched for "12"; a leaf matched there is returned, and no
	 * match gives null. The string copy is consumed by the recursion, so the caller's list is
	 * untouched; categorys must be non-empty.
	 */
	public Category toCategory(ArrayList<Integer> categorys) {
		ArrayList<String> categoryStringList = new ArrayList<String>();
		for (int i=0; i<categorys.size(); ++i) categoryStringList.add(categorys.get(i).toString());
		return toCategory(categorieList, categoryStringList);
	}
	
	// Follows the key path down the tree; a leaf match keeps scanning its siblings
	private Category toCategory(ArrayList<Category> categorieList, ArrayList<String> categoryStringList) { 
		Category category = null;
		for (int i=0; i<categorieList.size(); ++i) {
			if (categorieList.get(i).getKey().equals(categoryStringList.get(0))) {
				category = categorieList.get(i);
				if (!category.getChildCategories().isEmpty()) {
					categoryStringList.remove(0);
					category = toCategory(category.getChildCategories(), categoryStringList);
					break;
				}
			}
		}
		
		return category;
	}

	
	/**
	 * Compares only top-level keys and returns the first match, or null.
	 */
	public Category getFirstCategory(String key) {
		
		Category category = null;
		for (int i=0; i<categorieList.size(); ++i) {
			if (categorieList.get(i).getKey().equals(key)) {
				category = categorieList.get(i);
				break;				
			}
		}
		
		return category;
	}
}
