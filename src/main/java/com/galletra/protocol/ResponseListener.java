/*
 * Callback that receives the id of the request whose response has arrived.
 */
package com.galletra.protocol;

public interface ResponseListener {
	void onResponse(String requestId);
}
