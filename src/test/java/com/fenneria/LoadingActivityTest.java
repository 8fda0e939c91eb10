/*
 * Launching with no saved token must hand off to SignInActivity and close the loader; opening the
 * started intent then shows the sign-in form with its submit button.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenneria.more.settings.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends AppTest {

	@Test
	public void withoutTokenOpensSignIn() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = nextStarted();
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
		SignInActivity signIn = open(next);
		assertNotNull(signIn.findViewById(R.id.signin_fenneria_submit));
	}
}
