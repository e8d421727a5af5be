/*
 * Builds a notification list screen in code: a RelativeLayout root holding a full-size ListView,
 * backed by an adapter whose row layout, holders, binding and click handling go through abstract
 * hooks. onCreateView reads the message type from getType() first, because the adapter's
 * getItemResID and holderRestore both read the messageType field. It then runs initViews to create
 * the adapter and setListeners to route item clicks to onListItemClick. Subclasses load rows
 * through getDatas and switch an empty-state image on and off with showNoData and hideNoData.
 */
package com.galletra.ui.fragment;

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
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

public abstract class MainNotifyChildFragment extends BaseFragment {

	protected ListView listView = null;
	protected MessageAdapter mAdapter = null;
	protected boolean isFootRefreshing = false;
	/**
	 * Holds Sms only until onCreateView replaces it with getType(); the adapter reads it for both
	 * layout choice and binding.
	 */
	protected Type messageType = Type.Sms;// 好友消息，用来记录该页点开的类型

	protected RelativeLayout rootView = null;
	private ImageView imageView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		messageType = getType();
		listView = new ListView(getActivity());

		rootView = new RelativeLayout(getActivity());
		// -1 is MATCH_PARENT, so the list fills the root in both directions.
		rootView.addView(listView, new ViewGroup.LayoutParams(-1, -1));

		// Both hooks work on listView, so it has to exist before they run.
		initViews();
		setListeners();
		return rootView;
	}

	protected void initViews() {
		// The adapter starts with an empty list, and each new row holder comes from the subclass's
		// createHolder.
		mAdapter = new MessageAdapter(getActivity(), new ArrayList<Notify>(), new ViewHolderCreator() {

			@Override
			public ViewHolder createViewHolder() {
				return createHolder();
			}
		});

		listView.setDividerHeight(0);
		listView.setAdapter(mAdapter);
	}

	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(parent, view, position, id);
			}
		});
	}

	public class MessageAdapter extends ListBaseAdapter<Notify> {

		public MessageAdapter(Context context, ArrayList<Notify> list, ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder, int index) {
			// Hands over the adapter's current list and the fragment's type, so the subclass binds
			// against whatever list was last set.
			messageHolderRestore(view, holder, index, list, messageType);
		}

		@Override
		protected int getItemResID() {
			int resID;
			// Only Sms gets its own row layout; every other type, such as At or Comment, shares
			// the common item layout.
			switch (messageType) {
				case Sms:// 私信
					resID = R.layout.main_message_sms_item;
					break;
				default:// 其它
					resID = R.layout.main_message_common_item;
					break;
			}
			return resID;
		}
	}

	/**
	 * Adds a centred placeholder image to rootView; the list stays in the layout beneath it.
	 */
	protected void showNoData() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView = new ImageView(getActivity());
		imageView.setBackgroundResource(R.drawable.message_default_none);
		rootView.addView(imageView, layoutParams);
	}

	protected void hideNoData() {
		// Removing every child drops the placeholder, and then the list is put back as the only
		// child.
		rootView.removeAllViews();
		rootView.addView(listView);
	}

	// ***************需要实现的***************
	/**
	 * 消息的类型
	 */
	protected abstract Type getType();

	/**
	 * 返回对应的Holder
	 */
	protected abstract ViewHolder createHolder();

	/**
	 * 提供UI组件到Holder的绑定
	 */
	protected abstract void messageHolderRestore(View view, ViewHolder holder, int index, List<Notify> list, Type messageType);

	/**
	 * 列表项点击
	 */
	protected abstract void onListItemClick(AdapterView<?> parent, View view, int position, long id);

	/**
	 * 网络获取数据
	 */
	public abstract void getDatas();
}
