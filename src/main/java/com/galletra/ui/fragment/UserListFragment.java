/*
 * Lists users in a white ListView through an adapter built on UserItemAdapter, which also holds a
 * second invite list. getCount adds the sizes of both lists. holderRestore binds a row from the
 * first list only, showing the name, avatar and VIP badge. Both lists start empty when the views
 * are created.
 */
package com.galletra.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.User;
import com.galletra.ui.list.UserItemAdapter;
import com.galletra.ui.list.ViewHolder;

import java.util.ArrayList;

public class UserListFragment extends Fragment {

	private ListView rootView = null;
	private SnsFriendAdapter mAdapter = null;

	public static UserListFragment newInstance() {
		return new UserListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = new ListView(getActivity());
		initViews();
		setListeners();
		return rootView;
	}

	protected void initViews() {
		// The adapter starts with two empty lists: the users and the invites.
		mAdapter = new SnsFriendAdapter(getActivity(), new ArrayList<User>(), new ArrayList<User>());
		rootView.setAdapter(mAdapter);
		rootView.setBackgroundColor(0xffffffff);
	}

	protected void setListeners() {
	}

	class SnsFriendAdapter extends UserItemAdapter {
		public ArrayList<User> inviteList = null;

		public SnsFriendAdapter(Context context, ArrayList<User> list, ArrayList<User> inviteList) {
			super(context, list);
			this.inviteList = inviteList;
		}

		@Override
		public int getCount() {
			// For example, 3 users and 2 invites give 5 rows.
			return list.size() + inviteList.size();
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder, final int index) {
			// A fresh holder is built on each bind instead of using the one passed in, so the
			// views are looked up every time.
			UserViewHolder viewHolder = new UserViewHolder();
			viewHolder.userName = (TextView) view.findViewById(R.id.user_name);
			viewHolder.relationText = (TextView) view.findViewById(R.id.relation_text);
			viewHolder.anchorText = (TextView) view.findViewById(R.id.anchor_text);
			viewHolder.userImage = (ImageView) view.findViewById(R.id.user_image);
			viewHolder.vipImage = (ImageView) view.findViewById(R.id.vip_image);
			viewHolder.attentionButton = (TextView) view.findViewById(R.id.attention_button);
			// hideView is overridden empty below, so this call changes nothing; the anchor text is
			// hidden explicitly on the next line.
			hideView(viewHolder);
			
			viewHolder.anchorText.setVisibility(View.GONE);
			// Every "*" is removed from the name before display, so "A*b*" shows as "Ab".
			viewHolder.userName.setText(list.get(index).getName().replace("*", ""));
			ControllerFactory.self().getResource().displayUserImage(viewHolder.userImage, list.get(index).getHead());
			// INVISIBLE keeps the badge's space so names stay aligned.
			viewHolder.vipImage.setVisibility(list.get(index).isVip() ? View.VISIBLE : View.INVISIBLE);
			
		}

		/**
		 * The empty override replaces the base behaviour, so nothing is hidden by this call.
		 */
		@Override
		protected void hideView(UserViewHolder viewHolder) {
		}
	}

}
