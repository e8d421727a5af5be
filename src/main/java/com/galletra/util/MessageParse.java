package com.galletra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.User;
import com.galletra.ui.order.OrderDetailActivity;
import com.galletra.ui.sns.UserActivity;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MessageParse {

	/**
	 * Starts as the raw message; parseUrl overwrites it with the tag-free text that addAction
	 * appends to the builder.
	 */
	private String source = "";

	private SpannableStringBuilder ssb = null;

	private Context mContext = null;

	// 链接 youxian://type/value/ 解析出的关键字
	class KeyWords {
		// 链接类型
		String type = "";
		// 操作参数
		String value = "";
		// 可显示内容
		String content = "";
		// 渲染属性
		int start, end;
	}

	/**
	 * One record per a element, in document order; addAction walks it to place spans.
	 */
	private ArrayList<KeyWords> nodes;

	/**
	 * parse must run before addAction, because addAction reads both the records and the plain text
	 * that parse leaves in source.
	 */
	public MessageParse(Context context, String source) {
		this.source = preProcess(source);
		mContext = context;
		nodes = new ArrayList<KeyWords>();
		ssb = new SpannableStringBuilder();
		parse();
		addAction();
	}

	public ArrayList<KeyWords> getNodes() {
		return nodes;
	}

	private String preProcess(String source) {
		return source;
	}

	private void parse() {
		Document doc = Jsoup.parse(source);
		Elements es1 = doc.getElementsByTag("a");
		for (Element e : es1) {
			KeyWords k = parseUrl(e);
			nodes.add(k);
		}
	}

	private KeyWords parseUrl(Element e) {
		String xianUrl = e.attr("href");
		int index = "youxian://".length();
		int ind = 0;
		int nextInd = xianUrl.indexOf("/", index);
		ind = index;
		index = nextInd;
		String type = xianUrl.substring(ind, index);
		String value = "";
		if (!type.equals("view_bonus")) {
			index = index + 1;
			nextInd = xianUrl.indexOf("/", index);
			ind = index;
			index = nextInd;
			if (ind != -1 && index != -1) {
				value = xianUrl.substring(ind, index);
			}
		}
		KeyWords k = this.new KeyWords();
		k.type = type;
		k.value = value;
		k.content = e.text();
		// source 被替换为去掉 HTML 标签后的纯文本
		source = Html.fromHtml(source).toString();
		// The range is the first match of the link text in the plain text: for <a ...>abc</a> hi
		// the text is "abc hi", giving start 0 and end 3. Two links with the same text therefore
		// get the same range.
		k.start = source.indexOf(k.content);
		k.end = k.start + k.content.length();
		return k;
	}

	/**
	 * Opens the mentioned user's page, passing a User that carries only the id and name as the
	 * "user" bundle extra.
	 */
	public class AtUserSpan extends ClickableSpan {
		private long userId;
		private Context mContext;
		private String userName;

		AtUserSpan(Context context, long id, String name) {
			userId = id;
			mContext = context;
			userName = name;
		}

		@Override
		public void onClick(View widget) {
			// Clearing the selection drops the highlight a click leaves on the text; the cast
			// needs the widget to be a TextView holding a Spannable.
			Spannable spannable = (Spannable) ((TextView) widget).getText();
			Selection.removeSelection(spannable);

			Intent i = new Intent(mContext, UserActivity.class);
			User user = new User();
			user.setId(userId);
			user.setName(userName);
			i.putExtra("user", user.toBundle());
			mContext.startActivity(i);
			// The slide animation is applied only when the context is an Activity.
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.rgb(67, 114, 162));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Opens the dialer prefilled with the value as a tel: number; the call itself is left to the
	 * user.
	 */
	public class PhoneSpan extends ClickableSpan {
		private String value;
		private Context mContext;

		PhoneSpan(Context context, String v) {
			value = v;
			mContext = context;

		}

		@Override
		public void onClick(View widget) {
			Spannable spannable = (Spannable) ((TextView) widget).getText();
			Selection.removeSelection(spannable);

			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + value));
			// NEW_TASK lets the dial screen start from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.rgb(67, 114, 162));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Opens the order detail page, passing the order id as a String extra named "id".
	 */
	public class OrderViewSpan extends ClickableSpan {
		private String value;
		private Context mContext;

		OrderViewSpan(Context context, String v) {
			value = v;
			mContext = context;
		}

		@Override
		public void onClick(View widget) {
			Spannable spannable = (Spannable) ((TextView) widget).getText();
			Selection.removeSelection(spannable);

			Intent i = new Intent(mContext, OrderDetailActivity.class);
			i.putExtra("id", value);
			mContext.startActivity(i);
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.rgb(67, 114, 162));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Asks for confirmation, then sends a confirm or refuse answer for a face-to-face trade;
	 * isConfirm is true for confirm_face_trade links and false for refuse_face_trade.
	 */
	public class FaceTrade extends ClickableSpan {
		private String value;
		private Context mContext;
		private boolean isConfirm;

		FaceTrade(Context context, String v, boolean confirm) {
			value = v;
			mContext = context;
			isConfirm = confirm;
		}

		@Override
		public void onClick(View widget) {
			Spannable spannable = (Spannable) ((TextView) widget).getText();
			Selection.removeSelection(spannable);

			new AlertDialog.Builder(mContext).setTitle("提醒")
					.setMessage("确认和TA当面交易么？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// value must parse as a long, or Long.valueOf throws before the
							// request is sent. The listener casts the args to StatusEventArgs and
							// shows a success or failure toast.
							ControllerFactory
									.self()
									.getOrder()
									.actionFaceTrade(Long.valueOf(value),
											isConfirm, new EventListener() {

												@Override
												public void onEvent(
														EventId eventId,
														EventArgs args) {
													StatusEventArgs eventArgs = (StatusEventArgs) args;
													if (eventArgs.isSuccess()) {
														ToastUtil.show("确认成功");
													} else {
														ToastUtil.show("确认失败");
													}
												}
											});

							dialog.dismiss();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.rgb(67, 114, 162));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Each record gets a span over its start-end range, chosen by type; view_bonus and any other
	 * type stay plain text. For at_user the value is converted with Long.valueOf when the span is
	 * built, so it must be numeric.
	 */
	private void addAction() {
		ssb.append(source);
		for (int i = 0; i < nodes.size(); ++i) {
			KeyWords k = nodes.get(i);
			if (k.type.equals("at_user")) {
				ssb.setSpan(
						new AtUserSpan(mContext, Long.valueOf(k.value),
								k.content), k.start, k.end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (k.type.equals("confirm_face_trade")) {
				ssb.setSpan(new FaceTrade(mContext, k.value, true), k.start,
						k.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (k.type.equals("refuse_face_trade")) {
				ssb.setSpan(new FaceTrade(mContext, k.value, false), k.start,
						k.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (k.type.equals("view_order")) {
				ssb.setSpan(new OrderViewSpan(mContext, k.value), k.start,
						k.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (k.type.equals("phone")) {
				ssb.setSpan(new PhoneSpan(mContext, k.value), k.start, k.end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	public SpannableStringBuilder getSsb(){
		ssb.toString();
		return ssb;
	}
}
