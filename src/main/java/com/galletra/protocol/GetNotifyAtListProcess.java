/*
 * Reuses GetNotifyListProcess unchanged except for its request address, notify/get_at.
 */
package com.galletra.protocol;

public class GetNotifyAtListProcess extends GetNotifyListProcess {
	private static final String URL = "http://api.shopserver.example/notify/get_at";

	@Override
	protected String getRequestUrl() {
		return URL;
	}
}
