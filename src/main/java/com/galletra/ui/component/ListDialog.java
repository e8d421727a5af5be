/*
 * Builds a one-shot list dialog from key/text pairs. Callers chain the setters and then call show,
 * which puts the texts in a ListView inside an AlertDialog. A tap reports the chosen pair's key
 * and text to the listener and then dismisses the dialog. Nothing is shown when no items were set.
 */
package com.galletra.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galletra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListDialog{
	private Activity mActivity = null;
	private OnSelectListener mListener = null;
	private List<Pair<Integer,String>> mItems = null;
	private String mTitle =  "";
	
	public interface OnSelectListener{
		public void onSelect(int intValue,String strValue);
	}
	
	public ListDialog(Activity activity) {
		mActivity = activity;
	}
	
	public ListDialog setListener(OnSelectListener listener) {
		mListener = listener;
		return this;
	}
	
	public ListDialog setItemsByKeyText(List<Pair<Integer,String>> value) {
		mItems = value;
		return this;
	}
	
	public ListDialog setTitle(String value) {
		mTitle = value;
		return this;
	}
	
	public ListDialog setItemsByText(List<String> value) {
		// Keys are list positions, so ["a","b"] becomes (0,"a") and (1,"b").
		mItems = new ArrayList<Pair<Integer, String>>();
		for(int i=0;i<value.size();i++) {
			mItems.add(Pair.create(i,value.get(i)));
		}
		return this;
	}
	
	public void show(){
		if(mItems != null) {
			List<String> texts = new ArrayList<String>();
			for(Pair<Integer,String> pair :  mItems) {
				texts.add(pair.second);
			}
			
			final ListView lv = new ListView(mActivity);
			final AlertDialog dlg = new AlertDialog.Builder(mActivity).setView(lv).create();
			// The title is applied only when it is non-empty, so the default empty title leaves
			// the dialog untitled.
			if(!StringUtils.isEmpty(mTitle)){
				dlg.setTitle(mTitle);
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, 
					android.R.layout.simple_list_item_1,android.R.id.text1,texts);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(mListener != null) {
						// The adapter's rows follow mItems order, so the clicked position indexes
						// the same pair. Without a listener the dialog is still dismissed.
						mListener.onSelect(mItems.get(position).first,mItems.get(position).second);
					}
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}
}
