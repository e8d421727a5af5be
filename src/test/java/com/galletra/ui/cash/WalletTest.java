package com.galletra.ui.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.widget.EditText;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	@Test
	public void walletShowsMoneyAndWithdrawsWithTheSmsCode() throws Exception {
		MainActivity main = Program.start();
		StubServer server = Program.server();
		JSONObject me;
		synchronized (server) {
			me = Program.user(Program.myId());
			// Sets current 120.5 and frozen 30.0 under the lock; the phone set here is the number
			// the SMS code is read for later.
			me.put("current", 120.5).put("frozen", 30.0).put("phone", "13800000001");
		}
		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.container4).findViewById(R.id.mycash_button).performClick();
		MyCashActivity cash = Program.next(main, MyCashActivity.class);
		Program.waitFor(() -> Program.texts(cash).contains("120.5"));
		assertTrue(Program.texts(cash).contains("冻结中（元）30.0"));

		cash.findViewById(R.id.diposit_button).performClick();
		FetchCashActivity fetch = Program.next(cash, FetchCashActivity.class);
		fetch.findViewById(R.id.getcode_button).performClick();
		Program.waitFor(() -> server.smsCode("13800000001") != null);
		// The real code is kept for the last try; the code typed first is made to differ from it,
		// 000000 unless that is the real code, in which case 111111.
		String code = server.smsCode("13800000001");
		((EditText) fetch.findViewById(R.id.cash_edit)).setText(".");
		((EditText) fetch.findViewById(R.id.mail_edit)).setText("me@mail.example");
		((EditText) fetch.findViewById(R.id.name_edit)).setText("Me");
		((EditText) fetch.findViewById(R.id.code_edit)).setText(code.equals("000000") ? "111111" : "000000");
		// An amount of "." is refused on the form itself with the toast "金额格式不正确", before any
		// dialog opens.
		fetch.findViewById(R.id.button).performClick();
		assertEquals("金额格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) fetch.findViewById(R.id.cash_edit)).setText("50");
		// A valid amount opens a confirmation dialog instead, and its positive button sends the
		// request with the wrong code.
		fetch.findViewById(R.id.button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Program.waitFor(() -> "验证码不一致".equals(ShadowToast.getTextOfLatestToast()));
		// The refused code moved no money: current is still 120.5.
		assertEquals(120.5, me.optDouble("current"), 0.001);

		((EditText) fetch.findViewById(R.id.code_edit)).setText(code);
		fetch.findViewById(R.id.button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the right code, the form finishes after the server accepts it, and current drops
		// from 120.5 by 50 to 70.5.
		Program.waitFor(fetch::isFinishing);
		synchronized (server) {
			assertEquals(70.5, me.optDouble("current"), 0.001);
		}
		// The fetch screen's result is passed to the wallet screen by hand, with the fetch intent
		// as the request, after which the wallet shows 70.5.
		shadowOf(cash).receiveResult(fetch.getIntent(), shadowOf(fetch).getResultCode(), shadowOf(fetch).getResultIntent());
		Program.waitFor(() -> Program.texts(cash).contains("70.5"));
	}
}
