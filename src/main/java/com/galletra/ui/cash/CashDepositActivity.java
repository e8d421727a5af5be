package com.galletra.ui.cash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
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

import java.text.NumberFormat;

/**
 * Runs a cash-out form. The get-code button starts a 60-second countdown and asks the account
 * controller to send an SMS code; a send failure or a too-busy reply stops the countdown early.
 * The confirm button requires the mail, name and code fields to be filled, then shows a dialog
 * with a fee of 1% of the "price" extra. Confirming submits fetchCash; success sets RESULT_OK and
 * finishes. The countdown is shared state between mTimer, mTimerRunnable and mLeftSecond, and
 * onDestroy cancels any pending tick.
 */
public class CashDepositActivity extends DefaultActionBarActivity {

	private EditText mailEdit = null;
	private EditText nameEdit = null;
	private EditText codeEdit = null;
	private EditText cashEdit = null;
	private TextView getCodeButton = null;
	private CheckBox checkBox = null;
	private View sureButton = null;

	private int mLeftSecond = 0;
	private Handler mTimer = new Handler();

	private TextView depositeCash = null;
	private TextView chargeCash = null;
	private TextView realCash = null;

	@Override
	protected void findViews() {
		super.findViews();

		mailEdit = (EditText) findViewById(R.id.mail_edit);
		cashEdit = (EditText) findViewById(R.id.cash_edit);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		codeEdit = (EditText) findViewById(R.id.code_edit);
		getCodeButton = (TextView) findViewById(R.id.getcode_button);
		sureButton = findViewById(R.id.button);

		depositeCash = (TextView) findViewById(R.id.deposite_cash);
		chargeCash = (TextView) findViewById(R.id.charge_cash);
		realCash = (TextView) findViewById(R.id.real_cash);
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown starts before the request, so the button is disabled at once; only
				// the two failure codes below re-enable it early.
				startTimer();

				ControllerFactory.self()
						.getAccount()
						.fetchCashRequest(
								createUIEventListener(new EventListener() {
									@Override
									public void onEvent(EventId id,
											EventArgs args) {
										StatusEventArgs statusArgs = (StatusEventArgs) args;
										if (statusArgs.getErrCode() == OperErrorCode.SendSmsFail) {
											stopTimer();
											ToastUtil.show("发送短信失败，请重试");
										} else if (statusArgs.getErrCode() == OperErrorCode.SendSmsTooBusy) {
											stopTimer();
											ToastUtil.show("绑定手机过于频繁，请稍候再试");
										}
									}
								}));
			}
		});

		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mailEdit.getText().toString())) {
					ToastUtil.show("支付宝邮箱地址不能为空！");
					return;
				} else if (StringUtils.isEmpty(nameEdit.getText().toString())) {
					ToastUtil.show("支付宝帐号姓名不能为空！");
					return;
				} else if (StringUtils.isEmpty(codeEdit.getText().toString())) {
					ToastUtil.show("验证码不能为空！");
					return;
				}

				// The amount comes from the launching intent and falls back to 0.0 when the extra
				// is absent.
				final double price = getIntent().getDoubleExtra("price", 0.0);

				// The fee is formatted without grouping and with at most two decimals: price 1999
				// gives 0.01 * 1999 = 19.990000000000002, which is shown as "19.99". The price
				// itself is concatenated unformatted.
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setGroupingUsed(false);
				nf.setMaximumFractionDigits(2);

				new AlertDialog.Builder(CashDepositActivity.this)
						.setTitle("请最终确认")
						.setMessage(
								"本次提现" + price + "元至你的账户（扣除手续费"
										+ nf.format(0.01 * price)
										+ "元），是否确认？确认后将无法撤销")
						.setPositiveButton("确认提现",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										ControllerFactory
												.self()
												.getAccount()
												.fetchCash(price,
														mailEdit.getText()
																.toString(),
														nameEdit.getText()
																.toString(),
														codeEdit.getText()
																.toString(),
														createUIEventListener(new EventListener() {
															@Override
															public void onEvent(
																	EventId id,
																	EventArgs args) {
																// On success the caller receives RESULT_OK; a
																// verification-code mismatch gets its own message,
																// and every other failure gets the generic one.
																StatusEventArgs statusArgs = (StatusEventArgs) args;
																if (statusArgs
																		.isSuccess()) {
																	setResult(RESULT_OK);
																	ToastUtil
																			.show("申请成功，帐期大概一天");
																	finish();
																} else {
																	if (statusArgs
																			.getErrCode() == OperErrorCode.VerifyCodeNotSame) {
																		ToastUtil
																				.show("验证码不一致");
																	} else {
																		ToastUtil
																				.show("提现失败");
																	}

																}
															}
														}));
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});

		// Keeps the verification code to six characters. onTextChanged stores the new text, and
		// afterTextChanged trims it when it is too long.
		codeEdit.addTextChangedListener(new TextWatcher() {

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
				// limit the verification code to 6 characters
				if (temp.length() > 6) {
					// Removes from one before the selection start to the selection end. For
					// example, typing a seventh character with the cursor at 7 removes the range 6
					// to 7.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					codeEdit.setText(s);
					codeEdit.setSelection(tempSelection);
				}
			}

		});
	}

	@Override
	protected String getActionTitle() {
		return "全部提现到支付宝";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.cash_deposit, null);
	}

	private void timeout() {
		getCodeButton.setEnabled(true);
		getCodeButton.setText("获取验证码");
		getCodeButton.setBackgroundColor(Color.rgb(0xf0, 0x40, 0x01));
		getCodeButton.setTextColor(Color.WHITE);
	}

	/**
	 * The runnable is posted without delay and decrements before it displays, so the first text
	 * shows 59.
	 */
	private void startTimer() {
		getCodeButton.setEnabled(false);
		mLeftSecond = 60;
		mTimer.post(mTimerRunnable);
		
		getCodeButton.setBackgroundColor(Color.rgb(128, 128, 128));
		getCodeButton.setTextColor(Color.BLACK);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so the runnable cannot update the button after the activity is
		// destroyed.
		mTimer.removeCallbacks(mTimerRunnable);
		super.onDestroy();
	}

	/**
	 * Cancels the next tick and puts the button back in the same enabled state that timeout
	 * produces.
	 */
	private void stopTimer() {
		mTimer.removeCallbacks(mTimerRunnable);
		getCodeButton.setEnabled(true);
		getCodeButton.setText("获取验证码");
		getCodeButton.setBackgroundColor(Color.rgb(0xf0, 0x40, 0x01));
		getCodeButton.setTextColor(Color.WHITE);
	}

	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			// Counting runs from 59 down to 0. At 0, timeout immediately replaces the text, so
			// only 59 to 1 stay visible, one per second.
			getCodeButton.setText(String.valueOf(--mLeftSecond) + "秒后重新获取");

			if (mLeftSecond == 0) {
				timeout();
			} else {
				mTimer.postDelayed(this, 1000);
			}
		}
	};
}
