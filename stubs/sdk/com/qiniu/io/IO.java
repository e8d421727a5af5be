// Stand-in for the Qiniu upload SDK: stores the file in a local folder under its key; only the members the app calls are present.
package com.qiniu.io;

import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;

public class IO {
	/** Runs on its own thread, like the real upload; the folder is the system property galletra.upload.dir. */
	public static void putFile(String upToken, final String key, final File file, PutExtra extra, final JSONObjectRet ret) {
		new Thread() {
			@Override
			public void run() {
				JSONObject resp;
				try {
					File dir = new File(System.getProperty("galletra.upload.dir", System.getProperty("java.io.tmpdir") + "/galletra-upload"));
					dir.mkdirs();
					byte[] data = Files.readAllBytes(file.toPath());
					Files.write(new File(dir, key).toPath(), data);
					ret.onProcess(data.length, data.length);
					resp = new JSONObject().put("key", key).put("hash", String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data))));
				} catch (Exception e) {
					ret.onFailure(e);
					return;
				}
				ret.onSuccess(resp);
			}
		}.start();
	}
}
