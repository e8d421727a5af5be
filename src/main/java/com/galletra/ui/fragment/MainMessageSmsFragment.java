/*
 * Lists private-message conversations as the first message tab and opens a chat with the tapped
 * conversation's user. getDatas asks the message controller for the list and shows a loading
 * indicator only when nothing is shown yet. It then replaces the adapter's list with the reply in
 * reverse order and toggles the no-data view. Each row's views are looked up and filled in
 * messageHolderRestore, using an SmsViewHolder from createHolder.
 */
package com.galletra.ui.fragment;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Notify;
import com.galletra.model.User;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.message.ChatActivity;
import com.galletra.ui.message.MainNotifyChildFragment;
import com.galletra.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MainMessageSmsFragment extends MainNotifyChildFragment {

	@Override
	protected void initViews() {
		// Starts empty; getDatas fills it later, and the creator hands out SmsViewHolder
		// instances.
		mAdapter = new MessageAdapter(getActivity(), new ArrayList<Notify>(),
				new ViewHolderCreator() {
					@Override
					public ViewHolder createViewHolder() {
						return createHolder();
					}
				});
		// A divider height of 0 removes the separator lines between rows.
		listView.setDividerHeight(0);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				onListItemClick(arg0, arg1, arg2, arg3);
			}
		});
	}

	@Override
	protected void onListItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The click position indexes the adapter's list directly, and that list is already in
		// reversed order.
		toChatActivity(((MessageAdapter) mAdapter).list.get(arg2).getUser());
	}

	@Override
	protected ViewHolder createHolder() {
		return new SmsViewHolder();
	}

	private void toChatActivity(User user) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// The chat screen receives the conversation's user as a bundle under the key "friend".
		intent.putExtra("friend", user.toBundle());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	protected void messageHolderRestore(View view, ViewHolder holder,
			int position, List<Notify> list, Notify.Type type) {
		SmsViewHolder viewHolder = (SmsViewHolder) holder;
		// Views are looked up again on each bind before the row's Notify is shown.
		viewHolder.contentText = (TextView) view.findViewById(R.id.content_text);
		viewHolder.nameText = (TextView) view.findViewById(R.id.name_text);
		viewHolder.timeText = (TextView) view.findViewById(R.id.time_text);
		viewHolder.userImage = (ImageView) view.findViewById(R.id.user_image);
		viewHolder.vipImage = (ImageView) view.findViewById(R.id.vip_image);
		if (list.get(position).getUser().isVip()){
			viewHolder.vipImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.vipImage.setVisibility(View.INVISIBLE);
		}
		ControllerFactory
				.self()
				.getResource()
				.displayUserImage(viewHolder.userImage,
						list.get(position).getUser().getHead());
		viewHolder.nameText.setText(list.get(position).getUser().getName());
		// Content may carry HTML; it is parsed and flattened to plain text for the row.
		String content = Html.fromHtml(list.get(position).getContent())
				.toString();
		viewHolder.contentText.setText(content);
		viewHolder.timeText.setText(TimeUtil.shortTimeSwicth(list.get(position).getTime()));
	}

	@Override
	protected Notify.Type getType() {
		return Notify.Type.Sms;
	}
	
	@Override
	public void getDatas() {
		// Loading is shown only when nothing is on screen yet, so refreshing a filled list updates
		// it in place.
		if (mAdapter == null || ((MessageAdapter) mAdapter).list.isEmpty()) {
			startLoading("正在获取");
		}
		ControllerFactory.self().getMessage()
				.list(new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						// The indicator is stopped for every reply, success or failure.
						stopLoading();
						NotifyListEventArgs eventArgs = (NotifyListEventArgs) args;
						if (eventArgs.isSuccess()) {
							// With no adapter yet, an empty one is created and the reply's list is
							// not used.
							if (mAdapter == null) {
								mAdapter = new MessageAdapter(getActivity(),
										new ArrayList<Notify>(),
										new ViewHolderCreator() {
											@Override
											public ViewHolder createViewHolder() {
												return createHolder();
											}
										});
							} else {
								((MessageAdapter) mAdapter).list = eventArgs
										.getNotifyList();
								// The empty check runs before the reversal, so it sees the reply
								// as received.
								if (((MessageAdapter)mAdapter).list.isEmpty()) {
									showNoData();
								}else{
									hideNoData();
								}
								listAntitone();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}
	
	/**
	 * Reverses into a new list, so the reply list is not reordered in place; for example, [a, b,
	 * c] becomes [c, b, a].
	 */
	private void listAntitone(){
		ArrayList<Notify>	tmpList = new ArrayList<Notify>();
		for (int i = 0; i < ((MessageAdapter)mAdapter).list.size(); i++) {
			tmpList.add(((MessageAdapter)mAdapter).list.get(((MessageAdapter)mAdapter).list.size()-1-i));
		}
		((MessageAdapter)mAdapter).list = tmpList;
	}

	class SmsViewHolder extends ViewHolder {
		public TextView nameText;
		public TextView contentText;
		public TextView timeText;
		public ImageView userImage;
		public ImageView vipImage;
	}
}
