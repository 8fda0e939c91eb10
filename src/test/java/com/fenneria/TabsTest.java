/*
 * Taps tabs, buttons and list rows through real views, then drains the main looper so that the
 * screens hosted inside LoadingActivity settle before anything is read. The three arrays are
 * parallel. Index i gives a tab button, its label and the activity class it must show, in bar
 * order: wallet, history, scan, radar, more. The same index is what setCurrentTab takes.
 * WalletTest imports tapTab, so its behaviour is shared.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.common.CommonActivity;
import com.fenneria.history.ScanHistoryListActivity;
import com.fenneria.more.MoreActivity;
import com.fenneria.more.fav.FavoritesActivity;
import com.fenneria.radar.RadarActivity;
import com.fenneria.wallet.WalletActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tab bar, the action bar and back in the tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTest {

	/**
	 * Parallel to TAB_TEXTS and SCREENS, so reordering one means reordering all three.
	 */
	private static final int[] TABS = { R.id.common_app_tabs_wallet, R.id.common_app_tabs_history,
			R.id.common_app_tabs_scan, R.id.common_app_tabs_radar, R.id.common_app_tabs_more };
	private static final int[] TAB_TEXTS = { R.id.common_app_tabs_wallet_text, R.id.common_app_tabs_history_text,
			R.id.common_app_tabs_scan_text, R.id.common_app_tabs_radar_text, R.id.common_app_tabs_more_text };
	private static final Class<?>[] SCREENS = { WalletActivity.class, ScanHistoryListActivity.class,
			CaptureActivity.class, RadarActivity.class, MoreActivity.class };

	/** Taps a view as the user would and lets the screens settle. */
	static void tap(View view) {
		// performClick returns false when the view has no click listener, so a tap on a dead view
		// fails the test instead of passing silently.
		assertTrue(view.performClick());
		// Idling runs the work that the click posted, such as the tab switch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapTab(LoadingActivity tabs, int tabId) {
		tap(tabs.findViewById(tabId));
	}

	/** Taps the row of the list at the position, as the user would. */
	static void tapRow(ListView list, int position) {
		// A list has no children until it is measured and laid out. 480 by 800 gives it room for
		// its first rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Children are indexed from the first visible row. Position 3 with row 0 first visible is
		// child 3, so the position must be among the laid-out rows.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// a row with its own click listener takes the tap; else the list hands it to its listener
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(LoadingActivity tabs) {
		return ((TextView) tabs.findViewById(R.id.common_action_bar_menu_text)).getText().toString();
	}

	static int visibility(LoadingActivity tabs, int id) {
		return tabs.findViewById(id).getVisibility();
	}

	/** Opens More -> Favorites in the more tab, as the user taps them. */
	static FavoritesActivity openFavorites(LoadingActivity tabs) {
		// In the More menu, index 2 opens Favorites, which the cast checks.
		return (FavoritesActivity) openMore(tabs, 2);
	}

	@Test
	public void tabBarSwitchesScreensAndHighlightsTheChosenTab() throws Exception {
		LoadingActivity tabs = launchTabs();
		for (int i = 0; i < TABS.length; i++) {
			tapTab(tabs, TABS[i]);
			// Only the chosen tab's label is white. Every other label, including ones chosen
			// earlier in the loop, must be gray again.
			assertEquals(SCREENS[i], currentScreen(tabs).getClass());
			for (int j = 0; j < TABS.length; j++) {
				int color = ((TextView) tabs.findViewById(TAB_TEXTS[j])).getCurrentTextColor();
				assertEquals("tab " + j + " with " + i + " chosen", i == j ? Color.WHITE : Color.GRAY, color);
			}
		}
	}

	@Test
	public void actionBarShowsEachScreensTitleBackAndActionButtons() throws Exception {
		LoadingActivity tabs = launchTabs();
		// wallet: a root with no action
		tapTab(tabs, R.id.common_app_tabs_wallet);
		// The wallet's title is the app name.
		assertEquals(tabs.getString(R.string.app_name), title(tabs));
		assertEquals(View.INVISIBLE, visibility(tabs, R.id.common_action_bar_back_button));
		assertEquals(View.INVISIBLE, visibility(tabs, R.id.common_action_bar_action_button));
		// history: a root with its edit action
		tapTab(tabs, R.id.common_app_tabs_history);
		assertEquals(View.INVISIBLE, visibility(tabs, R.id.common_action_bar_back_button));
		assertEquals(View.VISIBLE, visibility(tabs, R.id.common_action_bar_action_button));
		// favorites: a screen with its way back, titled after it
		openFavorites(tabs);
		// Favorites is titled after the More tab it was opened from, not after itself.
		assertEquals(tabs.getString(R.string.more), title(tabs));
		assertEquals(View.VISIBLE, visibility(tabs, R.id.common_action_bar_back_button));
	}

	@Test
	public void backGoesWhereTheScreenPointsAndAsksAtTheRoot() throws Exception {
		LoadingActivity tabs = launchTabs();
		// Back from Favorites returns to More in the same tab rather than asking to quit.
		openFavorites(tabs).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		CommonActivity more = currentScreen(tabs);
		assertEquals(MoreActivity.class, more.getClass());

		// At a tab's root, back asks before quitting, and the tabs stay open until the positive
		// button is pressed.
		more.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.exit_alert), shadowOf(ask).getMessage().toString());
		assertFalse(tabs.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());
	}

	/** A screen that finishes, Settings at sign-out here, hands its tab back to the screen under it. */
	@Test
	public void finishedScreenShowsTheOneUnderIt() throws Exception {
		LoadingActivity tabs = launchTabs();
		// Index 4 is the More tab.
		tabs.setCurrentTab(4);
		ListView menu = (ListView) currentScreen(tabs).findViewById(R.id.more_menus_list);
		// a double tap on Settings starts it twice
		menu.performItemClick(null, 3, 3);
		menu.performItemClick(null, 3, 3);
		// Signing out from the Settings screen on top finishes it. Even with a second Settings
		// started, the tab must show More again, and the tabs themselves stay open.
		currentScreen(tabs).findViewById(R.id.menu_more_setting_acount_signout).performClick();
		assertEquals(MoreActivity.class, currentScreen(tabs).getClass());
		assertFalse(tabs.isFinishing());
		// sign-in takes the place of the tabs
		boolean clearsTheTabs = false;
		// Drains every started intent, including the duplicate Settings starts, and at least one
		// of them must clear the task.
		for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null;) {
			clearsTheTabs |= (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
		}
		assertTrue(clearsTheTabs);
	}
}
