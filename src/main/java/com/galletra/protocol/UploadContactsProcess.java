package com.galletra.protocol;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Pair;

import com.galletra.util.Const;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Uploads the phone book for friend matching. Only hashes leave the phone: "contacts" is a JSON
 * array of lower-case hex MD5s of each number's last 11 digits (all digits if fewer).
 */
public class UploadContactsProcess extends BaseProcess {
	private static final String URL = "http://api.app-backend.example/user/upload_contacts";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		JSONArray contacts = new JSONArray();
		try (Cursor c = Const.Application.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while (c != null && c.moveToNext()) {
				String digits = String.valueOf(c.getString(0)).replaceAll("\\D", "");
				if (digits.length() > 11)
					digits = digits.substring(digits.length() - 11);
				if (digits.length() > 0) {
					StringBuilder hex = new StringBuilder();
					for (byte b : md5.digest(digits.getBytes()))
						hex.append(String.format("%02x", b));
					contacts.put(hex.toString());
				}
			}
		} catch (Exception e) {
			// no permission or no contacts provider: upload what was read
			e.printStackTrace();
		}
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("contacts", contacts.toString()));
		return params;
	}
}
