/*
 * Reuses GetNotifyListProcess parsing and method, pointing the request at notify/get_follow.
 */
package com.galletra.protocol;

public class GetNotifyFollowListProcess extends GetNotifyListProcess {
	private static final String URL = "http://api.shopserver.example/notify/get_follow";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

}
