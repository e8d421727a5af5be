/*
 * First step of phone binding: it checks an 11-digit number, confirms it in a dialog and asks the
 * user controller to send a verification code. On success it opens BindPhoneActivity for result.
 * When that returns RESULT_OK, this screen also finishes with RESULT_OK, so the caller sees one
 * outcome for the whole flow. Users who already have a phone get a different layout that shows the
 * current number, and re-entering that same number is rejected. Back cancels at once unless the
 * is_publish extra is true; then two dialogs must be confirmed.
 */
package com.galletra.ui.me;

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
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

public class BindPhoneRequestActivity extends DefaultActionBarActivity {

	private TextView codeText = null;
	private EditText phoneEdit = null;
	private View changeButton = null;
	private TextView phoneText = null;

	/**
	 * Request code for the verification screen, matched in onActivityResult.
	 */
	private static final int REQUEST_FOR_VERIFY = 2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a verified binding ends this screen. A cancelled or expired verification leaves the
		// user here to enter a number again.
		switch (resultCode){
			case RESULT_OK:
				switch (requestCode){
					case REQUEST_FOR_VERIFY:
						setResult(RESULT_OK);
						finish();
				}
				break;
			case RESULT_CANCELED:
				break;
		}
	}
	@Override
	protected void findViews() {
		super.findViews();
		this.codeText = (TextView)this.findViewById(R.id.input_codetext);
		this.changeButton = this.findViewById(R.id.input_button);
		this.phoneEdit = (EditText)this.findViewById(R.id.input_phoneedit);
		this.phoneText = (TextView)this.findViewById(R.id.text);
	}

	@Override
	protected void initViews() {
		super.initViews();
		if(!StringUtils.isEmpty(Const.Application.getMyself().getPhone())){
			phoneText.setText("手机号： "+Const.Application.getMyself().getPhone());
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		this.changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Strips the spaces the formatter below inserts, so "138 1234 5678" validates as
				// 11 digits.
				final String phone = phoneEdit.getText().toString().replace(" ", "");
				if(StringUtils.isEmpty(phone)){
					ToastUtil.show("手机号不能为空！");
					return;
				}else if(phone.length() != 11){
					ToastUtil.show("手机号输入有误！");
					return;
				}else if(!StringUtils.isEmpty(Const.Application.getMyself().getPhone())
						&& phone.equals(Const.Application.getMyself().getPhone())){
					ToastUtil.show("新的手机号不能与原来的相同");
					return;
				}
				new AlertDialog.Builder(BindPhoneRequestActivity.this)
						.setTitle("确认手机号码")
						.setMessage("我们将发送验证码到这个号码"+codeText.getText().toString()+ phone)
						.setPositiveButton("好", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bindRequest();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		// insert spaces after the 3rd and 7th digit while typing
		this.phoneEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Appends a space when an insertion makes the text 3 or 8 characters long. For
				// example "138" becomes "138 ", and "138 1234" becomes "138 1234 ", so 11 digits
				// take 13 characters. The nested change this causes sees length 4 or 9 and adds
				// nothing. Deletions (count 0) leave the text alone.
				if((s.toString().length() ==3 || s.toString().length() ==8) && count != 0){
					phoneEdit.setText(s + " ");
				}
				// Moves the cursor to the end, since setText would otherwise leave it at the
				// start.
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
	
	private void cancel(){
		// Outside the publish flow, back cancels the pending request immediately.
		if(!getIntent().getBooleanExtra("is_publish", false)){
			ControllerFactory.self().getUser().cancelBindPhoneRequest();
			this.setResult(RESULT_CANCELED);
			this.finish();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle("大侠别这样")
				.setMessage("不输入手机号的话，宝贝信息将无法发布，你确定不发布了？")
				.setPositiveButton("真不发布了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A second dialog must also be confirmed before the request is actually
						// cancelled.
						new AlertDialog.Builder(BindPhoneRequestActivity.this)
								.setMessage("没发布完的宝贝可以在「我的宝贝」中找到并继续发布")
								.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ControllerFactory.self().getUser().cancelBindPhoneRequest();
										BindPhoneRequestActivity.this.setResult(RESULT_CANCELED);
										BindPhoneRequestActivity.this.finish();
									}
								}).show();
					}
				})
				.setNegativeButton("不是，手滑", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	private void bindRequest(){
		String phone = this.phoneEdit.getText().toString().replace(" ","");
		// Sends an empty second argument, and the controller reports back through a UI listener.
		// Known error codes get specific messages and others get a generic one. On failure the
		// screen stays open for a retry.
		ControllerFactory.self().getUser().bindPhoneRequest(phone,"",createUIEventListener( new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusEventArgs statusArgs = (StatusEventArgs)args;
				if(statusArgs.isSuccess()){
					successRequest();
				}else{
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
					}
				}
			}
		}));
	}
	private void successRequest(){
		Intent intent = new Intent(this,BindPhoneActivity.class);
		// Passes the digits without spaces; the verification screen displays them, resends to them
		// and stores them after success.
		intent.putExtra("phone", phoneEdit.getText().toString().replace(" ",""));
		startActivityForResult(intent, REQUEST_FOR_VERIFY);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	@Override
	protected String getActionTitle() {
		return "手机号";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		int res;
		// Users without a stored phone get the first-binding layout; others get the change-number
		// layout.
		if(StringUtils.isEmpty(Const.Application.getMyself().getPhone())){
			res = R.layout.actvy_bind_phone_request;
		}else{
			res = R.layout.actvy_my_update_phone;
		}
		return inflater.inflate(res, null);
	}
}
