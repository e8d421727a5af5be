/*
 * Edits the user's profile introduction and returns the saved text to the caller. initViews seeds
 * the editor from the "content" extra, and a TextWatcher keeps a length counter and cuts input
 * past 140 characters. Both the action-bar save text and the in-page save button call update.
 * update refuses empty text; otherwise it sends the text to the user controller under the "title"
 * key, and on success puts it back in the "content" extra with RESULT_OK and finishes.
 */
package com.galletra.ui.me;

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

public class UpdateContentActivity extends DefaultActionBarActivity {
	private EditText contentEdit = null;
	private TextView remainText = null;
	private View saveButton = null;

	@Override
	protected String getActionTitle() {
		return "简介";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_my_update_content, null);
	}

	@Override
	protected View getRightWidget(LayoutInflater inflater) {
		// The right-side widget is a plain TextView, vertically centered and colored from a
		// color-state selector resource.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView textView = new TextView(this);
		textView.setLayoutParams(layoutParams);
		textView.setText("保存");
		XmlPullParser xrp = getResources().getXml(R.drawable.selector_publish_text);
		// If the selector cannot be parsed, the exception is swallowed and the text keeps its
		// default color. The finally block closes the parser in either case.
		try {
			ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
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
		// Places the cursor after the seeded text.
		contentEdit.setSelection(content.length());
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// topRightLayout holds the widget built in getRightWidget. Tapping it or the in-page
		// button runs the same update.
		topRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				update();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				update();
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {
			private static final int MAX_LENGTH = 140;
			private CharSequence temp;
			private int selectionEnd;
			private int selectionStart;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps the sequence seen before the edit; afterTextChanged tests its length
				// against MAX_LENGTH.
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows characters used out of the limit; for example, 37 characters
				// display as "37/140".
				remainText.setText(new StringBuilder(String.valueOf(s.length()))
						.append("/").append(MAX_LENGTH).toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = contentEdit.getSelectionStart();
				selectionEnd = contentEdit.getSelectionEnd();
				// When over the limit, it deletes from one character before the selection start
				// through the selection end, then writes the text back and restores the cursor to
				// the saved start.
				if (temp.length() > MAX_LENGTH) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					contentEdit.setText(s);
					contentEdit.setSelection(tempSelection);
				}
			}
		});
	}

	private void update() {
		final String content = contentEdit.getText().toString();
		// Empty text is rejected with a toast, and no request is sent.
		if (StringUtils.isEmpty(content)) {
			ToastUtil.show("简介不能为空");
		} else {
			ControllerFactory.self().getUser()
					.updateUserInfo(Pair.create("title", content), new EventListener() {
						@Override
						public void onEvent(EventId id, EventArgs args) {
							stopLoading();
							StringEventArgs statusArgs = (StringEventArgs) args;
							if (statusArgs.isSuccess()) {
								Intent intent = new Intent();
								intent.putExtra("content", content);
								// The caller reads the saved text from the "content" extra of this
								// result.
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastUtil.show("修改失败");
							}
						}
					});
			// The loading indicator starts after the request is issued; the callback stops it on
			// both outcomes.
			startLoading("正在修改");
		}
	}
}
