/*
 * A bottom popup panel that shares a status, a product or a user to one of ten targets laid out in
 * a grid, and for a status also offers delete or report. Each constructor that takes a subject
 * stores it and calls init. init inflates the panel and wires the grid adapter, the dismissal on a
 * tap above the panel, and the two buttons. Because each of these constructors sets only one of
 * mStatus, mProduct and mUser, a grid tap sends one share request, and a status is shared through
 * its product.
 */
package com.galletra.ui.product;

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
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.model.User;
import com.galletra.util.Const;
import com.galletra.util.ToastUtil;

public class ShareLayout extends PopupWindow {

	class Adapter extends BaseAdapter {

		/**
		 * texts, res and pName are parallel arrays read at the same position, so they must keep
		 * the same length and order. getCount uses texts.length, so a shorter res or pName would
		 * throw for the last cells.
		 */
		private final String[] texts = { "微信好友", "朋友圈", "新浪微博", "QQ空间", "人人网", "豆瓣网", "腾讯微博", "发送信息",
				"发送邮件", "复制链接" };
		private final int[] res = { R.drawable.selector_weichat_share_button,
				R.drawable.selector_weifriends_share_button, R.drawable.selector_weibo_share_button,
				R.drawable.selector_qzone_share_button, R.drawable.selector_renren_share_button,
				R.drawable.selector_douban_share_button, R.drawable.selector_tenwei_share_button,
				R.drawable.selector_message_share_button, R.drawable.selector_mail_share_button,
				R.drawable.selector_copy_share_button };

		private final String[] pName = new String[] { "WeiXin", "WeixinCircle", "SinaWeibo",
				"QZone", "RenRen", "DouBan", "TencentWeibo", "Sms", "Email", "Copy" };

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
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh item view is inflated on every call. position is captured as final so that
			// the click handler shares to the target shown on that cell.
			View view = layoutInflater.inflate(R.layout.gvitem_share_button, null);
			view.findViewById(R.id.image).setBackgroundResource(res[position]);
			((TextView) view.findViewById(R.id.text)).setText(texts[position]);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mStatus != null) {
						ControllerFactory.self().getShare()
								.toPlatformProduct(mStatus.getProduct(), pName[position],
										new EventListener() {

											@Override
											public void onEvent(EventId id, EventArgs args) {
												StatusEventArgs eventArgs = (StatusEventArgs) args;
												if (eventArgs.isSuccess()) {
													ToastUtil.show("分享成功");
												} else {
													ToastUtil.show("分享失败");
												}
											}
										});
					}
					if (mProduct != null) {
						ControllerFactory.self().getShare()
								.toPlatformProduct(mProduct, pName[position], new EventListener() {

									@Override
									public void onEvent(EventId id, EventArgs args) {
										StatusEventArgs eventArgs = (StatusEventArgs) args;
										if (eventArgs.isSuccess()) {
											ToastUtil.show("分享成功");
										} else {
											ToastUtil.show("分享失败");
										}
									}
								});
					}
					if (mUser != null) {
						ControllerFactory.self().getShare().toPlatformUser(mUser, pName[position], new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) {

							}
						});
					}
				}
			});
			return view;
		}
	}

	/**
	 * Lets the owner react to a finished delete. It receives this popup and the feed id, so it can
	 * dismiss the panel and drop the item itself.
	 */
	public interface OnDeleteClickListener {

		public void onDeleteClick(PopupWindow window, long id);
	}

	private View shareLayout = null;

	private TextView deleteText = null;

	private View cancleButton = null;

	private Context mContext;

	private Product mProduct = null;

	private Status mStatus = null;

	private User mUser = null;

	/**
	 * Set only by the status constructor; remove() skips the delete request when it is null.
	 */
	private OnDeleteClickListener clickListener = null;

	public ShareLayout(Context context) {

	}

	public ShareLayout(Context context, Status status, OnDeleteClickListener clickListener) {
		super(context);
		mContext = context;
		mStatus = status;
		this.clickListener = clickListener;
		init();
	}

	public ShareLayout(Context context, Product product) {
		super(context);
		mContext = context;
		mProduct = product;
		init();
	}

	public ShareLayout(Context context, User user) {
		super(context);
		mContext = context;
		mUser = user;
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareLayout = layoutInflater.inflate(R.layout.layout_share_panel, null);

		setContentView(shareLayout);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.anim_menu_bottombar);
		// 透明背景
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		this.setBackgroundDrawable(dw);

		// 点击面板上方的空白区域时关闭
		shareLayout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The top of the inner share_layout marks where the panel starts. On ACTION_UP, a
				// y above it dismisses the popup: with a top of 400, a release at 250 closes it
				// and one at 500 keeps it open. Returning true consumes every touch that reaches
				// this root view.
				int height = shareLayout.findViewById(R.id.share_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		GridView gridView = (GridView) shareLayout.findViewById(R.id.gridview);
		gridView.setAdapter(new Adapter());

		deleteText = (TextView) shareLayout.findViewById(R.id.button1);
		// Only a status can be deleted or reported, so the panel for a product or a user hides the
		// button.
		if (mStatus == null) {
			deleteText.setVisibility(View.GONE);
		} else {
			// Comparing the publisher's id with the signed-in user's id picks the mode. The user's
			// own status gets a red delete label, and anyone else's gets a black report label.
			boolean isMyself = mStatus.getFeed().getPublisher().getId() == Const.Application
					.getMyself().getId();
			if (isMyself) {
				deleteText.setText("删除");
				deleteText.setTextColor(Color.rgb(240, 108, 85));
			} else {
				deleteText.setText("举报");
				deleteText.setTextColor(Color.BLACK);
			}
			// A final copy lets the click listener read the mode chosen here.
			final boolean isMine = isMyself;
			deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isMine) {
						remove();
					} else {
						// The panel closes at once, and the report result arrives later as a toast
						// or a dialog.
						dismiss();
						report();
					}
				}
			});
		}

		cancleButton = shareLayout.findViewById(R.id.button2);
		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The request is sent only when a delete listener was given, and the confirmation dialog
	 * closes right away without waiting for the result. The popup itself stays open; on success
	 * the listener receives it so that it can close it.
	 */
	private void remove() {
		new AlertDialog.Builder(mContext).setTitle("确定要删除么").setMessage("删除之后将无法恢复，请务必确认")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (clickListener != null) {
							ControllerFactory.self().getStatus()
									.remove(mStatus.getFeed().getId(), new EventListener() {

										@Override
										public void onEvent(EventId id, EventArgs args) {
											StatusEventArgs statusArgs = (StatusEventArgs) args;
											if (!statusArgs.isSuccess()) {
												ToastUtil.show("删除失败");
											} else {
												clickListener.onDeleteClick(ShareLayout.this, mStatus
														.getFeed().getId());
											}
										}
									});
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void report() {
		// Uses the status's feed id, the same id that remove() deletes and passes to the listener.
		ControllerFactory.self().getStatus().repost(mStatus.getFeed().getId(), new EventListener() {

			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusEventArgs statusArgs = (StatusEventArgs) args;
				if (!statusArgs.isSuccess()) {
					ToastUtil.show("举报失败");
				} else {
					new AlertDialog.Builder(mContext).setTitle("举报成功").setMessage("工作人员收到举报！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// After a confirmed report, the owning screen is closed
									// through onBackPressed, but only when the context is an
									// Activity.
									if (mContext instanceof Activity) {
										Activity activity = (Activity) mContext;
										activity.onBackPressed();
									}
								}
							}).show();
				}
			}
		});
	}
}
