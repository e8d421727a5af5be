/*
 * Lets the user enter a new 11-digit phone number and start binding it, using a layout chosen by
 * whether the current user already has a phone. The change button validates the number and, after
 * a confirm dialog, bindRequest sends it. On success, successRequest opens BindPhoneActivity for a
 * result. When that returns RESULT_OK, onActivityResult hands the number back to this screen's
 * caller and closes. A text watcher inserts spaces while the user types, and every read of the
 * field strips them.
 */
package com.galletra.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.event.EventListenerHandle;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.me.BindPhoneActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

public class MyPhoneActivity extends DefaultActionBarActivity {

	private static final int REQUEST_FOR_COUNTRY = 1;
	private static final int REQUEST_FOR_VERIFY = 2;
	private View countryButton = null;
	private TextView countryText = null;
	private TextView codeText = null;
	private EditText phoneEdit = null;
	private View changeButton = null;
	private TextView phoneText = null;
	private EventListenerHandle mHandle = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on, and any other result code leaves the screen unchanged.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQUEST_FOR_COUNTRY) {
				final String name = data.getStringExtra("name");
				// A missing "code" extra yields 0, which is shown as "+0".
				final int code = data.getIntExtra("code", 0);

				countryText.setText(name);
				codeText.setText("+" + code);
			} else if (requestCode == REQUEST_FOR_VERIFY) {
				final Intent intent = new Intent();
				// Spaces added by the text watcher are removed so the caller gets digits only,
				// e.g. "138 1234 5678" becomes "13812345678".
				intent.putExtra(
						"phone",
						phoneEdit.getText().toString().replace(" ", ""));
				this.setResult(RESULT_OK, intent);
				// Closes this screen after setting the result, so the number reaches whoever
				// started it.
				this.onBackPressed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViews() {
		super.findViews();

		countryButton = findViewById(R.id.input_countrylayout);
		countryText = (TextView) findViewById(R.id.input_country_text2);
		codeText = (TextView) findViewById(R.id.input_codetext);
		changeButton = findViewById(R.id.input_button);
		phoneEdit = (EditText) findViewById(R.id.input_phoneedit);
		phoneText = (TextView) findViewById(R.id.text);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// The current number is shown only when one is stored, and getContentWidget uses the same
		// test to choose the layout.
		if (!StringUtils.isEmpty(Const.Application.getMyself().getPhone())) {
			phoneText.setText("手机号： " + Const.Application.getMyself().getPhone());
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty, then not exactly 11 characters once spaces are
				// removed, then equal to the stored number. Only when all three pass is the
				// confirm dialog shown, with the code text prepended, e.g. "+86" followed by
				// "13812345678".
				final String phone = phoneEdit.getText().toString().replace(" ", "");
				// 如果手机号为空
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(MyPhoneActivity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (phone.length() != 11) {
					ToastUtil.show("手机号输入有误！");
				} else if (!StringUtils.isEmpty(Const.Application.getMyself()
						.getPhone())
						&& phone.equals(Const.Application.getMyself().getPhone())) {
					ToastUtil.show("新的手机号不能与原来的相同");
				} else {
					new AlertDialog.Builder(MyPhoneActivity.this)
							.setTitle("确认手机号码")
							.setMessage(
									"我们将发送验证码到这个号码"
											+ codeText.getText().toString() + phone)
							.setPositiveButton("好", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									bindRequest();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When a character is added (count non-zero) and the text reaches 3 or 8
				// characters, a space is appended, so typing "13812345678" displays "138 1234
				// 5678". The re-entrant call caused by this setText sees 4 or 9 characters and
				// changes nothing. Deletions have count 0 and add no space.
				if ((s.toString().length() == 3 || s.toString().length() == 8)
						&& count != 0) {
					phoneEdit.setText(s + " ");
				}
				// setText moves the cursor, so it is put back at the end after every change.
				phoneEdit.setSelection(phoneEdit.getText().toString().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void bindRequest() {
		// Re-reads the edit field rather than reusing the value checked in the click handler.
		final String phone = phoneEdit.getText().toString().replace(" ", "");
		// 发送请求
		mHandle = ControllerFactory
				.self()
				.getUser()
				.bindPhoneRequest(phone, "",
						createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) {
								// The handle returned by bindPhoneRequest is released on the first
								// reply, before the result is examined.
								mHandle.release();

								StatusEventArgs statusArgs = (StatusEventArgs) args;
								if (statusArgs.isSuccess()) {
									successRequest();
								} else {
									// Each known error code gets its own toast, and any other code
									// falls back to a generic failure message.
									switch (statusArgs.getErrCode()) {
									case AlreadyBindPhone:
										ToastUtil.show("此手机号已绑定其他帐号，请使用其他手机号进行绑定");
										break;
									case SendSmsFail:
										ToastUtil.show("发送短信失败，请重试");
										break;
									case BindPhoneLimit:
										ToastUtil.show("此手机绑定次数已达上限");
										break;
									case SendSmsTooBusy:
										ToastUtil.show("绑定手机过于频繁，请稍候再试");
										break;
									default:
										ToastUtil.show("绑定申请失败");
										break;
									}
								}
							}
						}));
	}

	private void successRequest() {
		Intent intent = new Intent(this, BindPhoneActivity.class);
		intent.putExtra("phone", phoneEdit.getText().toString()
				.replace(" ", ""));
		startActivityForResult(intent, REQUEST_FOR_VERIFY);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected String getActionTitle() {
		return "手机号";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		int res = 0;
		// Users without a stored phone get activity_phone_unbound and others get my_phone.
		// findViews looks up the same ids whichever layout is inflated.
		if (StringUtils.isEmpty(Const.Application.getMyself().getPhone())) {
			res = R.layout.activity_phone_unbound;
		} else {
			res = R.layout.my_phone;
		}

		return inflater.inflate(res, null);
	}
}
