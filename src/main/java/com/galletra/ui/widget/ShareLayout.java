/*
 * A bottom popup with a grid of share targets and one action button. Built for a status, the
 * action button deletes the feed when the current user published it and reports the feed
 * otherwise. Built for a user, the action button is hidden. Grid taps send either the status's
 * product or the user to the chosen platform through the share controller. Delete goes through a
 * confirm dialog and then the status controller's remove. Report calls repost and shows an
 * acknowledgement dialog. Controller results arrive in EventListener callbacks whose args are cast
 * to StatusEventArgs.
 */
package com.galletra.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Status;
import com.galletra.model.User;
import com.galletra.util.Const;
import com.galletra.util.ToastUtil;

public class ShareLayout extends PopupWindow {
	private Context mContext = null;
	private View shareLayout = null;
	private TextView deleteText = null;
	private View cancleButton = null;
	/**
	 * Null when built for a user; init and the adapter use this to pick user mode.
	 */
	private Status mStatus = null;
	private User user = null;
	/**
	 * Set only by the status constructor, so it stays null in user mode.
	 */
	private OnDeleteClickListener clickListener = null;
	
	public ShareLayout(Context context, Status status, OnDeleteClickListener onClickListener) {
		super(context);
		mContext = context;
		mStatus = status;
		clickListener = onClickListener;
		init();
	}
	
	public ShareLayout(Context context, User user) {
		super(context);
		mContext = context;
		this.user = user;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareLayout = inflater.inflate(R.layout.share_layout, null);
		setContentView(shareLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.anim_menu_bottombar);
		// A fully transparent colour, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
		setBackgroundDrawable(dw);
		shareLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// dismiss when touched above the panel
				int height = shareLayout.findViewById(R.id.share_layout).getTop();
				int y=(int) event.getY(); 
				if(event.getAction()==MotionEvent.ACTION_UP){ 
					if(y<height){ 
						dismiss(); 
					} 
				}
				return true;
			}
		});
		GridView gridView = (GridView) shareLayout.findViewById(R.id.gridview);
		gridView.setAdapter(new Adapter());
		// button1 is the delete or report action and has no click handler in user mode.
		deleteText = (TextView) shareLayout.findViewById(R.id.button1);
		if (mStatus == null) {
			deleteText.setVisibility(View.GONE);
		}
		if (mStatus != null) {
			// Compares the feed publisher's id with the current user's id to decide between
			// deleting and reporting.
			boolean isMyself = mStatus.getFeed().getPublisher().getId()== Const.Application.getMyself().getId();
			if (isMyself) {
				deleteText.setText("删除");
				deleteText.setTextColor(Color.rgb(240, 108, 85));
			}else {
				deleteText.setText("举报");
				deleteText.setTextColor(Color.BLACK);
			}
			// A final copy so the click handler can read it.
			final boolean isOwnStatus = isMyself;
			deleteText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isOwnStatus) {
			        	  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
			        	   builder.setTitle("确定要删除么");  
			        	   builder.setMessage("删除之后将无法恢复，请务必确认");  
			        	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {        
			        	        public void onClick(DialogInterface dialog, int whichButton) {  
			        	        	// Removal only starts when a delete listener exists. The
			        	        	// dialog closes immediately, before the asynchronous result
			        	        	// arrives.
			        	        	if (clickListener != null) {
			        	        		ControllerFactory.self().getStatus().remove(mStatus.getFeed().getId(), new EventListener() {
											
											@Override
											public void onEvent(EventId event, EventArgs args) {
												StatusEventArgs feed = (StatusEventArgs)args;
												if (!feed.isSuccess()) {
													ToastUtil.show("删除失败");
												}else {
													// On success the caller gets this popup and the feed
													// id, which it can use to drop the item and close
													// the popup.
													clickListener.onDeleteClick(ShareLayout.this, mStatus.getFeed().getId());
												}
											}
										});
									}
			        	            dialog.dismiss();  
			        	        }  
			        	    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			        	        public void onClick(DialogInterface dialog, int whichButton) {  
			        	            dialog.dismiss();  
			        	        }  
			        	    }).show();
					}else {
						// Report closes the popup first, then calls the controller's repost with
						// the feed id.
						dismiss();
						ControllerFactory.self().getStatus().repost(mStatus.getFeed().getId(), new EventListener() {
							
							@Override
							public void onEvent(EventId event, EventArgs args) {
								StatusEventArgs feed = (StatusEventArgs)args;
								if (!feed.isSuccess()) {
									ToastUtil.show("举报失败");
								}else {
									      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
										   builder.setTitle("举报成功");  
										   builder.setMessage("工作人员收到举报！");  
										    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {        
										        public void onClick(DialogInterface dialog, int whichButton) {  
										        	  dialog.dismiss();
										        	  // After the user acknowledges, the screen goes back,
										        	  // but only when the context is an Activity.
										        	  if (mContext instanceof Activity) {
											        	  ((Activity)mContext).onBackPressed();
													}
										        }  
										    }).show();

								}
							}
						});
					}
				}
			});
		}
		// button2 simply closes the popup.
		cancleButton = shareLayout.findViewById(R.id.button2);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Three parallel arrays indexed by grid position, so they must keep the same length and order;
	 * the count comes from texts. Example: position 2 shows the third label and icon and sends
	 * "SinaWeibo" as the platform name.
	 */
	class Adapter extends BaseAdapter {
		private final String[] texts = new String[] {"微信好友" ,"朋友圈" , 
				"新浪微博" , "QQ空间","人人网","豆瓣网","腾讯微博","发送信息","发送邮件","复制链接"
				};
		private final int[] res = new int[]{R.drawable.selector_weichat_share_button,R.drawable.selector_weifriends_share_button,
				R.drawable.selector_weibo_share_button,R.drawable.selector_qzone_share_button,R.drawable.selector_renren_share_button,
				R.drawable.selector_douban_share_button, R.drawable.selector_tenwei_share_button, R.drawable.selector_message_share_button,
				R.drawable.selector_mail_share_button, R.drawable.selector_copy_share_button};
		private final String[] pName = new String[]{"WeiXin", "WeixinCircle", "SinaWeibo", "QZone", "RenRen", "DouBan", "TencentWeibo", "Sms", "Email", "Copy"};
		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return texts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call without reusing convertView, which keeps each
			// cell's click listener bound to its own position.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.share_button, null);
			v.findViewById(R.id.image).setBackgroundResource(res[position]);
			((TextView)v.findViewById(R.id.text)).setText(texts[position]);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Status mode shares the status's product and reports success or failure in a
					// toast. User mode shares the user and ignores the result.
					if (mStatus != null) {
						ControllerFactory.self().getShare().toPlatformProduct(mStatus.getProduct(), pName[position], new EventListener() {
							
							@Override
							public void onEvent(EventId event, EventArgs args) {
								StatusEventArgs status = (StatusEventArgs) args;
								if (status.isSuccess()) {
									ToastUtil.show("分享成功");
								}
								else {
									ToastUtil.show("分享失败");
								}
							}
						});
					}
					else {
						ControllerFactory.self().getShare().toPlatformUser(user, pName[position], new EventListener() {
							
							@Override
							public void onEvent(EventId event, EventArgs args) {
								
							}
						});
					}
				}
			});
			return v;
		}
	}
	/**
	 * Implemented by the caller of the status constructor; it receives the popup and the removed
	 * feed id.
	 */
	public interface OnDeleteClickListener {
		public void onDeleteClick(PopupWindow window, long id);
	}
}
