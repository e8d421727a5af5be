/*
 * Edits the user's profile intro, keeping it at most 140 characters and showing a live count. It
 * saves the text as the "title" field through the user controller, then returns the saved text to
 * the caller. Both the top-right "保存" label and the in-page save button call update.
 */
package com.galletra.ui.user;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * 编辑用户简介
 * 
 */
public class ChangeUserContentActivity extends DefaultActionBarActivity {

	/* 内容 */
	private EditText contentEdit = null;

	/* 不能超过140字 */
	private TextView remainText = null;

	/**
	 * Second save control in the layout; it runs the same update as the top-right label.
	 */
	private View saveButton = null;

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.activity_change_user_content, null);
	}

	@Override
	protected View getRightWidget(LayoutInflater inflater) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView textView = new TextView(this);
		textView.setLayoutParams(layoutParams);
		textView.setText("保存");
		// Colours come from the selector resource; if parsing throws, the label keeps its default
		// colour, and the parser is closed either way.
		XmlPullParser xrp = getResources().getXml(R.drawable.selector_publish_text);
		try {
			ColorStateList csl = ColorStateList
				.createFromXml(getResources(), xrp);
			textView.setTextColor(csl);
		} catch (Exception e) {
		} finally {
			((XmlResourceParser) xrp).close();
		}
		return textView;
	}

	@Override
	protected void findViews() {
		super.findViews();
		contentEdit = (EditText) findViewById(R.id.content_edit);
		saveButton = findViewById(R.id.save_button);
		remainText = (TextView) findViewById(R.id.remain_text);
	}

	@Override
	protected void initViews() {
		super.initViews();
		String content = getIntent().getStringExtra("content");
		contentEdit.setText(content);
		// Expects a "content" extra and puts the cursor after the existing text.
		contentEdit.setSelection(content.length());
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		topRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update();
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			private boolean isEdit = true;

			private static final int MAX_LENGTH = 140;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against the limit, e.g. "57/140".
				remainText.setText(s.length() + "/" + MAX_LENGTH);
			}

			@Override
			public void afterTextChanged(Editable s) {
				/** 得到光标开始和结束位置，超过最大数后记录刚超出的数字索引值 */
				selectionStart = contentEdit.getSelectionStart();
				selectionEnd = contentEdit.getSelectionEnd();
				// If an insertion pushed the text past the limit, the character before the cursor
				// is deleted. Typing one character onto 140 removes it again, back to 140.
				if (temp.length() > MAX_LENGTH) {
					/** 删除多余输入的字（不会显示出来） */
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// Resetting the text moves the cursor, so the saved selection start is
					// reapplied afterwards.
					contentEdit.setText(s);
					contentEdit.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	protected String getActionTitle() {
		return "简介";
	}

	private void update() {
		final String content = contentEdit.getText().toString();
		// Empty text is refused with a toast, and nothing is sent.
		if (StringUtils.isEmpty(content)) {
			ToastUtil.show("简介不能为空");
			
		} else {
			ControllerFactory.self().getUser()
					.updateUserInfo(new Pair<String, String>("title", content), new EventListener() {

						@Override
						public void onEvent(EventId id, EventArgs args) {
							// Called for success and failure alike, ending the loading started
							// below.
							stopLoading();

							StringEventArgs statusArgs = (StringEventArgs) args;
							if (statusArgs.isSuccess()) {
								Intent intent = new Intent();
								// The caller gets the saved text under "content", the same key
								// used as input.
								intent.putExtra("content", content);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastUtil.show("修改失败");
							}
						}
					});
			// Loading starts after the request is issued; the listener stops it when the reply
			// arrives.
			startLoading("正在修改");
		}
	}
}
