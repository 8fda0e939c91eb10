/*
 * Drives the sign-in screen's e-mail form and checks where each answer leads. A good account
 * stores a token that equals the one inside the stored connect response, and it opens
 * LoadingActivity with the scanner showing. Empty fields raise an alert and nothing else, and a
 * wrong password raises a toast. An unknown e-mail hands off to SignUpActivity. SignUpTest reuses
 * type and assertAlertOnly, so their view ids and the rule that the alert is the only dialog apply
 * there too.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.fenneria.common.CommonActivity;
import com.fenneria.more.settings.SignInActivity;
import com.fenneria.more.settings.SignUpActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest extends AppTest {

	/**
	 * Both fields are set before the click, so the submit sees this call's values. Passing ""
	 * leaves a field empty, which the empty-field test relies on.
	 */
	static void type(SignInActivity signIn, String email, String password) {
		((EditText) signIn.findViewById(R.id.signin_fenneria_editing_fileds_account)).setText(email);
		EditText pswd = (EditText) signIn.findViewById(R.id.signin_fenneria_editing_fileds_password);
		pswd.setText(password);
		signIn.findViewById(R.id.signin_fenneria_submit).performClick();
	}

	@Test
	public void signInWithEmailOpensTheTabs() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		type(signIn, EMAIL, PASSWORD);
		Intent next = nextStarted();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		// The token must be non-empty and must match the token inside the stored user connect
		// response, so the same sign-in wrote both.
		assertTrue(CommonActivity.getUserToken(app()).length() > 0);
		assertEquals(CommonActivity.getUserToken(app()), CommonActivity.getUserConnect(app()).getToken());
		LoadingActivity tabs = open(next);
		assertTrue(currentScreen(tabs) instanceof CaptureActivity);
	}

	/** An empty e-mail or password shows its own alert and nothing is sent (no progress dialog). */
	@Test
	public void emptyFieldsShowTheirAlertAndSendNothing() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The e-mail is left empty while the password is valid, so only the account check can
		// fire. The second call swaps which field is empty.
		type(signIn, "", PASSWORD);
		assertAlertOnly(R.string.signin_no_account);
		type(signIn, EMAIL, "");
		assertAlertOnly(R.string.signin_no_password);
		// After both alerts no activity was started and the token is still empty, so neither
		// submit signed in.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("", CommonActivity.getUserToken(app()));
	}

	/**
	 * Checks that the newest alert shows the given string resource and that it is also the newest
	 * dialog of any kind, so no progress dialog opened after it. Dismissing it lets the next call
	 * look at a fresh alert.
	 */
	static void assertAlertOnly(int message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(message), shadowOf(alert).getMessage().toString());
		assertSame(alert, ShadowDialog.getLatestDialog());
		alert.dismiss();
	}

	/** The server's answers: a wrong password shows its message; an unknown e-mail opens sign-up. */
	@Test
	public void wrongPasswordShowsTheMessageAndUnknownEmailOpensSignUp() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		type(signIn, EMAIL, "not-the-password");
		// A wrong password is answered with a toast rather than an alert, so the test waits for
		// the toast's text.
		waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("", CommonActivity.getUserToken(app()));

		// System.nanoTime makes the address new on every run, so no earlier sign-up can have
		// registered it.
		type(signIn, "nobody" + System.nanoTime() + "@mail.example", "any");
		Intent next = nextStarted();
		assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
		// "FENNERIA" marks an e-mail sign-in, where SocialSignInTest expects "FACEBOOK" or
		// "TWITTER". The sign-in screen also finishes behind the form.
		assertEquals("FENNERIA", next.getStringExtra(SignInActivity.EXTRA_SIGNIN_TYPE));
		assertTrue(signIn.isFinishing());
	}
}
