/*
 * Reuses GetNotifyListProcess parsing and method, pointing the request at notify/get_comment.
 */
package com.galletra.protocol;

public class GetNotifyCommentListProcess extends GetNotifyListProcess {
	private static final String URL = "http://api.shopserver.example/notify/get_comment";

	@Override
	protected String getRequestUrl() {
		return URL;
	}
}
