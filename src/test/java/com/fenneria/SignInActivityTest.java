package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fenneria.common.CommonActivity;
import com.fenneria.more.settings.SignInActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest extends AppTest {

	static void type(SignInActivity signIn, String email, String password) {
		((EditText) signIn.findViewById(R.id.signin_fenneria_editing_fileds_account)).setText(email);
		EditText pswd = (EditText) signIn.findViewById(R.id.signin_fenneria_editing_fileds_password);
		pswd.requestFocus();
		pswd.setText(password);
		signIn.findViewById(R.id.signin_fenneria_submit).performClick();
	}

	@Test
	public void signInWithEmailOpensTheTabs() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		type(signIn, EMAIL, PASSWORD);
		Intent next = nextStarted();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(CommonActivity.getUserToken(app()).length() > 0);
		LoadingActivity tabs = open(next);
		assertTrue(currentScreen(tabs) instanceof CaptureActivity);
		assertNotNull(tabs.findViewById(R.id.common_app_tabs_wallet));
	}
}
