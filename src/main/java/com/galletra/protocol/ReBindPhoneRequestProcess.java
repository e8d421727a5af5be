package com.galletra.protocol;

/**
 * Asks for an SMS code to change the bound phone; the server knows the current one.
 */
public class ReBindPhoneRequestProcess extends BaseProcess {
	private static final String URL = "http://api.app-backend.example/user/rebind_phone_request";

	@Override
	protected String getRequestUrl() {
		return URL;
	}
}
