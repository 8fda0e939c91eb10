/*
 * Exercises the sign-up form that is reached through the sign-in screen's sign-up button. The
 * field checks run one at a time in a fixed order, and each shows its own alert. A complete form
 * stores a token, opens the tabs and creates an account that e-mail sign-in then accepts. Fields
 * are filled with SocialSignInTest.setText, and alerts are checked with
 * SignInActivityTest.assertAlertOnly.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenneria.common.CommonActivity;
import com.fenneria.more.settings.SignInActivity;
import com.fenneria.more.settings.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTest {

	/** The form that SignInActivity's sign-up button opens. */
	static SignUpActivity signUpForm() throws Exception {
		// The form is reached through SignInActivity rather than started directly, which also
		// checks that the sign-up button opens it.
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		signIn.findViewById(R.id.signup).performClick();
		Intent next = nextStarted();
		assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	static void submit(SignUpActivity form) {
		// The form's send button is the shared action-bar action button, not a button in the
		// form's own layout.
		form.findViewById(R.id.common_action_bar_action_button).performClick();
	}

	/** Each missing or wrong field shows its own message, and nothing is sent. */
	@Test
	public void eachFieldIsCheckedWithItsOwnMessage() throws Exception {
		SignUpActivity form = signUpForm();
		// Each submit fixes only the field whose alert just showed. The next alert therefore
		// proves the order: first name, last name, e-mail, e-mail format, password.
		submit(form);
		SignInActivityTest.assertAlertOnly(R.string.first_name_missing);
		SocialSignInTest.setText(form, R.id.sign_up_field_firstname_edit, "Ann");
		submit(form);
		SignInActivityTest.assertAlertOnly(R.string.last_name_missing);
		SocialSignInTest.setText(form, R.id.sign_up_field_lastname_edit, "Lee");
		submit(form);
		SignInActivityTest.assertAlertOnly(R.string.email_missing);
		// An address with no @ passes the missing-e-mail check but fails the format check.
		SocialSignInTest.setText(form, R.id.sign_up_field_email_edit, "ann.lee-at-mail.example");
		submit(form);
		SignInActivityTest.assertAlertOnly(R.string.email_invalid);
		SocialSignInTest.setText(form, R.id.sign_up_field_email_edit, "ann" + System.nanoTime() + "@mail.example");
		submit(form);
		SignInActivityTest.assertAlertOnly(R.string.password_missing);
		// After all five alerts nothing was stored and the form is still open.
		assertEquals("", CommonActivity.getUserToken(app()));
		assertFalse(form.isFinishing());
	}

	/** A full sign-up keeps the token as sign-in does, opens the app, and the new user can sign in. */
	@Test
	public void fullSignUpSavesTheTokenAndOpensTheApp() throws Exception {
		SignUpActivity form = signUpForm();
		// A fresh address, so this sign-up never collides with an account from an earlier run.
		String email = "ann" + System.nanoTime() + "@mail.example";
		SocialSignInTest.setText(form, R.id.sign_up_field_firstname_edit, "Ann");
		SocialSignInTest.setText(form, R.id.sign_up_field_lastname_edit, "Lee");
		SocialSignInTest.setText(form, R.id.sign_up_field_email_edit, email);
		SocialSignInTest.setText(form, R.id.sign_up_field_password_edit, "pw1");
		form.findViewById(R.id.sign_up_field_gender_edit).performClick();
		// Picks position 1 in the gender list dialog; the next line shows that this sets the field
		// to Female.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("Female", text(form, R.id.sign_up_field_gender_edit));
		submit(form);

		Intent next = nextStarted();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		String token = CommonActivity.getUserToken(app());
		assertTrue(token.length() > 0);
		assertEquals(token, CommonActivity.getUserConnect(app()).getToken());
		// An e-mail sign-up leaves Facebook sharing off, unlike the linked sign-up in
		// SocialSignInTest.
		assertFalse(CommonActivity.willShareOnFacebook(app()));
		assertTrue(form.isFinishing());

		// Clearing the preferences drops the token, so the sign-in that follows must succeed with
		// the new account's e-mail and password.
		CommonActivity.clearPref(app());
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		SignInActivityTest.type(signIn, email, "pw1");
		assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
