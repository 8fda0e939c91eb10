/*
 * Exercises the shared library helpers (Facebook and Twitter posting, downloads, XML reading,
 * package lookups, dialogs, toasts, preferences and string checks) against a local test server and
 * Robolectric shadows. Each test calls a helper as app code would, then asserts on its return
 * value or on what the shadows recorded, such as the latest dialog or toast. Network helpers get
 * full URLs built from SERVER, so every request in this class goes to the same local host.
 */
package com.fenneria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.fenneria.common.FenneRiaServerUtils;

import common.sns.AlertDialogCallback;
import common.sns.FacebookManager;
import common.sns.FacebookPostMessage;
import common.sns.TwitterManager;
import common.utils.DialogUtils;
import common.utils.DownloadUtils;
import common.utils.PackageManagerUtils;
import common.utils.SharedPreferenceUtils;
import common.utils.StringUtils;
import common.utils.ToastUtils;
import common.utils.WebServiceUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** The library code in common.sns and common.utils, called as its callers call it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppTest {
	/**
	 * Base of every URL the download and XML tests request; the image and document paths are
	 * appended to it.
	 */
	private static final String SERVER = "http://localhost:8765";

	/**
	 * A plain Activity taken through its full lifecycle, used as the context and window owner for
	 * managers and dialogs that need a real activity.
	 */
	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void facebookPostsToTheWallAndPhotosOnceAuthorized() throws Exception {
		FacebookManager facebook = new FacebookManager(host(), "fenneria-app");
		FacebookPostMessage message = new FacebookPostMessage();
		message.setMessage("Scanned a code");
		message.setLink("http://app.example/q/fenneria-home");
		// Until authorize completes, postToWall returns this fixed message instead of a server
		// response.
		assertEquals("You have not logged in yet.", facebook.postToWall(message));

		// A one-element array lets the anonymous listener set a flag that the waitFor lambda can
		// read, since captured locals must stay effectively final.
		final boolean[] signedIn = new boolean[1];
		facebook.authorize(new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				signedIn[0] = true;
			}

			public void onFacebookError(FacebookError e) {}
			public void onError(DialogError e) {}
			public void onCancel() {}
		});
		waitFor(() -> signedIn[0]);
		assertTrue(facebook.authorized());

		// Once authorized, both the wall post and the photo upload return the server's JSON,
		// recognised here by its id field.
		assertTrue(new JSONObject(facebook.postToWall(message)).has("id"));
		FacebookPostMessage photo = new FacebookPostMessage();
		photo.setMessage("My photo");
		photo.setPicture(new byte[] { 1, 2, 3 });
		assertTrue(new JSONObject(facebook.uploadPhotoToWall(photo)).has("id"));
	}

	@Test
	public void twitterPostsAStatusButNotTheSameOneTwice() {
		Activity host = host();
		String token = "200001-" + System.nanoTime();
		// what requestAccessKeyAndToken keeps once Twitter grants access
		host.getSharedPreferences(TwitterManager.PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
				.putString(TwitterManager.PREF_KEY_ACCESS_TOKEN, token)
				.putString(TwitterManager.PREF_KEY_ACCESS_SECRET, "secret").commit();
		// Built after the token and secret are stored, so the manager reads them and reports
		// itself authorized without any sign-in flow.
		TwitterManager twitter = new TwitterManager(host, "key", "consumer-secret", "fenneria://twitter");
		assertTrue(twitter.authorized());

		String id = twitter.updateTwitterStatus("Scanned Tokyo Tower");
		assertFalse(id.isEmpty());
		// Posting the same text a second time yields an empty string rather than a second id.
		assertEquals("", twitter.updateTwitterStatus("Scanned Tokyo Tower"));
	}

	@Test
	public void downloadsImagesAndBytesFromTheServer() throws Exception {
		Bitmap image = DownloadUtils.downloadIamgeAsBitmap(SERVER + "/img/x.png");
		assertEquals(120, image.getWidth());
		assertEquals(90, image.getHeight());
		byte[] png = DownloadUtils.ReadResourceAsByteArray(SERVER + "/img/x.png");
		// The byte read returns the file itself: its first four bytes are the PNG signature, not
		// decoded pixels.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));

		// An empty URL and a file the server does not have must both surface as IOException; the
		// AssertionError fires only if no exception is thrown.
		for (String broken : new String[] { "", SERVER + "/img/missing.gif" }) {
			try {
				DownloadUtils.downloadIamgeAsBitmap(broken);
				throw new AssertionError("no IOException for " + broken);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void readsXmlFromTheServerIntoTheHandler() {
		final List<String> titles = new ArrayList<String>();
		DefaultHandler handler = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// localName can be empty when the parser is not namespace-aware, so qName is
				// checked as well.
				if ("story".equals(localName) || "story".equals(qName)) {
					titles.add(attributes.getValue("title"));
				}
			}
		};
		// On success the helper hands back the very handler it was given, after the parse has
		// filled titles in document order.
		assertSame(handler, WebServiceUtils.XmlReader.fromXmlToContentHandler(handler, SERVER + "/stories.xml"));
		assertEquals(Arrays.asList("Tokyo Tower open late all summer", "20% off at Cafe Fenneria", "Spring collection photos"), titles);

		// A document the server does not have and a body that is not XML both give null instead of
		// an exception.
		assertNull(WebServiceUtils.XmlReader.fromXmlToContentHandler(new DefaultHandler(), SERVER + "/nothing.xml"));
		assertNull(WebServiceUtils.XmlReader.fromXmlToContentHandler(new DefaultHandler(), SERVER + "/img/x.png"));
	}

	@Test
	public void packageManagerKnowsTheAppAndItsVersion() {
		assertEquals("1.0", PackageManagerUtils.getApplicationVersionName(app(), app().getPackageName()));
		// The package name is given in mixed case and is still found, so the installed check must
		// not depend on case.
		assertTrue(PackageManagerUtils.isApplicationInstalled(app(), "COM.Fenneria"));
		assertFalse(PackageManagerUtils.isApplicationInstalled(app(), "com.example.absent"));
	}

	/** CommonParam: every request tells the server the OS version as os_ver and the app's as app_ver. */
	@Test
	public void serverParametersCarryTheOsAndAppVersions() {
		List<NameValuePair> params = FenneRiaServerUtils.getCommonPostParameters(app());
		assertTrue(params.contains(new BasicNameValuePair("os_ver", Build.VERSION.RELEASE)));
		assertTrue(params.contains(new BasicNameValuePair("app_ver", "1.0")));
	}

	@Test
	public void alertDialogButtonsAndCancelReachTheCallback() {
		// Records which callback fires, so the final assert can prove that each dialog action
		// reached its own method, once and in order.
		final List<String> calls = new ArrayList<String>();
		AlertDialogCallback callback = new AlertDialogCallback() {
			public void onClickPositiveButton() {
				calls.add("positive");
			}

			public void onClickNegativeButton() {
				calls.add("negative");
			}

			public void onCancelDialog() {
				calls.add("cancel");
			}
		};
		Activity host = host();
		// Zero matches neither button constant and stands for cancelling the dialog instead of
		// clicking a button.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0 }) {
			DialogUtils.showAlertDialog(host, "Fenneria", "Leave?", "OK", "Cancel", callback);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Leave?", shadowOf(alert).getMessage().toString());
			if (button == 0) {
				alert.cancel();
			} else {
				alert.getButton(button).performClick();
			}
			// Runs the main looper's pending messages, so any callback posted by the click or
			// cancel has run before the dialog state is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(alert.isShowing());
		}
		assertEquals(Arrays.asList("positive", "negative", "cancel"), calls);
	}

	@Test
	public void toastsShowTheTextForTheirLength() {
		// The resource overloads must resolve the string and pick the matching short or long
		// duration; the String overload shows its text as given.
		ToastUtils.showShortToast(app(), R.string.coupon_added);
		assertEquals(app().getString(R.string.coupon_added), ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		ToastUtils.showLongToast(app(), R.string.loading);
		assertEquals(app().getString(R.string.loading), ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		ToastUtils.showShortToast(app(), "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearingPreferencesEmptiesOnlyThatFile() {
		SharedPreferences session = app().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		SharedPreferences other = app().getSharedPreferences("other", Context.MODE_PRIVATE);
		session.edit().putString("name", "Fen").commit();
		other.edit().putString("name", "Neria").commit();
		// Clearing one named file returns true and leaves other preference files alone; an empty
		// name returns false.
		assertTrue(SharedPreferenceUtils.clearSharePreference(app(), "facebook-session"));
		assertTrue(session.getAll().isEmpty());
		assertEquals("Neria", other.getString("name", ""));
		assertFalse(SharedPreferenceUtils.clearSharePreference(app(), ""));
	}

	@Test
	public void stringChecksOnMixedArgumentsAndStreams() throws Exception {
		// isNotEmpty holds only when every argument is non-empty, isEmpty only when every one is
		// empty or null, and containsEmpty when any one is.
		assertTrue(StringUtils.isNotEmpty("a", "b"));
		assertFalse(StringUtils.isNotEmpty("a", ""));
		assertFalse(StringUtils.isNotEmpty("a", null));
		assertTrue(StringUtils.isEmpty("", null));
		assertFalse(StringUtils.isEmpty("", "a"));
		assertTrue(StringUtils.containsEmpty("a", null));
		assertFalse(StringUtils.containsEmpty("a", "b"));

		// Multi-byte UTF-8 text must come back intact, and a null stream yields an empty string
		// rather than an exception.
		assertEquals("東京タワー", StringUtils.convertStreamToString(new ByteArrayInputStream("東京タワー".getBytes(StandardCharsets.UTF_8))));
		assertEquals("", StringUtils.convertStreamToString(null));
	}
}
