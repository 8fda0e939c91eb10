/*
 * Tests the More tab: its four-item menu, the Popular list fed by the api_popular call, and
 * Settings with its vibrate and sample-sound choices. Each test starts from openMoreTab, which
 * reaches the tabs and clicks More, so openMore and currentScreen act on screens hosted inside
 * that tab. Popular rows are compared as "title / slug / icon resource" strings, built by
 * shownRows from the views and by rowsAtServer from the server's JSON. Two small ContentProviders
 * registered under the media store authority give the sample-sound screen a known pair of sounds,
 * or none.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.FenneriaWebViewActivity;
import com.fenneria.common.QropTypeIconMapping;
import com.fenneria.data.DB;
import com.fenneria.more.fav.FavoritesActivity;
import com.fenneria.more.me.ProfileActivity;
import com.fenneria.more.popular.PopularActivity;
import com.fenneria.more.settings.SampleSoundsActivity;
import com.fenneria.more.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTest {
	/**
	 * Positions in the More menu list, matching the screen order in the first test: index 1 opens
	 * Popular and index 3 opens Settings.
	 */
	private static final int POPULAR = 1, SETTINGS = 3;

	/**
	 * The tab host for the current test, set in openMoreTab before every test.
	 */
	private LoadingActivity tabs;

	@Before
	public void openMoreTab() throws Exception {
		tabs = launchTabs();
		tabs.findViewById(R.id.common_app_tabs_more).performClick();
	}

	@Test
	public void theFourMenusOpenTheirScreensInTheMoreTab() throws Exception {
		ListView menus = (ListView) currentScreen(tabs).findViewById(R.id.more_menus_list);
		String[] texts = app().getResources().getStringArray(R.array.menu_more_array);
		TypedArray icons = app().getResources().obtainTypedArray(R.array.menu_more_icons);
		assertEquals(4, menus.getAdapter().getCount());
		Class<?>[] screens = { ProfileActivity.class, PopularActivity.class, FavoritesActivity.class, SettingsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			View row = menus.getAdapter().getView(i, null, menus);
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.more_menus_list_row_text)).getText().toString());
			// Compares the row icon's source resource with the entry at the same index of the
			// icons array, so the text and icon arrays must stay aligned with the adapter order.
			assertEquals(icons.getResourceId(i, 0), shadowOf(((ImageView) row.findViewById(R.id.more_menus_List_row_icon)).getDrawable()).getCreatedFromResId());
			CommonActivity screen = openMore(tabs, i);
			assertEquals(screens[i], screen.getClass());
			// The opened screen's parent is the tab's current activity, so it is shown inside the
			// More tab rather than as a separate activity.
			assertEquals(tabs.getCurrentActivity(), screen.getParent());
			// Going back returns the tab to the menu list, which the next pass reads its row from.
			tabs.findViewById(R.id.common_action_bar_back_button).performClick();
		}
	}

	@Test
	public void popularListsTheDaysCodesAndATapOpensOne() throws Exception {
		PopularActivity popular = (PopularActivity) openMore(tabs, POPULAR);
		List<String> rows = shownRows(popular);
		// With no period button pressed the list shows the day period, so it must equal the
		// server's day answer, row for row.
		assertEquals(rowsAtServer("day"), rows);
		// The row is found by its rendered string, so the test does not depend on where the server
		// ranks it.
		int home = rows.indexOf(row("Fenneria home page", "fenneria-home", "link"));
		tapRow(popular, home);
		Intent next = nextStarted();
		assertEquals(FenneriaWebViewActivity.class.getName(), next.getComponent().getClassName());
		// Tapping a link row opens the web view with the code's URL in the EXTRA_QR_URL extra.
		assertEquals("http://app.example/q/fenneria-home", next.getStringExtra(FenneRiaActionDispatcher.EXTRA_QR_URL));
	}

	@Test
	public void popularSendsThePeriodOfEachButton() throws Exception {
		PopularActivity popular = (PopularActivity) openMore(tabs, POPULAR);
		List<String> day = shownRows(popular);
		popular.findViewById(R.id.popular_week).performClick();
		// Waiting for the rows to change marks that the week answer has replaced the day one
		// before it is compared with the server.
		waitFor(() -> !shownRows(popular).equals(day));
		assertEquals(rowsAtServer("week"), shownRows(popular));
		List<String> week = shownRows(popular);
		popular.findViewById(R.id.popular_month).performClick();
		waitFor(() -> !shownRows(popular).equals(week));
		assertEquals(rowsAtServer("month"), shownRows(popular));
		popular.findViewById(R.id.popular_day).performClick();
		waitFor(() -> shownRows(popular).equals(day));

		// the server's error object (a period it refuses) empties the list too, instead of crashing
		popular.new PopularAsyncTask((ListView) popular.findViewById(R.id.popular_qrops_list)).execute(popularParams("1", "year"));
		waitFor(() -> shownRows(popular).isEmpty());
		popular.findViewById(R.id.popular_day).performClick();
		waitFor(() -> shownRows(popular).equals(day));

		// a period the server has no rows for empties the list instead of keeping the last rows
		popular.new PopularAsyncTask((ListView) popular.findViewById(R.id.popular_qrops_list)).execute(popularParams("2", "day"));
		waitFor(() -> shownRows(popular).isEmpty());
	}

	@Test
	public void aPopularCouponAlreadyKeptShowsTheAlert() throws Exception {
		DB db = new DB(app());
		db.open();
		// Stores the coupon in the local database first, so tapping the matching popular coupon
		// row finds it already kept.
		db.addCoupon(104, "Cafe Fenneria: 20% off", "20% off any drink", "", "", "", "2031-12-31", "", "");
		db.close();
		PopularActivity popular = (PopularActivity) openMore(tabs, POPULAR);
		tapRow(popular, shownRows(popular).indexOf(row("Cafe Fenneria: 20% off", "cafe-coupon", "coupon")));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.coupon_added), shadowOf(alert).getMessage().toString());
		// The pause leaves time for any delayed start to happen, so the null check below shows
		// that nothing opens after the alert.
		Thread.sleep(300);
		waitFor(() -> true);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void settingsKeepVibrateAndTheChosenSampleSound() throws Exception {
		// the device: its notification sounds, a playable Chime and the ringer volume up
		Robolectric.setupContentProvider(NotificationSounds.class, MediaStore.AUTHORITY);
		// Chime's URI is the internal audio URI followed by its _ID of 2, the id
		// NotificationSounds gives it.
		String chime = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2";
		// Gives the shadow player media info for Chime (a 500 ms duration and no preparation
		// delay) so that source can be prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(chime)), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every media player created from here on is recorded, so the last one can be inspected as
		// the preview the tap started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		SettingsActivity settings = (SettingsActivity) openMore(tabs, SETTINGS);
		CheckBox vibrate = (CheckBox) settings.findViewById(R.id.menu_more_setting_scan_vibrate_check);
		assertFalse(vibrate.isChecked());
		vibrate.performClick();
		assertTrue(settings.getBoolean(CommonActivity.PREF_KEY_VIBRATE));

		settings.findViewById(R.id.menu_more_setting_scan_sound).performClick();
		SampleSoundsActivity sounds = (SampleSoundsActivity) currentScreen(tabs);
		ListView list = (ListView) sounds.findViewById(R.id.scan_sound_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Chime", ((TextView) adapter.getView(1, null, list).findViewById(R.id.sample_sound_title)).getText().toString());
		list.performItemClick(adapter.getView(1, null, list), 1, 1);
		// Only the chosen row shows its check mark; the other row's mark is invisible.
		assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.sample_sound_checkbox).getVisibility());
		assertEquals(View.INVISIBLE, adapter.getView(0, null, list).findViewById(R.id.sample_sound_checkbox).getVisibility());
		ShadowMediaPlayer played = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(app(), Uri.parse(chime)), played.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
		// The choice is saved as both the sound's title and its content URI string.
		assertEquals("Chime", sounds.getString(CommonActivity.PREF_KEY_SOUND_TITLE));
		assertEquals(chime, sounds.getString(CommonActivity.PREF_KEY_SOUND_URI));

		// Going back reopens Settings, which must show the saved vibrate flag and the chosen
		// sound's title.
		tabs.findViewById(R.id.common_action_bar_back_button).performClick();
		settings = (SettingsActivity) currentScreen(tabs);
		assertTrue(((CheckBox) settings.findViewById(R.id.menu_more_setting_scan_vibrate_check)).isChecked());
		assertEquals("Chime", ((TextView) settings.findViewById(R.id.menu_more_setting_scan_sound_current)).getText().toString());
	}

	@Test
	public void sampleSoundsListsNothingOnADeviceWithoutSounds() throws Exception {
		Robolectric.setupContentProvider(NoSounds.class, MediaStore.AUTHORITY);
		openMore(tabs, SETTINGS).findViewById(R.id.menu_more_setting_scan_sound).performClick();
		SampleSoundsActivity sounds = (SampleSoundsActivity) currentScreen(tabs);
		assertEquals(0, ((ListView) sounds.findViewById(R.id.scan_sound_list)).getAdapter().getCount());
	}

	/** The popular list's rows once it is filled, each as its title, slug and icon. */
	private static List<String> shownRows(PopularActivity popular) throws Exception {
		// Waits until the list has an adapter, since the rows arrive from a background request.
		ListView list = (ListView) popular.findViewById(R.id.popular_qrops_list);
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Title, slug and icon resource id are joined with " / ", the same format that row
			// builds.
			rows.add(((TextView) row.findViewById(R.id.popular_fenneria_title)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.popular_fenneria_slug)).getText() + " / "
					+ shadowOf(((ImageView) row.findViewById(R.id.popular_fenneria_type_icon)).getDrawable()).getCreatedFromResId());
		}
		return rows;
	}

	private static String row(String title, String slug, String type) {
		// Maps the server type to its icon resource through QropTypeIconMapping, so the result
		// compares equal to a matching shownRows entry.
		return title + " / " + slug + " / " + QropTypeIconMapping.getInstance().getResourceWith(type);
	}

	private static void tapRow(PopularActivity popular, int position) {
		ListView list = (ListView) popular.findViewById(R.id.popular_qrops_list);
		// The position doubles as the row id, so the click reaches the list's item listener as a
		// tap on that row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** api_popular's parameters for a page of ten rows of the period, as PopularActivity sends them. */
	private static List<NameValuePair> popularParams(String page, String period) {
		// Common parameters first, then the page, a fixed limit of ten, and the period.
		List<NameValuePair> params = FenneRiaServerUtils.getCommonPostParameters(app());
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", "10"));
		params.add(new BasicNameValuePair("period", period));
		return params;
	}

	/** What the server counts as popular in the period, as rows. */
	private static List<String> rowsAtServer(String period) throws Exception {
		// Calls api_popular directly and reads each element's nested qrop object for its title,
		// slug and type.
		JSONArray answer = new JSONArray(FenneRiaServerUtils.requestWithPostMethod(app().getString(R.string.api_popular), popularParams("1", period)));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < answer.length(); i++) {
			JSONObject qrop = answer.getJSONObject(i).getJSONObject("qrop");
			rows.add(row(qrop.getString("title"), qrop.getString("slug"), qrop.getString("type")));
		}
		return rows;
	}

	/** The device's media store: two notification sounds on the internal volume, none outside. */
	public static class NotificationSounds extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns, so any projection the screen asks for
			// can be filled.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only URIs under the internal audio volume return sounds; any other URI, such as the
			// external volume, gets an empty cursor.
			if (uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
				addSound(cursor, projection, 1, "Beep");
				addSound(cursor, projection, 2, "Chime");
			}
			return cursor;
		}

		private static void addSound(MatrixCursor cursor, String[] projection, long id, String title) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				// _ID gets the id, TITLE_KEY the lower-cased title, TITLE the title, and any other
				// requested column the number 1.
				row[i] = column.equals(MediaStore.Audio.Media._ID) ? id
						: column.equals(MediaStore.Audio.Media.TITLE_KEY) ? title.toLowerCase()
						: column.equals(MediaStore.Audio.Media.TITLE) ? title : 1;
			}
			cursor.addRow(row);
		}

		/**
		 * The provider is read-only: getType, insert, delete and update return null or zero.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A media store without notification sounds. */
	public static class NoSounds extends NotificationSounds {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns an empty cursor with the requested columns, whatever the URI.
			return new MatrixCursor(projection);
		}
	}
}
