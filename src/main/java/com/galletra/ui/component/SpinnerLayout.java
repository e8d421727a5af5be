/*
 * Turns a clickable layout inside a parent view into a selector. A create method wires the layout
 * to open a ListDialog of the items. Each choice stores its key and writes the matching text into
 * the content view. Items must be supplied through a create method before a click or a later
 * setKey can update the text.
 */
package com.galletra.ui.component;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerLayout {
	private Activity mActivity = null;
	private View mParent = null;
	private boolean mCreated = false;
	private List<Pair<Integer,String>> mItems = null;
	private int mLayoutResId = -1;
	private int mContentResId = -1;
	private int mKey = -1;
	private boolean mEnable = true;
	
	public SpinnerLayout(Activity activity,View parent,int layoutResId,int contentResId) {
		mActivity = activity;
		mParent = parent;
		mLayoutResId = layoutResId;
		mContentResId = contentResId;
	}
	
	public void setEnable(boolean value) {
		mEnable = value;
	}
	
	public void setKey(int value) {
		mKey = value;
		// Before creation the key is only stored, and create then displays it.
		if(mCreated) {
			setByKey(mKey);
		}
	}
	
	public int getKey() {
		return mKey;
	}
	
	public void createByKeyText(List<Pair<Integer,String>> value) {
		mItems = value;
		create();
	}
	
	public void createByText(List<String> value) {
		mItems = new ArrayList<Pair<Integer, String>>();
		for(int i=0;i<value.size();i++) {
			mItems.add(Pair.create(i,value.get(i)));
		}
		create();
	}
	
	private void create(){
		mCreated = true;
		
		mParent.findViewById(mLayoutResId).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mEnable) {
					showSelectDialog();
				}
			}
		});
		
		// With no key set, the first item's text is shown but mKey stays -1, so getKey returns -1
		// until the user picks an item or setKey is called.
		if(mKey == -1) {
			if(!mItems.isEmpty()) {
				setByKey(mItems.get(0).first);
			}
		}else {
			setByKey(mKey);
		}
	}
	
	private void showSelectDialog(){
		ListDialog dialog = new ListDialog(mActivity);
		dialog.setItemsByKeyText(mItems).setListener(new ListDialog.OnSelectListener() {
			
			@Override
			public void onSelect(int intValue, String strValue) {
				mKey = intValue;
				setByKey(mKey);
			}
		}).show();
		
		List<String> texts = new ArrayList<String>();
		for(Pair<Integer,String> pair :  mItems) {
			texts.add(pair.second);
		}
	}
	
	private void setByKey(int key){
		for(Pair<Integer,String> pair : mItems) {
			// A key with no match leaves the text unchanged, and with duplicate keys the last
			// match wins.
			if(pair.first == key) {
				TextView contentText = (TextView)mParent.findViewById(mContentResId);
				contentText.setText(pair.second);
			}
		}
	}
}
