/*
 * Stand-in for the Facebook Android SDK (com.facebook.android), a sign-in service that cannot be
 * had here: FacebookError, an error that the Graph API answered.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; the SDK's FacebookError also has a constructor with an error type and
	 * code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
