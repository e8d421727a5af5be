/*
 * Lets an activity forward its activity results to a pending Weibo authorization.
 */
package com.galletra.sina;

import android.content.Intent;

public interface SsoCallback {
	void callback(int requestCode, int resultCode, Intent data);
}
