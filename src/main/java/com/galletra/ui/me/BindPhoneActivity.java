/*
 * Second step of phone binding: it shows the number from the "phone" extra, takes an SMS
 * verification code and submits it through the user controller. A Handler countdown starting at 60
 * keeps the resend label disabled. At zero the label becomes clickable, and a tap asks for a new
 * code; the countdown restarts when that request succeeds. Submitting pauses the countdown, and it
 * resumes only when the code was wrong. Back asks for confirmation, then cancels the binding; a
 * successful bind finishes with RESULT_OK.
 */
package com.galletra.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.galletra.util.ToastUtil;

import org.xmlpull.v1.XmlPullParser;

public class BindPhoneActivity extends DefaultActionBarActivity {
	/**
	 * Posts countdown ticks; mLeftSecond is the remaining count shared by the runnable, startTimer
	 * and bind.
	 */
	private Handler mTimer = new Handler();
	private int mLeftSecond = 0;
	private TextView mPhoneText = null;
	private View mSubmmitButton = null;
	private EditText codeEdit;
	private TextView timeLeftText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mPhoneText is only assigned in findViews, so this relies on the base onCreate having
		// already called findViews.
		String phone = this.getIntent().getStringExtra("phone");
		this.mPhoneText.setText(phone);
		startTimer();
	}
	@Override
	protected void findViews() {
		super.findViews();
		this.mPhoneText = (TextView)this.contentLayout.findViewById(R.id.phone_vericode_phone_text);
		this.mSubmmitButton  = this.contentLayout.findViewById(R.id.phone_vericode_submit_button);
		this.codeEdit = (EditText) this.contentLayout.findViewById(R.id.phone_vericode_code_edit);
		this.timeLeftText = (TextView) contentLayout.findViewById(R.id.phone_vericode_text2);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		timeLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVerifyCode();
			}
		});
		this.mSubmmitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bind();
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = codeEdit.getSelectionStart();
				selectionEnd = codeEdit.getSelectionEnd();
				// the code is at most 6 characters long
				if(temp.length() > 6){
					// Deletes from one before the cursor through the selection end, which drops
					// the character just typed so the code stays at six characters. It then
					// rewrites the field and puts the cursor back at the old end position.
					s.delete(selectionStart -1, selectionEnd);
					int tempSelection = selectionEnd;
					codeEdit.setText(s);
					codeEdit.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly; it always goes through the confirmation dialog in cancel.
		cancel();
	}

	@Override
	protected void onDestroy() {
		// Removes any queued tick so the runnable does not update views after the activity is
		// destroyed.
		stopTimer();
		super.onDestroy();
	}

	private void startTimer(){
		this.timeLeftText.setEnabled(false);
		timeLeftText.setTextColor(Color.BLACK);
		this.mLeftSecond = 60;
		// Resets to 60 and drops any queued tick before posting, so repeated calls never run two
		// countdowns at once.
		this.stopTimer();
		this.mTimer.post(mTimerRunnable);
	}
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			// Decrements before displaying: the first tick, posted immediately, shows 59. The tick
			// that reaches 0 comes about 59 seconds later and ends the countdown instead of
			// rescheduling.
			timeLeftText.setText(String.valueOf(String.valueOf(--mLeftSecond))+"秒后重新发送");
			if(mLeftSecond == 0){
				timeout();
			}else{
				mTimer.postDelayed(this, 1000);
			}
		}
	};
	private void stopTimer(){
		this.mTimer.removeCallbacks(mTimerRunnable);
	}
	private void timeout(){
		timeLeftText.setEnabled(true);
		timeLeftText.setText("重新获取验证码");
		// Restores the clickable text colour from a selector resource parsed as a ColorStateList,
		// replacing the plain black set by startTimer. If parsing fails the text stays black, and
		// the parser is closed either way.
		XmlPullParser xrp = getResources().getXml(R.drawable.selector_phone_vericode_text);
		try {
			ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
			timeLeftText.setTextColor(csl);
		}catch(Exception e){
		} finally {
			((XmlResourceParser) xrp).close();
		}
	}
	@Override
	protected String getActionTitle() {
		return "填写验证码";
	}
	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_bind_phone, null);
	}
	private void sendVerifyCode(){
		reBindRequest();
	}
	private void cancel(){
		new AlertDialog.Builder(this)
				.setMessage("验证码短信可能略有延迟，确定返回并重新开始？")
				.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopTimer();
						// Tells the controller the pending binding is abandoned before returning
						// RESULT_CANCELED to the request screen.
						ControllerFactory.self().getUser().cancelBindPhone();
						BindPhoneActivity.this.setResult(RESULT_CANCELED);
						BindPhoneActivity.this.finish();
					}
				}).setNegativeButton("等待", null).create().show();
	}

	private void reBindRequest(){
		String phone = this.getIntent().getStringExtra("phone");
		String weixin = this.getIntent().getStringExtra("weixin");
		ControllerFactory.self().getUser().bindPhoneRequest(phone,weixin,createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusEventArgs statusArgs = (StatusEventArgs)args;
				if(statusArgs.isSuccess()){
					// A new code was sent, so the countdown restarts from 60 and the label is
					// disabled again.
					startTimer();
				}else{
					ToastUtil.show("绑定申请失败");
				}
			}
		}));
	}
	private void bind(){
		String verifyCode = this.codeEdit.getText().toString();
		// Only an empty field is rejected here; any other text is sent as typed.
		if("".equals(verifyCode)){
			ToastUtil.show("请输入验证码");
			return;
		}
		ControllerFactory.self().getUser().bindPhone(verifyCode, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				StatusEventArgs statusArgs = (StatusEventArgs)args;
				if(statusArgs.isSuccess()){
					setResult(RESULT_OK);
					finish();
					String phone = getIntent().getStringExtra("phone");
					Const.Application.getMyself().setPhone(phone);
					ToastUtil.show("手机号绑定成功");
				}else if (statusArgs.getErrCode() == OperErrorCode.VerifyCodeNotSame){
					ToastUtil.show("验证码不一致");
					// The countdown paused below resumes one second later from where it stopped.
					// If it had already reached 0, it stays stopped and the label stays clickable.
					if(mLeftSecond > 0){
						mTimer.postDelayed(mTimerRunnable, 1000);
					}
				}else if (statusArgs.getErrCode() == OperErrorCode.VerifyCodeTimeout){
					ToastUtil.show("验证码超时，请重新绑定手机");
					// Finishing without setting a result returns RESULT_CANCELED, which the
					// request screen ignores, leaving the user there.
					finish();
				}else {
					ToastUtil.show("绑定失败");
				}
			}
		});
		// Pauses the countdown while waiting; the listener above decides whether to resume it.
		stopTimer();
		startLoading("正在绑定");
	}
}
