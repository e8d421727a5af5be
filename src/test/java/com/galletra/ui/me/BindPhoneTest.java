/*
 * Drives the phone-binding flow from the settings screen against the stub server, checking each
 * failure the screens report before a bind succeeds. Bob first binds 13800000001 through direct
 * posts, so the app's user is refused that number later. The request screen sends a number and
 * opens the code screen. The code screen rejects a wrong code, re-enables its resend text once the
 * countdown has run out, and with the right code stores the phone on the server and uploads
 * contacts. Robolectric does not deliver activity results on its own, so the test hands the code
 * screen's result back to the request screen itself.
 */
package com.galletra.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.setting.SettingActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
	@Test
	public void requestCodeBindAndUploadContacts() {
		StubServer server = Program.server();
		String bob = Program.login("2000002", "Bob");
		// Binding this number to Bob here is what makes the second try below fail with the
		// already-bound toast.
		Program.post("/user/bind_phone_request", bob, "phone", "13800000001", "weixin", "");
		Program.post("/user/bind_phone", bob, "phone", "13800000001", "code", server.smsCode("13800000001"));
		MainActivity main = Program.start();
		SettingActivity settings = Program.settings(main);
		settings.findViewById(R.id.phone_layout).performClick();
		BindPhoneRequestActivity request = Program.next(settings, BindPhoneRequestActivity.class);

		EditText phone = (EditText) request.findViewById(R.id.input_phoneedit);
		// Each pair is a typed number and the toast it must produce: a malformed number fails to
		// send, and Bob's number is refused as taken.
		String[][] tries = { { "12345-67890", "发送短信失败，请重试" }, { "13800000001", "此手机号已绑定其他帐号，请使用其他手机号进行绑定" } };
		for (String[] t : tries) {
			phone.setText(t[0]);
			request.findViewById(R.id.input_button).performClick();
			Program.confirm();
			Program.waitFor(() -> t[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		phone.setText("13900000002");
		request.findViewById(R.id.input_button).performClick();
		Program.confirm();
		Program.waitFor(() -> shadowOf(request).peekNextStartedActivity() != null);
		// The launching intent is kept so the code screen's result can be delivered back to the
		// request screen at the end.
		Intent asked = shadowOf(request).peekNextStartedActivity();
		BindPhoneActivity bind = Program.next(request, BindPhoneActivity.class);
		String code = server.smsCode("13900000002");
		// A second request for the same number right away is refused as too frequent, and the
		// server still holds the first code, so that code stays valid.
		request.findViewById(R.id.input_button).performClick();
		Program.confirm();
		Program.waitFor(() -> "绑定手机过于频繁，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(code, server.smsCode("13900000002"));

		EditText codeEdit = (EditText) bind.findViewById(R.id.phone_vericode_code_edit);
		codeEdit.setText("12345");
		bind.findViewById(R.id.phone_vericode_submit_button).performClick();
		// A code that differs from the server's is rejected with a toast and the screen stays
		// open.
		Program.waitFor(() -> "验证码不一致".equals(ShadowToast.getTextOfLatestToast()));
		// the countdown goes on, so a new code can be asked for once it ends
		Program.idle(60000);
		TextView resend = (TextView) bind.findViewById(R.id.phone_vericode_text2);
		assertTrue(resend.isEnabled());
		assertEquals("重新获取验证码", resend.getText().toString());
		codeEdit.setText(code);
		bind.findViewById(R.id.phone_vericode_submit_button).performClick();
		// A progress dialog shows while the bind is sent, so the wait is for the next alert that
		// is not one, which is then confirmed.
		Program.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog() != null);
		Program.confirm();
		Program.waitFor(() -> "手机号绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(bind.isFinishing());
		assertEquals("13900000002", server.users.stream().filter(u -> u.optLong("id") == Program.myId()).findFirst().get().optString("phone"));
		// The contacts upload runs after the bind, so it is polled for rather than asserted at
		// once.
		Program.waitFor(() -> server.users.stream().anyMatch(u -> u.optLong("id") == Program.myId() && u.has("contacts")));

		// Passing the code screen's result to the request screen makes it finish with RESULT_OK as
		// well.
		shadowOf(request).receiveResult(asked, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertTrue(request.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
	}
}
