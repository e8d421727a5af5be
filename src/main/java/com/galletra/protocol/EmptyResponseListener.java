/*
 * Implements ResponseListener with a handler that ignores every response id.
 */
package com.galletra.protocol;

class EmptyResponseListener implements ResponseListener {

	@Override
	public void onResponse(String id) {
		// Returns immediately without reading the id, so null is harmless.
		return;
	}

}
