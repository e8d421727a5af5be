/*
 * Feeds a list of items to a ListView and reuses row views. getView inflates the row layout from
 * getItemResID only when no recycled view is given, and tags the row with a holder from the
 * supplied creator. It then passes the row, holder and position to holderRestore to fill it. The
 * backing list is a public field that the edit methods change in place or replace. None of them
 * notify the view, so callers call notifyDataSetChanged themselves.
 */
package com.galletra.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<G> extends BaseAdapter{
	protected LayoutInflater mInflater;

	protected Context context;

	public ArrayList<G> list;

	protected ViewHolderCreator viewHolderCreator = null;

	public ListBaseAdapter(Context ctx, ArrayList<G> list, ViewHolderCreator viewHolderCreator) {
		context = ctx;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.viewHolderCreator = viewHolderCreator;
	}

	public void setList(ArrayList<G> list) {
		this.list = list;
	}

	public void listAppend(ArrayList<G> list) {
		this.list.addAll(list);
	}

	/**
	 * Puts the new items in front and keeps only the first ten in a fresh list; e.g. 4 new items
	 * with 8 held gives 12, trimmed to the 4 new plus the first 6 old.
	 */
	public void listUpdate(ArrayList<G> list) {
		this.list.addAll(0, list);
		ArrayList<G>newList = new ArrayList<G>();
		for(int i = 0; i < getList().size(); i ++) {
			if(i == 10) {
				break;
			}
			newList.add(getList().get(i));
		}
		setList(newList);
	}

	public List<G> getList() {
		return list;
	}

	public void deleteAnItem(int position){
		list.remove(position);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			ViewHolder holder = viewHolderCreator.createViewHolder();
			convertView=mInflater.inflate(getItemResID(), null);
			holderRestore(convertView, holder,position);
			convertView.setTag(holder);
		}else {
			// A recycled row already carries its holder in the tag, so no new holder is created
			// and it is only refilled.
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holderRestore(convertView,holder,position);
		}
		return convertView;
	}

	protected abstract int getItemResID();

	protected abstract void holderRestore(View convertView, ViewHolder holder ,final int position);
}
