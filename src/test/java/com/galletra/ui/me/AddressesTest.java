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
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.protocol.BaseProcess;
import com.galletra.ui.MainActivity;
import com.galletra.ui.setting.SettingActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {
	@Test
	public void listAddAndPick() {
		StubServer server = Program.server();
		MainActivity main = Program.start();
		// BaseProcess.getToken gives the app's own session token, so this first address belongs to
		// the logged-in user and shows in the list.
		Program.post("/address/add", BaseProcess.getToken(), "province", "P", "city", "C", "district", "D", "address", "1 Old Road",
				"name", "Ann", "phone", "13800000000", "postcode", "100000");
		SettingActivity settings = Program.settings(main);
		settings.findViewById(R.id.address_layout).performClick();
		AddressListActivity list = Program.next(settings, AddressListActivity.class);
		Program.waitFor(() -> Program.texts(list).contains("1 Old Road"));

		((ViewGroup) list.findViewById(R.id.top_bar_right_layout)).getChildAt(0).performClick();
		// The intent is peeked before next() takes it off, so it can later serve as the request
		// when the add screen's result is passed back.
		Intent asked = shadowOf(list).peekNextStartedActivity();
		AddressAddActivity add = Program.next(list, AddressAddActivity.class);
		add.findViewById(R.id.save_button).performClick();
		// Saving with nothing filled shows the toast "请填写完整的收货人信息" and stores nothing.
		assertEquals("请填写完整的收货人信息", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.province_text, R.id.city_text, R.id.district_text }) {
			add.findViewById(id).performClick();
			// For the province, city and district in turn, item 1, the second entry of each
			// dialog, is picked.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		}
		String[] fields = { "7 New Street", "200000", "Bob", "13900000000" };
		int[] ids = { R.id.road_edit, R.id.postcode_edit, R.id.name_edit, R.id.phone_edit };
		// fields[i] goes into ids[i]: road, postcode, name and phone, in that order.
		for (int i = 0; i < ids.length; i++)
			((EditText) add.findViewById(ids[i])).setText(fields[i]);
		((ViewGroup) add.findViewById(R.id.top_bar_right_layout)).getChildAt(0).performClick();
		// The top bar's right entry saves, and the form finishes once the request has succeeded.
		Program.waitFor(add::isFinishing);
		assertEquals(2, server.addresses.size());
		// The stored city must match whatever the city dialog's second entry put into the form.
		assertEquals(((TextView) add.findViewById(R.id.city_text)).getText().toString(), server.addresses.get(1).optString("city"));
		assertEquals("7 New Street", server.addresses.get(1).optString("address"));

		// The result is handed back by hand, so the list reloads from the server and shows the new
		// street.
		shadowOf(list).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Program.waitFor(() -> Program.texts(list).contains("7 New Street"));
		// row climbs from the text view up to the list item, so the tap lands on the adapter
		// view's row.
		Program.row(list.getWindow().getDecorView(), "7 New Street").performClick();
		// Tapping a row finishes the list with RESULT_OK and an "address" bundle whose "id" is the
		// server's id as a string.
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Bundle picked = shadowOf(list).getResultIntent().getBundleExtra("address");
		assertEquals("Bob", picked.getString("name"));
		assertEquals(String.valueOf(server.addresses.get(1).optLong("id")), picked.getString("id"));
	}
}
