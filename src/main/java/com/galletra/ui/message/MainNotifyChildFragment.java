/*
 * Base fragment for one notification list. onCreateView first reads the subclass's type, then
 * wraps a ListView in a RelativeLayout and calls initViews and setListeners, in that order. The
 * inner adapter picks each row's layout from messageType and passes row binding, with its current
 * list, back to the subclass. Subclasses load rows in getDatas and switch between the list and an
 * empty-state image with showNoData and hideNoData.
 */
package com.galletra.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galletra.R;
import com.galletra.model.Notify;
import com.galletra.model.Notify.Type;
import com.galletra.ui.base.BaseFragment;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

public abstract class MainNotifyChildFragment extends BaseFragment {

	protected ListView listView = null;
	protected MessageAdapter mAdapter = null;
	protected boolean isFootRefreshing = false;
	protected Type messageType = Type.Sms;
	protected RelativeLayout rootView = null;
	private ImageView imageView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before initViews, because getItemResID uses messageType for every row; until this
		// runs, the field holds Sms.
		messageType = getType();
		listView = new ListView(getActivity());
		rootView = new RelativeLayout(this.getActivity());
		// The list fills the root so that an empty-state image added later can be centred over the
		// same area.
		rootView.addView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initViews();
		setListeners();
		return rootView;
	}

	protected void initViews() {
		mAdapter = new MessageAdapter(getActivity(), new ArrayList<Notify>(),
				new ViewHolderCreator() {
					@Override
					public ViewHolder createViewHolder() {
						// The subclass supplies each row holder, so it decides which holder type
						// its bound rows receive.
						return createHolder();
					}
				});
		// A zero divider height removes the separator line between rows.
		listView.setDividerHeight(0);
		listView.setAdapter(mAdapter);
	}

	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick(parent, view, position, id);
			}
		});
	}
	
	/**
	 * Each call creates a new ImageView and adds it above the list, centred in rootView.
	 */
	protected void showNoData() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView = new ImageView(getActivity());
		imageView.setBackgroundResource(R.drawable.message_default_none);
		rootView.addView(imageView, layoutParams);
	}
	
	protected void hideNoData() {
		// Removing every child also drops any empty-state image; the list is then re-added without
		// the MATCH_PARENT params given in onCreateView.
		rootView.removeAllViews();
		rootView.addView(listView);
	}
	
	/**
	 * Called once in onCreateView to set messageType.
	 */
	protected abstract Type getType();

	protected abstract void onListItemClick(AdapterView<?> parent, View view,
			int position, long id);

	protected abstract ViewHolder createHolder();

	/**
	 * Binds one row; it receives the adapter's current list and the fragment's type.
	 */
	protected abstract void messageHolderRestore(View view,
			ViewHolder viewHolder, int position, List<Notify> notifies,
			Type messageType);
	
	public abstract void getDatas();

	public class MessageAdapter extends ListBaseAdapter<Notify> {

		public MessageAdapter(Context context, ArrayList<Notify> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected int getItemResID() {
			int resID = 0;
			// Sms rows use the private-message layout, and every other type uses the common
			// layout.
			switch (messageType) {
			case Sms:
				resID = R.layout.lv_item_main_message_private_message;
				break;
			default:
				resID = R.layout.lvitem_main_message_common;
				break;
			}
			return resID;
		}

		@Override
		protected void holderRestore(View view, ViewHolder viewHolder,
				int position) {
			// Passes this.list as it is at bind time, so a subclass that replaces mAdapter.list
			// changes what rows show.
			messageHolderRestore(view, viewHolder, position, this.list,
					messageType);
		}
	}

}
