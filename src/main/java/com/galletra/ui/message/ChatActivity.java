/*
 * Shows the conversation with one friend, passed in as a bundle under "friend", and lets the user
 * send text messages to that friend. The history comes from the message controller's listChat. It
 * is reversed and placed in a TalkItemAdapter, whose rows put the friend's messages on one side
 * and the user's on the other, with a time label only after a gap of five minutes. A sent message
 * is appended locally at once, and when the controller reports success a NEW_MESSAGE broadcast
 * goes out. The activity's own receiver hears that broadcast and reloads the whole history, which
 * replaces the local copy.
 */
package com.galletra.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.MessageListEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Message;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.widget.CustomLinkMovementMethod;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.MessageParse;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

/**
 * 聊天界面
 */
public class ChatActivity extends DefaultActionBarActivity {
	User me = Const.Application.getMyself();
	User friend = null;
	private View sendButton = null;
	private EditText edit = null;
	private TalkItemAdapter mAdapter = null;
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView listView = null;
	private MessageBroadcastReciver rec = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getActionTitle dereferences friend, so friend is filled in before super.onCreate runs
		// the base setup; if the extra is missing, User.fromBundle receives null.
		friend = User.fromBundle(this.getIntent().getBundleExtra("friend"));
		super.onCreate(savedInstanceState);
		// The first load shows the loading view; later reloads from the receiver pass false and
		// refresh without it.
		getChatList(true);
	}
	


	@Override
	protected void findViews() {
		super.findViews();
		edit = (EditText) findViewById(R.id.edit);
		sendButton = findViewById(R.id.send_button);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullToRefreshListView.getRefreshableView();
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		mAdapter = new TalkItemAdapter(getActivity(), new ArrayList<Message>(), new ViewHolderCreator() {
			
			@Override
			public ViewHolder createViewHolder() {
				return new TalkViewHolder();
			}
		});
		
		pullToRefreshListView.setAdapter(mAdapter);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		listView.setDividerHeight(0);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only non-empty text is sent; sendMsg clears the field itself.
				if(!StringUtils.isEmpty(edit.getText().toString())) {
					sendMsg();
				}
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, but register returns early while a receiver is held, so the
		// receiver is added once and stays registered, also while the activity is stopped, until
		// onDestroy.
		register();
	}
	
	@Override
	protected void onDestroy() {
		if (rec != null) {
			getActivity().unregisterReceiver(rec);
			rec = null;
		}
		super.onDestroy();
	}
	




	@Override
	protected String getActionTitle() {
		return friend.getName();
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_chat, null);
	}
	
	/**
	 * Adds the message to the list before the server answers: direction false puts it on the
	 * user's side, and its time is the device clock in milliseconds. On success the broadcast
	 * leads to getChatList(false), which swaps in the server's list; on failure nothing is done
	 * and the local row stays.
	 */
	private void sendMsg() {
		final String msg = edit.getText().toString();
		edit.setText("");
		Message message = new Message();
		message.setContent(msg);
		message.setDirection(false);
		message.setTime(System.currentTimeMillis());
		mAdapter.list.add(message);
		mAdapter.notifyDataSetChanged();
		listView.setSelection(mAdapter.getCount() - 1);
		ControllerFactory.self().getMessage().sendMessage(msg, friend.getId(), new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusEventArgs eventArgs = (StatusEventArgs) args;
				if(eventArgs.isSuccess()) {
					// Heard by this activity's receiver and by MainMessageFragment's, which
					// reloads the private message page.
					Intent intent = new Intent("com.galletra.ACTION.NEW_MESSAGE");
					intent.putExtra("refresh", true);
					ChatActivity.this.sendBroadcast(intent);
				}
			}
		});
		
	}
	
	
	
	/**
	 * stopLoading runs on every response, so a failed load also clears the loading view.
	 */
	private void getChatList(boolean showLoad) {
		if (showLoad) {
			this.startLoading("正在加载");
		}
		ControllerFactory.self().getMessage().listChat(friend.getId(), new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				MessageListEventArgs eventArgs = (MessageListEventArgs) args;
				if (eventArgs.isSuccess()) {
					// The received list replaces the adapter's list, dropping any row added by
					// sendMsg that the server did not return.
					mAdapter.list = eventArgs.getMessageList();
					listAntitone();
					mAdapter.notifyDataSetChanged();
					listView.setSelection(mAdapter.getCount() -1);
				} else {
					ToastUtil.show("获取聊天记录失败");
				}
			}
		});
	}
	
	/**
	 * Builds a new list in reverse order, for example received [m3, m2, m1] becomes [m1, m2, m3],
	 * and leaves the received list as it was; an empty list stays empty.
	 */
	private void listAntitone() {
		ArrayList<Message> tmpList = new ArrayList<Message>();
		for (int i = 0; i < mAdapter.list.size(); i++) {
			tmpList.add(mAdapter.list.get(mAdapter.list.size() -1 - i));
		}
		mAdapter.list = tmpList;
	}
	
	class TalkItemAdapter extends ListBaseAdapter<Message> {

		public TalkItemAdapter(Context context, ArrayList<Message> list,
				ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder, int index) {
			TalkViewHolder viewHolder = (TalkViewHolder) holder;
			viewHolder.meLayout = view.findViewById(R.id.me_layout);
			viewHolder.friendLayout = view.findViewById(R.id.friend_layout);
			viewHolder.timeText = (TextView) view.findViewById(R.id.time_text);
			MessageParse parser = new MessageParse(getActivity(), list.get(index).getContent());
			SpannableStringBuilder ssb = parser.getSsb();
			if (list.get(index).getDirection()) {//friend
				viewHolder.meLayout.setVisibility(View.GONE);
				viewHolder.friendLayout.setVisibility(View.VISIBLE);
				viewHolder.friendMessageText = (TextView) view.findViewById(R.id.friend_text);
				viewHolder.friendUserHead = (UserHeadImageView) view.findViewById(R.id.user_head_friend);
				viewHolder.friendMessageText.setText(ssb);
				viewHolder.friendMessageText.setMovementMethod(new CustomLinkMovementMethod());
				viewHolder.friendUserHead.setUser(friend);
			} else {//me
				viewHolder.friendLayout.setVisibility(View.GONE);
				viewHolder.meLayout.setVisibility(View.VISIBLE);
				viewHolder.meMessageText = (TextView) view.findViewById(R.id.me_text);
				viewHolder.meUserHead = (UserHeadImageView) view.findViewById(R.id.user_head_me);
				viewHolder.meMessageText.setText(ssb);
				viewHolder.meMessageText.setMovementMethod(new CustomLinkMovementMethod());
				viewHolder.meUserHead.setUser(me);
			}
			// The first row never shows a time. Later rows show one only when at least 300000 ms
			// passed since the row above: with the previous message at 1,000,000 and this one at
			// 1,200,000, the gap is 200,000 and the label is hidden; at 1,400,000, the gap of
			// 400,000 shows it, formatted by getTime relative to the previous time.
			if (index == 0) {
				viewHolder.timeText.setVisibility(View.GONE);
			} else if (list.get(index).getTime() - list.get(index - 1).getTime() < 300000L) {
				viewHolder.timeText.setVisibility(View.GONE);
			} else {
				viewHolder.timeText.setVisibility(View.VISIBLE);
				viewHolder.timeText.setText(list.get(index).getTime(list.get(index - 1).getTime()));
			}
			
			
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_chat;
		}
		
	}
	
	class TalkViewHolder extends ViewHolder {
		public TextView timeText;
		public View meLayout;
		public View friendLayout;
		public UserHeadImageView meUserHead;
		public UserHeadImageView friendUserHead;
		public TextView meMessageText;
		public TextView friendMessageText;
	}
	
	private void register() {
		if (rec != null) {
			return;
		}
		rec = new MessageBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galletra.ACTION.NEW_MESSAGE");
		getActivity().registerReceiver(rec, filter);
	}
	
	public class MessageBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any NEW_MESSAGE broadcast, from this screen or elsewhere, reloads the history
			// without the loading view.
			getChatList(false);
		}
	}

}
