/*
 * Screen for writing a forward, a comment or a reply to a comment on one status. onCreate reads
 * the mode, the status bundle and, for replies, the comment id from the intent before the base
 * class starts. initViews then sets the checkbox label, the prefilled text and the product preview
 * to match the mode and the status type. The send button checks that text was entered, starts
 * trans or comment, and closes at once. The result is reported later through notifications, and
 * success sends a refresh broadcast. Back, or quitting with unsent text, asks for confirmation
 * first.
 */
package com.galletra.ui.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Status;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import org.xmlpull.v1.XmlPullParser;

public class TransCommentActivity extends DefaultActionBarActivity {
	public static enum Type {
		Trans, Comment, ReComment;
		
		/**
		 * Maps 1, 2 and 3 to the three modes. Any other value falls back to Trans, e.g. toType(5)
		 * returns Trans.
		 */
		public static Type toType(int t) {
			Type type = Trans;
			
			switch (t) {
			case 1:
				type = Trans;
				break;
			case 2:
				type = Comment;
				break;
			case 3:
				type = ReComment;
				break;
			}
			
			return type;
		}
		
		/**
		 * Inverse of toType, giving 1, 2 or 3.
		 */
		public static int toInt(Type type) {
			int t = 1;
			
			switch (type) {
			case Trans:
				t = 1;
				break;
			case Comment:
				t = 2;
				break;
			case ReComment:
				t = 3;
				break;
			}
			
			return t;
		}
	}
	
	private Type type = Type.Trans;

	private EditText edit = null;
	private CheckBox checkBox = null;
	private Status mStatus = null;
	private ImageView productImage = null;
	private UserHeadImageView userHeadImage = null;
	private TextView contentText = null;
	private TextView priceText = null;
	private View productLayout = null;

	/**
	 * Read only in ReComment mode and stays 0 otherwise.
	 */
	private long commentId;
	
	@Override
	protected String getActionTitle() {
		String title = "";
		switch (type) {
		case Trans:
			title = "转发";
			break;
		case Comment:
			title = "评论";
			break;
		case ReComment:
			title = "回复评论";
			break;
		}
		return title;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// A missing "type" extra defaults to 1, i.e. Trans.
		type = Type.toType(getIntent().getIntExtra("type", 1));
		
		// Without a "status" extra mStatus stays null, and initViews then dereferences it, so
		// callers must supply the bundle.
		if(getIntent().getBundleExtra("status") != null)
			mStatus = Status.fromBundle(getIntent().getBundleExtra("status"));
		if(type == Type.ReComment)
			commentId = getIntent().getLongExtra("commentId", 0);
		// The fields are filled before super.onCreate, so any overridden hook the base class calls
		// from there already sees the requested mode and status.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {

		quit();
	}

	@Override
	protected void findViews() {
		super.findViews();
		checkBox = (CheckBox) contentLayout.findViewById(R.id.checkbox);
		productImage = (ImageView) contentLayout.findViewById(R.id.product_image);
		userHeadImage = (UserHeadImageView) contentLayout.findViewById(R.id.user_head);
		contentText = (TextView) contentLayout.findViewById(R.id.comment_text);
		priceText = (TextView) contentLayout.findViewById(R.id.price_text);
		edit = (EditText) contentLayout.findViewById(R.id.edit);
		productLayout = contentLayout.findViewById(R.id.product_layout);
	}

	protected void initViews() {
		super.initViews();
		String boxText = "";
		
		// Forwarding offers to also comment to the publisher, while both comment modes offer to
		// also forward.
		switch (type) {
		case Trans:
			String name = mStatus.getFeed().getPublisher().getName();
			boxText = "同时评论给" + name;
			break;
		default:
			boxText = "同时转发";
			break;
		}
		
		checkBox.setText(boxText);
		
		// Forwarding a type-2 status prefills the chain " //@name:content" so the earlier text is
		// kept.
		if (mStatus.getType() == 2 && type == Type.Trans)
			edit.setText(" //@" + mStatus.getFeed().getPublisher().getName() + ":"
					+ mStatus.getFeed().getContent());
		
		if (type == Type.Comment || type == Type.ReComment) {
			// INVISIBLE hides the product preview but keeps its space in the layout.
			productLayout.setVisibility(View.INVISIBLE);
			edit.setHint("写评论...");
		}
		
		// A forward of anything but type 3 needs a non-null product for the image and price. For
		// type 2, the preview shows the original feed's text and publisher.
		if ((type == Type.Trans) && (mStatus.getType() != 3)) {
			ControllerFactory.self().getResource()
					.displayProductImage(productImage, mStatus.getProduct().getMainPhoto());
			priceText.setText("￥" + mStatus.getProduct().getPrice());

			if (mStatus.getType() == 2) {
				contentText.setText(mStatus.getFeed().getOriginalFeed().getContent());
				userHeadImage.setUser(mStatus.getFeed().getOriginalFeed().getPublisher());
			} else {
				contentText.setText(mStatus.getFeed().getContent());
				userHeadImage.setUser(mStatus.getFeed().getPublisher());
			}
			
		}
		
		// Runs after the block above, so a type-3 forward hides the preview and gets the same
		// chain prefill.
		if (mStatus.getType() == 3 && type == Type.Trans) {
			productLayout.setVisibility(View.INVISIBLE);
			edit.setText(" //@" + mStatus.getFeed().getPublisher().getName() + ":"
					+ mStatus.getFeed().getContent());
		}
		
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		
		topRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				if(type == Type.Trans){
					// Only an exactly empty string is rejected. Whitespace-only text is sent.
					if("".equals(edit.getText().toString())){
						ToastUtil.show("请输入转发内容");
						return;
					}
					trans();
				}else{
					if("".equals(edit.getText().toString())){
						ToastUtil.show("请输入评论内容");
						return;
					}
					comment();
				}
				// Closes without waiting for the request's callback, which later reports via
				// notifications.
				finish();
			}
		});
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		View widget = inflater.inflate(R.layout.actvy_repost_and_comment, null);
		return widget;
	}

	@Override
	protected View getRightWidget(LayoutInflater inflater) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView textView = new TextView(this);
		textView.setText("发送");
		textView.setLayoutParams(layoutParams);
		// The parser is closed in finally. If parsing the selector fails, the text keeps its
		// default colour.
		XmlResourceParser xrp = getResources().getXml(
				R.drawable.selector_publish_text);
		ColorStateList csl;
		try {
			csl = ColorStateList.createFromXml(getResources(), xrp);
			textView.setTextColor(csl);
		} catch (Exception e) {
			
		} finally {
			xrp.close();
		}
		
		return textView;
	}

	@Override
	protected View getLeftWidget(LayoutInflater inflater) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView textView = new TextView(this);
		textView.setText("取消");
		textView.setLayoutParams(layoutParams);
		// Same selector handling as the send button, but with a different colour resource.
		XmlResourceParser xrp = getResources().getXml(
				R.drawable.selector_black_gainsboro_text);
		ColorStateList csl;
		try {
			csl = ColorStateList.createFromXml(getResources(), xrp);
			textView.setTextColor(csl);
		} catch (Exception e) {
			
		} finally {
			xrp.close();
		}
		return textView;
	}

	private void quit() {
		// With no text, it leaves straight away. Calling super.onBackPressed reaches the base
		// handler, not the overridden one, so it does not loop back into quit.
		if (StringUtils.isEmpty(edit.getText().toString())) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			setResult(RESULT_CANCELED);
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.hold, R.anim.push_down_out);
			return;
		}

		// With text entered, the dialog's positive button discards it and closes the screen, and
		// the negative button only dismisses the dialog.
		new AlertDialog.Builder(getActivity())
				.setPositiveButton("真的退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										edit.getWindowToken(), 0);
								setResult(RESULT_CANCELED);
								finish();
								overridePendingTransition(R.anim.hold,
										R.anim.push_down_out);
							}
						})
				.setNegativeButton("继续编辑",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setTitle("确定退出吗").setMessage("退出后文字将不再保留")
				.setCancelable(true).show();
	}

	private void trans() {
		// The "商品" (product) prefix is dropped when the status is type 3. The checkbox decides
		// whether a comment is also posted.
		Utils.showNotification(getActivity(), 3000, (mStatus.getType() == 3 ? "" : "商品") + "转发中...", R.drawable.uploading);
		ControllerFactory.self().getStatus().trans(mStatus.getFeed().getId(), edit.getText().toString(), checkBox.isChecked(),
				new EventListener() {
					
					@Override
					public void onEvent(EventId id, EventArgs args) {
						if (StatusEventArgs.isSuccess(args)) {
							Utils.showNotification(getActivity(), 3000, (mStatus.getType() == 3 ? "" : "商品") + "转发成功", R.drawable.upload_success);
							_notify();
						} else {
							Utils.showNotification(getActivity(), 3000, (mStatus.getType() == 3 ? "" : "商品") + "转发失败", R.drawable.upload_fail);
						}
					}
				});
	}
	
	/**
	 * Exactly one id is non-zero. Comment sends the feed id with comment id 0, and ReComment sends
	 * the stored comment id with feed id 0.
	 */
	private void comment() {
		Utils.showNotification(getActivity(), 3000, "评论发送中...", R.drawable.uploading);
		long feedId = 0L;
		// This local shadows the field of the same name and stays 0 unless in ReComment mode.
		long commentId = 0L;
		
		if(type == Type.Comment) {
			feedId = mStatus.getFeed().getId();
		} else if(type == Type.ReComment) {
			commentId = this.commentId;
		}
		
		ControllerFactory.self().getComment().comment(feedId, edit.getText().toString(), checkBox.isChecked(), commentId,
				new EventListener() {
					
					@Override
					public void onEvent(EventId id, EventArgs args) {
						if (StatusEventArgs.isSuccess(args)) {
							Utils.showNotification(getActivity(), 3000, "评论发送成功", R.drawable.upload_success);
							_notify();
						} else {
							Utils.showNotification(getActivity(), 3000, "评论发送失败", R.drawable.upload_fail);
						}
					}
				});
	}
	
	private void _notify() {
		// Sent through the application object, so it does not depend on this activity, which has
		// usually finished by the time a callback arrives.
		Intent intent = new Intent("com.galletra.ACTION.REFRESH_COMMENT");
		Const.Application.sendBroadcast(intent);
	}

}
