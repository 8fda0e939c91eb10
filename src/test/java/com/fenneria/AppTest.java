/*
 * Holds the helpers every Robolectric test here inherits. Loading the class starts FenneriaServer
 * once, so every server call below reaches it. Tests usually call launchTabs first, which signs in
 * through the server and stores the token before LoadingActivity is built. waitFor drives the main
 * looper, so results posted back from AsyncTasks run before assertions. nextStarted, open,
 * currentScreen and history then let a test follow screens and read the database.
 */
package com.fenneria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.common.CommonActivity;
import com.fenneria.common.CommonActivityGroup;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.data.DB;
import com.fenneria.data.Qrop;
import com.fenneria.stubserver.FenneriaServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers shared by the tests: the server stand-in, waiting for AsyncTasks, following started
 * screens and reaching a tab's current screen.
 */
public class AppTest {
	public static final String EMAIL = "demo@fenneria.example";
	public static final String PASSWORD = "secret";

	static {
		// Runs once per JVM when the first test class that extends AppTest loads, before any test
		// method.
		FenneriaServer.startOnce();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs pending main-thread work first, so results posted by AsyncTasks are applied
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Leaves time for background threads before the next check.
			Thread.sleep(20);
		}
	}

	/** The next screen the app started, or fails. */
	public static Intent nextStarted() throws Exception {
		// A one-slot array lets the lambda store the intent it found.
		final Intent[] found = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next one
		// started.
		waitFor(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Builds and shows the screen that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name a component; an implicit intent fails here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Signs the demo user in at the server and keeps the token, as SignInActivity does. */
	public static String signIn() throws Exception {
		List<NameValuePair> params = FenneRiaServerUtils.getCommonPostParameters(app());
		params.add(new BasicNameValuePair("email", EMAIL));
		params.add(new BasicNameValuePair("password", PASSWORD));
		params.add(new BasicNameValuePair("udid", "test"));
		// Posts to api_login and reads the "token" field of the JSON reply.
		String token = new JSONObject(FenneRiaServerUtils.requestWithPostMethod(app().getString(R.string.api_login), params)).getString("token");
		CommonActivity.saveUserToken(app(), token);
		return token;
	}

	/** Signs in and opens the app's tabs, as the launcher does with a saved token. */
	public static LoadingActivity launchTabs() throws Exception {
		signIn();
		LoadingActivity tabs = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The tabs are ready once the action bar's progress indicator is no longer visible.
		waitFor(() -> tabs.findViewById(R.id.action_bar_progress).getVisibility() != View.VISIBLE);
		return tabs;
	}

	/** More tab -> the menu item at that position (0 profile, 1 popular, 2 favorites, 3 settings). */
	public static CommonActivity openMore(LoadingActivity tabs, int item) {
		// Tab 4 is the More tab.
		tabs.setCurrentTab(4);
		ListView menu = (ListView) currentScreen(tabs).findViewById(R.id.more_menus_list);
		// A null view is enough for the click listener to get the position and id.
		menu.performItemClick(null, item, item);
		return currentScreen(tabs);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The scan history kept in the database, newest first. */
	public static List<Qrop> history() {
		DB db = new DB(app());
		db.open();
		try {
			return db.getAllHistories();
		} finally {
			// The database is closed even when the query throws.
			db.close();
		}
	}

	/** The screen shown in the current tab. */
	public static CommonActivity currentScreen(LoadingActivity tabs) {
		// Each tab hosts an activity group, and the visible screen is that group's current
		// activity.
		CommonActivityGroup group = tabs.getCurrentActivity();
		return group.getCurrentActivity();
	}
}
