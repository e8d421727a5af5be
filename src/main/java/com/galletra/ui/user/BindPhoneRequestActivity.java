/*
 * Lets the user enter a new phone number, confirm it in a dialog and ask the user controller to
 * send a verification code to it, then hands that number to BindPhoneActivity for the code step.
 * The OK button checks the number, the dialog's positive button calls bindRequest, and a
 * successful reply calls successRequest. The phone field, with its display spaces stripped, is
 * read again at each of these steps. The verification screen's OK result is passed back to this
 * screen's caller. Leaving with back cancels the request, after a two-step confirmation when the
 * "is_publish" extra is true.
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

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.event.EventListenerHandle;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

/** 请求绑定手机 */
public class BindPhoneRequestActivity extends DefaultActionBarActivity {

	/** 请求获取国家区号 */
	private static final int REQUEST_FOR_COUNTRY = 1;
	/** 请求确认验证码 */
	private static final int REQUEST_FOR_VERIFY = 2;

	/** 国家按钮 */
	private View countryButton = null;
	/** 国家文字 */
	private TextView countryText = null;
	/** 国家区域文字 */
	private TextView codeText = null;
	/** 手机输入框 */
	private EditText phoneEdit = null;
	/** 确定按钮 */
	private View okButton = null;
	
	/**
	 * Handle returned by bindPhoneRequest; the reply listener releases it once the single reply
	 * arrives.
	 */
	private EventListenerHandle mHandle = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on; a cancelled country pick or verification leaves the screen
		// as it is.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQUEST_FOR_COUNTRY) {
				String name = data.getStringExtra("name");
				// A missing "code" extra falls back to 0, so the label would read "+0".
				int code = data.getIntExtra("code", 0);
				countryText.setText(name);
				codeText.setText("+" + code);
			} else if (requestCode == REQUEST_FOR_VERIFY) {
				// Passes the verification success on to this screen's caller, so both screens
				// close together.
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		countryButton = contentLayout.findViewById(R.id.add_phone1_content_contrylayout);
		countryText = (TextView) contentLayout.findViewById(R.id.add_phone1_content_contry_text2);
		codeText = (TextView) contentLayout.findViewById(R.id.add_phone1_content_codetext);
		phoneEdit = (EditText) contentLayout.findViewById(R.id.add_phone1_content_phoneedit);
		okButton = contentLayout.findViewById(R.id.add_phone1_goon_button);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		countryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spaces come only from the watcher below, so stripping them gives the digits
				// typed, e.g. "138 1234 5678" becomes "13812345678".
				String phone = phoneEdit.getText().toString().replace(" ", "");
				if (StringUtils.isEmpty(phone)) {
					ToastUtil.show("手机号不能为空！");
					return;
				}
				// After stripping, exactly 11 characters are required.
				if (phone.length() != 11) {
					ToastUtil.show("手机号输入有误！");
					return;
				}
				// Rejects the number already stored on the current user.
				if (phone.equals(Const.Application.getMyself().getPhone())) {
					ToastUtil.show("新的手机号不能与原来的相同");
					return;
				}
				new AlertDialog.Builder(BindPhoneRequestActivity.this).setTitle("确认手机号码")
						.setMessage(
								"我们将发送验证码到这个号码" + codeText.getText().toString() + phone)
						.setPositiveButton("好", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								bindRequest();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		// 为了好看，在输入完第3位和第7位手机号的时候自动添加个空格
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires only on insertions (count != 0) that bring the length to 3 or 8. Typing
				// "138" gives "138 ", and "138 1234" gives "138 1234 ". setText calls this method
				// again at length 4 or 9, so it does not repeat, and deleting back past a space
				// adds nothing.
				if ((s.toString().length() == 3 || s.toString().length() == 8)
						&& count != 0)
					phoneEdit.setText(s + " ");
				// Moves the cursor to the end after every change, including the setText above.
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
	

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		// Without "is_publish", or when it is false, the request is cancelled at once; when it is
		// true, two dialogs must be confirmed first.
		if (!getIntent().getBooleanExtra("is_publish", false)) {
			
			ControllerFactory.self().getUser().cancelBindPhoneRequest();
			setResult(RESULT_CANCELED);
			finish();
		} else {
			new AlertDialog.Builder(this)
				.setTitle("大侠别这样")
				.setMessage("不输入手机号的话，宝贝信息将无法发布，你确定不发布了？")
				.setPositiveButton("真不发布了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new AlertDialog.Builder(BindPhoneRequestActivity.this)
							.setMessage("没发布完的宝贝可以在「我的宝贝」中找到并继续发布")
							.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Same cancel path as the direct branch, reached only after
									// both confirmations.
									ControllerFactory.self().getUser().cancelBindPhoneRequest();
									setResult(RESULT_CANCELED);
									finish();
								}
							})
							.show();
					}
				})
				.setNegativeButton("不是，手滑", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
		}
	}

	private void bindRequest() {
		// The stripped number is the one that passed the checks in the OK handler.
		final String phone = phoneEdit.getText().toString().replace(" ", "");
		
		startLoading("正在加载");
		mHandle = ControllerFactory
				.self()
				.getUser()
				.bindPhoneRequest(phone, "", createUIEventListener(
						new EventListener() {

							@Override
							public void onEvent(EventId id, EventArgs args) {
								stopLoading();
								mHandle.release();
								// The reply is cast to StatusEventArgs without a check.
								StatusEventArgs statusArgs = (StatusEventArgs) args;
								if (statusArgs.isSuccess()) {
									successRequest();
								} else {
									// Four known error codes get their own messages; any other
									// code gets the generic failure text.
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
		// Read again from the field, so it matches what bindRequest sent unless the text changed
		// while loading.
		intent.putExtra("phone", phoneEdit.getText().toString().replace(" ", ""));
		// REQUEST_FOR_VERIFY routes this screen's result to the RESULT_OK branch of
		// onActivityResult.
		startActivityForResult(intent, REQUEST_FOR_VERIFY);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected String getActionTitle() {
		return "填写联系方式";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.add_phone1, null);
	}

}
