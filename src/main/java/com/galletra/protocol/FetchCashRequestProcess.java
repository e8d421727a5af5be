/*
 * Calls the fetch_cash/request endpoint with the token and no form parameters.
 */
package com.galletra.protocol;

public class FetchCashRequestProcess extends BaseProcess	{
	private static final String URL = "http://api.app-backend.example/fetch_cash/request";

	@Override
	protected String getRequestUrl() {
		return URL;
	}
}
