/*
 * Stand-in for the Facebook Android SDK (com.facebook.android), a sign-in service that cannot be
 * had here: DialogError, a failure of the sign-in dialog's page.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; the SDK's DialogError constructor also takes an error code and the
	 * failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
