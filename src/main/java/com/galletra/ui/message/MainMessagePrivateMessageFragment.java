/*
 * Lists the user's private message conversations and opens ChatActivity for the user of the tapped
 * row. Each row is one Notify, shown with the other user's head image, name, plain-text content
 * and short time. getDatas fetches the list from the message controller, and the result is
 * reversed and shown. If the result arrives before the adapter exists, it is parked in loaded
 * until initViews builds the adapter and consumes it.
 */
package com.galletra.ui.message;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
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
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MainMessagePrivateMessageFragment extends MainNotifyChildFragment {
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		toChatActivity(mAdapter.list.get(position).getUser());
	}
	
	private void toChatActivity(User user) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// ChatActivity reads this bundle from the "friend" extra in onCreate.
		intent.putExtra("friend", user.toBundle());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected ViewHolder createHolder() {
		return new PrivateMessageViewHolder();
	}

	@Override
	protected void messageHolderRestore(View view, ViewHolder holder,
			int index, List<Notify> list, Notify.Type type) {
		PrivateMessageViewHolder viewHolder = (PrivateMessageViewHolder) holder;
		viewHolder.contentText = (TextView) view.findViewById(R.id.content_text);
		viewHolder.nameText = (TextView) view.findViewById(R.id.name_text);
		viewHolder.timeText = (TextView) view.findViewById(R.id.time_text);
		viewHolder.userHeadImage = (UserHeadImageView) view.findViewById(R.id.user_head);
		viewHolder.userHeadImage.setUser(list.get(index).getUser());
		viewHolder.nameText.setText(list.get(index).getUser().getName());
		// Parses the content as HTML and keeps only its text, so markup tags do not appear in the
		// preview.
		String content = Html.fromHtml(list.get(index).getContent()).toString();
		viewHolder.contentText.setText(content);
		viewHolder.timeText.setText(TimeUtil.shortTimeSwicth(list.get(index).getTime()));
	}

	@Override
	protected Notify.Type getType() {
		return Notify.Type.Sms;
	}
	
	/**
	 * Holds a result that arrived before initViews; it is cleared there so it is applied once.
	 */
	private ArrayList<Notify> loaded = null;

	@Override
	protected void initViews() {
		super.initViews();
		if (loaded != null) {
			mAdapter.list = loaded;
			loaded = null;
			if (mAdapter.list.isEmpty()) {
				showNoData();
			}
			listAntitone();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getDatas() {
		// The loading view is shown only when nothing is listed yet; refreshes of a filled list
		// update without it.
		if (mAdapter == null || mAdapter.list.isEmpty()) {
			// Retry until the fragment is attached so the loading view can be shown
			Const.Application.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (MainMessagePrivateMessageFragment.this.getActivity() != null) {
                        MainMessagePrivateMessageFragment.this.startLoading("正在获取");
                    } else {
                        Const.Application.getHandler().post(this);
                    }
                }
            });
		}
		ControllerFactory.self().getMessage().list(new EventListener() {

			@Override
			public void onEvent(EventId id, EventArgs args) {
				// Cleared on every reply, even a null or failed one; on failure the old list
				// stays.
				stopLoading();
				if(args != null) {
					NotifyListEventArgs eventArgs = (NotifyListEventArgs) args;
					if(eventArgs.isSuccess()) {
						if (mAdapter == null) {
							// No view yet: initViews shows this list once it has built the adapter.
							loaded = eventArgs.getNotifyList();
						} else {
							mAdapter.list = eventArgs.getNotifyList();
							// An empty result shows the no-data view, and a non-empty one hides it
							// again.
							if (mAdapter.list.isEmpty()) {
								showNoData();
							} else {
								hideNoData();
							}
							listAntitone();
							mAdapter.notifyDataSetChanged();					
						}
					}
				}
			}
		});
		
	}
	
	class PrivateMessageViewHolder extends ViewHolder {
		public UserHeadImageView userHeadImage;
		public TextView nameText;
		public TextView contentText;
		public TextView timeText;
	}
	
	/**
	 * The same reversal as in ChatActivity: a new list with the last received row first, for
	 * example [a, b, c] becomes [c, b, a].
	 */
	private void listAntitone() {
		ArrayList<Notify> tmpList = new ArrayList<Notify>();
		for (int i = 0; i < mAdapter.list.size(); i++) {
			tmpList.add(mAdapter.list.get(mAdapter.list.size() -1 - i));
		}
		mAdapter.list = tmpList;
	}

}
