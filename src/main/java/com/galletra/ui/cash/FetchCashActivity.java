/*
 * Lets the user withdraw money to an Alipay account after SMS verification, capped by a balance
 * passed in the launching intent. The code button starts a 60-second countdown that disables the
 * button, then asks the controller to send an SMS code. It re-enables the button if sending fails
 * or is too frequent. The submit button checks that four fields are filled and that the amount
 * parses, is at least 30 and does not exceed the balance. request then shows a confirmation dialog
 * whose accept button sends the withdrawal and, on success, finishes with RESULT_OK.
 */
package com.galletra.ui.cash;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

public class FetchCashActivity extends DefaultActionBarActivity {
	/**
	 * Seconds left in the code-button countdown; set by startTimer and decremented by
	 * mTimerRunnable.
	 */
	private int mLeftSecond = 0;
	private Handler mTimer = new Handler();
	private double mCurrentBalance = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 0 when no "balance" extra is given, and then every amount fails the balance
		// check below.
		mCurrentBalance = getIntent().getDoubleExtra("balance", 0);

		findViewById(R.id.getcode_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button locks before the SMS request is sent and unlocks if sending fails.
				startTimer();
				ControllerFactory.self().getAccount().fetchCashRequest(
						createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) {
								StatusEventArgs statusArgs = (StatusEventArgs)args;
								// Any other result, success included, leaves the countdown running
								// so the button stays locked.
								if(statusArgs.getErrCode() == OperErrorCode.SendSmsFail) {
									stopTimer();
									ToastUtil.show("发送短信失败，请重试");
								} else if(statusArgs.getErrCode() == OperErrorCode.SendSmsTooBusy) {
									stopTimer();
									ToastUtil.show("绑定手机过于频繁，请稍候再试");
								}
							}
						}));
			}
		});

		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strBalance =((EditText)findViewById(R.id.cash_edit)).getText().toString();
				EditText editMail =(EditText)findViewById(R.id.mail_edit);
				EditText editName =(EditText)findViewById(R.id.name_edit);
				EditText editCode =(EditText)findViewById(R.id.code_edit);
				if(StringUtils.isEmpty(editMail.getText().toString())) {
					ToastUtil.show("支付宝邮箱地址不能为空！");
				} else if(StringUtils.isEmpty(editName.getText().toString())){
					ToastUtil.show("支付宝帐号姓名不能为空！");
				} else if(StringUtils.isEmpty(editCode.getText().toString())) {
					ToastUtil.show("验证码不能为空！");
				} else if(StringUtils.isEmpty(strBalance)) {
					ToastUtil.show("金额不能为空");
				} else {
					double balance;
					try {
						balance = Double.parseDouble(strBalance);
					} catch (NumberFormatException e) {
						ToastUtil.show("金额格式不正确");
						return;
					}
					// E.g. 25 is rejected here; 30 passes only if the passed balance is at least
					// 30.
					if(balance < 30.0) {
						ToastUtil.show("每笔最少提现30元，请谅解");
					} else if(balance > mCurrentBalance) {
						ToastUtil.show("提现的金额已经超出了你的余额喔。。。");
					} else {
						request();
					}
				}
			}
		});

		final EditText editCode = (EditText)findViewById(R.id.code_edit);
		// Limits the code to six characters: when the text grows past six, the characters from one
		// before the selection start to the selection end are deleted, e.g. a seventh digit typed
		// at the end is removed.
		editCode.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = editCode.getSelectionStart();
				selectionEnd = editCode.getSelectionEnd();
				// temp is set in onTextChanged, which runs before afterTextChanged for the same
				// edit.
				if (temp.length() > 6) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editCode.setText(s);
					editCode.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the runnable does not touch the button after the activity is
		// destroyed.
		stopTimer();
		super.onDestroy();
	}

	@Override
	protected String getActionTitle() {
		return "提现到支付宝";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_my_fetch_cash, null);
	}

	private void request() {
		// Parses the amount again; the submit handler only calls this after the same text parsed
		// successfully.
		final double balance =Double.parseDouble(((EditText)findViewById(R.id.cash_edit)).getText().toString());
		final String mail =((EditText)findViewById(R.id.mail_edit)).getText().toString();
		final String name =((EditText)findViewById(R.id.name_edit)).getText().toString();
		final String code =((EditText)findViewById(R.id.code_edit)).getText().toString();

		// %f prints six decimals, so an amount of 30 shows as 30.000000.
		new AlertDialog.Builder(this)
		.setTitle("请最终确认")
		.setMessage(String.format("本次共计向支付宝账户%s（%s）汇入%f元，是否确认？", name, mail, balance))
		.setPositiveButton("确认提现", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ControllerFactory.self().getAccount().fetchCash(balance, mail, name, code,
						createUIEventListener( new EventListener() {
							@Override
							public void onEvent(EventId id, EventArgs args) {
								StatusEventArgs statusArgs = (StatusEventArgs) args;
								if(statusArgs.isSuccess()) {
									// RESULT_OK tells the launching screen that a withdrawal
									// request was accepted.
									setResult(RESULT_OK);
									ToastUtil.show("申请成功，帐期大概一天");
									finish();
								} else {
									// Only a mismatched verification code gets its own message;
									// every other failure shows the generic one.
									if(statusArgs.getErrCode() == OperErrorCode.VerifyCodeNotSame) {
										ToastUtil.show("验证码不一致");
									} else {
										ToastUtil.show("提现失败");
									}
								}
							}
						}
						));
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}


	/**
	 * Ticks once per second on the main thread: it decrements first and then shows the count, so a
	 * start of 60 shows 59 first. When the count reaches 0 it hands over to timeout instead of
	 * posting again.
	 */
	private Runnable mTimerRunnable = new Runnable (){
		@Override
		public void run() {
			TextView btnGetCode = (TextView)findViewById(R.id.getcode_button);
			btnGetCode.setText(String.valueOf(String.valueOf(--mLeftSecond))+"秒后重新获取");
			if(mLeftSecond == 0) {
				timeout();
			}else {
				mTimer.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Restores the same button state as stopTimer, but has no pending callback to remove because
	 * the runnable stopped posting itself.
	 */
	private void timeout() {
		TextView btnGetCode = (TextView)findViewById(R.id.getcode_button);
		btnGetCode.setEnabled(true);
		btnGetCode.setText("获取验证码");

		int r = 240;
		int g = 64;
		int b = 1;
		btnGetCode.setBackgroundColor(Color.rgb(r, g, b));
		btnGetCode.setTextColor(Color.WHITE);
	}

	private void startTimer() {
		mLeftSecond = 60;

		// post queues the first tick, so it runs after the button is disabled and greyed below.
		mTimer.post(mTimerRunnable);

		TextView btnGetCode = (TextView)findViewById(R.id.getcode_button);
		btnGetCode.setEnabled(false);

		int r = 128;
		int g = r;
		int b = r;
		btnGetCode.setBackgroundColor(Color.rgb(r, g, b));
		btnGetCode.setTextColor(Color.BLACK);
	}

	private void stopTimer() {
		// Removing the callback stops the countdown before the button is reset, so no later tick
		// overwrites the restored label.
		mTimer.removeCallbacks(mTimerRunnable);

		TextView btnGetCode = (TextView)findViewById(R.id.getcode_button);
		btnGetCode.setEnabled(true);
		btnGetCode.setText("获取验证码");

		int r = 240;
		int g = 64;
		int b = 1;
		btnGetCode.setBackgroundColor(Color.rgb(r, g, b));
		btnGetCode.setTextColor(Color.WHITE);
	}
}
