/*
 * Edits the weixin value. The current value arrives in the weixin extra and fills the input with
 * the cursor at its end, and the save button rejects empty text. A successful updateUserInfo call
 * returns the new value under weixin with RESULT_OK and then finishes.
 */
package com.galletra.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

public class WeiInputActivity extends DefaultActionBarActivity {

	private EditText weiEdit = null;
	private View sureButton = null;

	@Override
	protected void findViews() {
		super.findViews();
		// The extra has to be present, because its length is used to place the cursor.
		String weixin = getIntent().getStringExtra("weixin");
		weiEdit = (EditText) findViewById(R.id.wei_input_edit);
		weiEdit.setText(weixin);
		weiEdit.setSelection(weixin.length());
		sureButton = findViewById(R.id.save_button);
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(weiEdit.getText().toString())) {
					Toast.makeText(WeiInputActivity.this, "微信号不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					update();
				}
			}
		});
	}

	@Override
	protected String getActionTitle() {
		return "微信号";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.wei_input, null);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the same extra again after the base onCreate and has the same need for a non-null
		// extra.
		weiEdit.setText(getIntent().getStringExtra("weixin"));
		weiEdit.setSelection(getIntent().getStringExtra("weixin").length());
	}

	private void update() {
		final String value = weiEdit.getText().toString();
		// Repeats the empty check, so update() refuses empty input even without the button's
		// check.
		if (StringUtils.isEmpty(value)) {
			Toast.makeText(this, "微信号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The listener is wrapped by createUIEventListener before it goes to the controller.
			// The callback ends loading and either returns the value or shows a failure toast and
			// stays on this screen.
			ControllerFactory.self().getUser()
					.updateUserInfo(new Pair<String, String>("weixin", value),
							createUIEventListener(new EventListener() {

								@Override
								public void onEvent(EventId event, EventArgs arg) {
									stopLoading();
									StatusEventArgs statusArgs = (StatusEventArgs) arg;
									if (statusArgs.isSuccess()) {
										Intent intent = new Intent();
										intent.putExtra("weixin", value);
										setResult(RESULT_OK, intent);
										finish();
									} else {
										ToastUtil.show("修改失败");
									}
								}
							}));
			startLoading("正在更新");
		}

	}
}
