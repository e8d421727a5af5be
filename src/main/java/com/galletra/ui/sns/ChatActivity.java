/*
 * One-to-one chat screen with the user passed as the "friend" Bundle extra. History comes from the
 * message controller's listChat, is reversed so the oldest message is first, and is shown in a
 * pull-to-refresh list whose rows use the mine or friend layout according to each message's
 * direction. Sending appends the message locally at once, then sends it through the message
 * controller, and on success broadcasts the NEW_MESSAGE action. This activity's own receiver
 * listens for that action and silently reloads the whole list. The receiver is registered in
 * onStart, at most once, and unregistered in onDestroy.
 */
package com.galletra.ui.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galletra.util.Const;
import com.galletra.util.MessageParse;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

public class ChatActivity extends DefaultActionBarActivity{
	/**
	 * Read from the application when the activity object is constructed; used for the avatar and
	 * VIP badge on outgoing rows.
	 */
	User me = Const.Application.getMyself();
	User friend = null;
	
	private View sendButton = null;
	private EditText edit = null;
	
	private TalkItemAdapter mAdapter=null;
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView listView = null;
	private MessageBroadcastReciver rec = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// friend is set before super.onCreate so that overrides reading it, such as
		// getActionTitle, already see it if the base class calls them during creation.
		friend = User.fromBundle(getIntent().getBundleExtra("friend"));
		super.onCreate(savedInstanceState);
		getChatList(true);
	}

	@Override
	protected void findViews() {
		super.findViews();
		edit = (EditText)findViewById(R.id.edit);
		sendButton = findViewById(R.id.send_button);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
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
        // In this mode the pull gesture is disabled, so the list can only be refreshed from code.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        listView.setDividerHeight(0);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(edit.getText().toString()))
				sendMsg();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// register returns early when a receiver exists, so repeated onStart calls do not register
		// twice; the receiver stays registered until onDestroy, even while the activity is
		// stopped.
		register();
	}
	
	@Override
	protected void onDestroy() {
		if(rec != null){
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
		return inflater.inflate(R.layout.activity_chat, null);
	}
	
	
	private void sendMsg(){
		String msg = edit.getText().toString();
		// The field is cleared first so that text typed after this point is not lost; the sent
		// text is kept in msg.
		edit.setText("");
		Message message = new Message();
		message.setContent(msg);
		// false marks the message as outgoing, so holderRestore draws it in the mine layout with
		// the sender's own avatar.
		message.setDirection(false);
		message.setTime(System.currentTimeMillis());
		mAdapter.list.add(message);
		mAdapter.notifyDataSetChanged();
		listView.setSelection(mAdapter.getCount()-1);
		// On failure nothing happens, and the locally appended message stays in the list; on
		// success the broadcast makes the receiver reload the list from the server.
		ControllerFactory.self().getMessage().sendMessage(msg, friend.getId(), new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusEventArgs eventArgs = (StatusEventArgs) args;
				if(eventArgs.isSuccess()){
					Intent intent = new Intent("com.galletra.ACTION.NEW_MESSAGE");
					intent.putExtra("refresh", true);
					sendBroadcast(intent);
				}
			}
		});
	}
	
	/**
	 * showMsg is false for reloads triggered by the broadcast, which refresh without the loading
	 * message; stopLoading is still called in the callback.
	 */
	private void getChatList(boolean showMsg){
		if(showMsg)
		startLoading("正在加载");
		ControllerFactory.self().getMessage().listChat(friend.getId(), new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				MessageListEventArgs eventArgs = (MessageListEventArgs) args;
				if(eventArgs.isSuccess()){
					// The fetched list replaces the adapter's list rather than being merged, so
					// the local entries added by sendMsg are dropped in favour of the fetched
					// ones.
					mAdapter.list= eventArgs.getMessageList();
					listAntitone();
					mAdapter.notifyDataSetChanged();
					// Scrolls to the last row, which after the reversal is the newest message.
					listView.setSelection(mAdapter.getCount()-1);
				}else{
					ToastUtil.show("获取聊天记录失败");
				}
			}
		});
	}
	
	// Reverses the message list so the oldest message comes first
	private void listAntitone(){
		// Element i of the new list is element size-1-i of the old one, so [c, b, a] becomes [a,
		// b, c]; an empty list stays empty.
		ArrayList<Message> tmpList = new ArrayList<Message>();
		for(int i=0;i<mAdapter.list.size();i++){
			tmpList.add(mAdapter.list.get(mAdapter.list.size()-1-i));
		}
		mAdapter.list = tmpList;
	}

	private void register(){
		if(rec != null){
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
			// Reloads silently, with no loading message, whenever a NEW_MESSAGE broadcast arrives,
			// including the one sent by this activity's own sendMsg.
			getChatList(false);
		}  
	}
	
	
	class TalkItemAdapter extends ListBaseAdapter<Message> {

		public TalkItemAdapter(Context context, ArrayList<Message> list, ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View v, ViewHolder holder, int position) {
			// The holder's views are looked up again on every bind, and only the fields for the
			// side being shown are filled.
			TalkViewHolder viewHolder = (TalkViewHolder)holder;
			viewHolder.meLayout = v.findViewById(R.id.me_layout);
			viewHolder.friendLayout = v.findViewById(R.id.friend_layout);
			viewHolder.timeText = (TextView)v.findViewById(R.id.time_text);
			// The message content is turned into spannable text, and CustomLinkMovementMethod is
			// set below so that the spans in it respond to taps.
			MessageParse message = new MessageParse(ChatActivity.this.getActivity(),list.get(position).getContent());
			SpannableStringBuilder ssb=message.getSsb();
			// true means the message came from the friend; the other side's layout is hidden so a
			// recycled row shows only one bubble.
			if(list.get(position).getDirection()){
				viewHolder.meLayout.setVisibility(View.GONE);
				viewHolder.friendLayout.setVisibility(View.VISIBLE);
				viewHolder.friendMessageText = (TextView)v.findViewById(R.id.friend_text);
				viewHolder.friendUserImage = (ImageView)v.findViewById(R.id.friend_image);
				viewHolder.friendVipImage = v.findViewById(R.id.friend_vip_image);
				viewHolder.friendMessageText.setText(ssb);
				viewHolder.friendMessageText.setMovementMethod(new CustomLinkMovementMethod());
				ControllerFactory.self().getResource().displayUserImage(viewHolder.friendUserImage, friend.getHead());
				viewHolder.friendVipImage.setVisibility(friend.isVip() ? View.VISIBLE : View.GONE);
				viewHolder.friendUserImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toUserActivity(friend);
					}
				});
			}else{
				viewHolder.friendLayout.setVisibility(View.GONE);
				viewHolder.meLayout.setVisibility(View.VISIBLE);
				viewHolder.meMessageText = (TextView)v.findViewById(R.id.me_text);
				viewHolder.meUserImage = (ImageView)v.findViewById(R.id.me_image);
				viewHolder.meVipImage = v.findViewById(R.id.me_vip_image);
				viewHolder.meMessageText.setText(ssb);
				viewHolder.meMessageText.setMovementMethod(new CustomLinkMovementMethod());
				ControllerFactory.self().getResource().displayUserImage(viewHolder.meUserImage, me.getHead());
				viewHolder.meVipImage.setVisibility(me.isVip() ? View.VISIBLE : View.GONE);
				viewHolder.meUserImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toUserActivity(me);
					}
				});
			}
			// The first row never shows a time, because there is no earlier message to compare
			// against.
			if(position==0){
				viewHolder.timeText.setVisibility(View.GONE);
			}else{
				// Only show a timestamp when five minutes or more passed since the previous message
				if(list.get(position).getTime()-list.get(position-1).getTime()<(1000*60*5)){
					// Example: a gap of 299000 ms hides the time label, while a gap of exactly
					// 300000 ms shows it.
					viewHolder.timeText.setVisibility(View.GONE);
				}else{ 
					viewHolder.timeText.setVisibility(View.VISIBLE);
					// The label comes from the message's getTime overload, which is given the
					// previous message's time.
					viewHolder.timeText.setText(list.get(position).getTime(list.get(position-1).getTime()));
				}
			}
		}

		@Override
		protected int getItemResID() {
			return R.layout.chat_item;
		}
	}
	
	/**
	 * Holds the views of a chat_item row; the me and friend fields are filled only when a row of
	 * that side is bound.
	 */
	class TalkViewHolder extends ViewHolder{
		public TextView timeText;
		public View meLayout;
		public View friendLayout;
		public ImageView meUserImage;
		public View meVipImage;
		public ImageView friendUserImage;
		public View friendVipImage;
		public TextView meMessageText;
		public TextView friendMessageText;
	}
}
