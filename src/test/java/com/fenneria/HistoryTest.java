/*
 * Tests the History tab and the detail screen a history row opens. Each test signs in through
 * launchTabs, stores scans through the server's api_view reply, just as the dispatcher would, and
 * then drives the tab's list and detail views. The row helpers lay the list out at a fixed size so
 * its rows exist before they are read. FavoritesTest reuses the code constants and helpers.
 */
package com.fenneria;

import static com.fenneria.TabsTest.tap;
import static com.fenneria.TabsTest.tapRow;
import static com.fenneria.TabsTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.FenneriaWebViewActivity;
import com.fenneria.common.QropViewActivity;
import com.fenneria.common.Sha;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.data.DB;
import com.fenneria.history.ScanHistoryListActivity;
import com.fenneria.wallet.CouponViewActivity;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The history tab and a history row's detail (QropViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest {
	/**
	 * Codes the test server knows; each api_view reply for them gives the title, type and target
	 * the assertions expect.
	 */
	static final String HOME = "http://app.example/q/fenneria-home";
	static final String TOWER = "http://app.example/q/tokyo-tower";
	static final String CAFE_COUPON = "http://app.example/q/cafe-coupon";
	static final String OLD_COUPON = "http://app.example/q/old-coupon";

	/** What the server's api_view tells of the code, as the dispatcher asks it. */
	static String viewJson(String code) {
		// Sends the same parameters the scan dispatcher sends: the content, its SHA-1 signature
		// and the stored user token.
		List<NameValuePair> params = FenneRiaServerUtils.getCommonPostParameters(app());
		params.add(new BasicNameValuePair("content", code));
		params.add(new BasicNameValuePair("signature", Sha.SHA1(code)));
		params.add(new BasicNameValuePair("token", CommonActivity.getUserToken(app())));
		return FenneRiaServerUtils.requestWithPostMethod(app().getString(R.string.api_view), params);
	}

	/** Keeps a scan of the code in the history, as the screen the scan opens does. */
	static void saveScan(String code) {
		// The server's reply is parsed into FenneRiaStandard and stored against the code. Each
		// call adds one row, so the last code saved is the newest.
		FenneRiaStandard qrop = new Gson().fromJson(viewJson(code), FenneRiaStandard.class);
		ScanHistoryListActivity.saveAsHistory(app(), qrop, code);
	}

	/** Shows the scanned coupon as the dispatcher opens it; that keeps it in the wallet. */
	static void keepCoupon(String code) throws Exception {
		// Opening the coupon screen with the code's view JSON is what keeps the coupon.
		open(new Intent(app(), CouponViewActivity.class).putExtra(FenneRiaActionDispatcher.EXTRA_VIEW_JSON, viewJson(code))
				.putExtra(FenneRiaActionDispatcher.EXTRA_QR_URL, code));
		// The screen shows a dialog while it works, and the coupon counts as kept once that dialog
		// closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static ListView list(LoadingActivity tabs) {
		return (ListView) currentScreen(tabs).findViewById(R.id.list);
	}

	static View row(LoadingActivity tabs, int position) {
		ListView list = list(tabs);
		// Without a measure and layout pass the ListView has no child views. At 480x800 the few
		// test rows all fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// getChildAt counts from the first visible row, so positions only work for rows on screen.
		return list.getChildAt(position);
	}

	static String rowTitle(LoadingActivity tabs, int position) {
		return ((TextView) row(tabs, position).findViewById(R.id.title)).getText().toString();
	}

	static CheckBox rowBox(LoadingActivity tabs, int position) {
		return (CheckBox) row(tabs, position).findViewById(R.id.checkBox);
	}

	static int actionIcon(LoadingActivity tabs) {
		// Returns the resource id the action button's background was created from, which shows
		// whether the button is in edit or delete mode.
		return shadowOf(tabs.findViewById(R.id.common_action_bar_action_button).getBackground()).getCreatedFromResId();
	}

	static void tapAction(LoadingActivity tabs) {
		tap(tabs.findViewById(R.id.common_action_bar_action_button));
	}

	static void tapOn(LoadingActivity tabs, int id) {
		tap(currentScreen(tabs).findViewById(id));
	}

	static int leftMargin(LoadingActivity tabs) {
		// The list's left margin changes between browsing and edit mode; the tests assert its
		// values.
		return ((android.view.ViewGroup.MarginLayoutParams) list(tabs).getLayoutParams()).leftMargin;
	}

	/** Opens the history row's detail screen in the history tab. */
	static QropViewActivity openDetail(LoadingActivity tabs, int position) {
		// Switches to the History tab first, so the row tapped is in the history list.
		tapTab(tabs, R.id.common_app_tabs_history);
		tapRow(list(tabs), position);
		return (QropViewActivity) currentScreen(tabs);
	}

	@Test
	public void historyListsScansNewestFirstAndDeletesTheSelected() throws Exception {
		LoadingActivity tabs = launchTabs();
		saveScan(HOME);
		saveScan(TOWER);
		saveScan(CAFE_COUPON);
		tapTab(tabs, R.id.common_app_tabs_history);

		// Saved as home, tower, coupon and listed in reverse, newest first, each with its type's
		// icon.
		String[] titles = { "Cafe Fenneria: 20% off", "Tokyo Tower", "Fenneria home page" };
		int[] icons = { R.drawable.icon_coupon, R.drawable.icon_location, R.drawable.icon_directlink };
		assertEquals(3, list(tabs).getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], rowTitle(tabs, i));
			ImageView icon = (ImageView) row(tabs, i).findViewById(R.id.imageView);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// edit: the checkboxes come in and the action turns to delete
		tapAction(tabs);
		// Edit mode moves the list so its checkboxes show, and brings in the Select all / Done
		// bar.
		assertEquals(5, leftMargin(tabs));
		assertEquals(View.VISIBLE, currentScreen(tabs).findViewById(R.id.cancelDone).getVisibility());
		assertEquals(R.drawable.btn_delete_on_off, actionIcon(tabs));
		// select all, then none, then pick the tower and delete it
		tapOn(tabs, R.id.cancelBtn);
		assertTrue(rowBox(tabs, 0).isChecked() && rowBox(tabs, 1).isChecked() && rowBox(tabs, 2).isChecked());
		tapOn(tabs, R.id.cancelBtn);
		assertFalse(rowBox(tabs, 0).isChecked() || rowBox(tabs, 1).isChecked() || rowBox(tabs, 2).isChecked());
		// Row 1 is Tokyo Tower, the middle of the three.
		rowBox(tabs, 1).performClick();
		// In edit mode, the action button deletes the checked rows from the list and from the
		// database.
		tapAction(tabs);
		assertEquals(2, list(tabs).getCount());
		assertEquals("Cafe Fenneria: 20% off", rowTitle(tabs, 0));
		assertEquals("Fenneria home page", rowTitle(tabs, 1));
		assertEquals(2, history().size());
		// done: back to browsing, and a tap opens the row's detail in the tab
		tapOn(tabs, R.id.done);
		// Done restores the browsing margin and the edit icon.
		assertEquals(-35, leftMargin(tabs));
		assertEquals(View.INVISIBLE, currentScreen(tabs).findViewById(R.id.cancelDone).getVisibility());
		assertEquals(R.drawable.btn_edit_on_off, actionIcon(tabs));
		// After the delete, row 1 is the home page.
		tapRow(list(tabs), 1);
		QropViewActivity detail = (QropViewActivity) currentScreen(tabs);
		assertEquals("Fenneria home page", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
		// The detail is hosted by the History tab's activity group, not started as a separate
		// task.
		assertEquals(tabs.getCurrentActivity(), detail.getParent());
	}

	/** A row whose type the app does not know shows, and opens, as a link. */
	@Test
	public void rowOfAnUnknownTypeShowsAsALink() throws Exception {
		LoadingActivity tabs = launchTabs();
		DB db = new DB(app());
		db.open();
		// Stored with the type "Link", written exactly like this, which the app does not recognise
		// as one of its types; the row still gets the link icon and the link action label.
		db.addQrop("101", "Link", "Fenneria home page", "", HOME);
		db.close();
		tapTab(tabs, R.id.common_app_tabs_history);
		ImageView icon = (ImageView) row(tabs, 0).findViewById(R.id.imageView);
		assertEquals(R.drawable.icon_directlink, shadowOf(icon.getDrawable()).getCreatedFromResId());
		QropViewActivity detail = openDetail(tabs, 0);
		assertEquals(tabs.getString(R.string.history_action_link), text(detail, R.id.detailBtn));
	}

	@Test
	public void favouriteOnAndOffIsKeptInTheFavorites() throws Exception {
		LoadingActivity tabs = launchTabs();
		saveScan(TOWER);
		// Row 0 is the only scan, the tower, which starts as not a favourite.
		QropViewActivity detail = openDetail(tabs, 0);
		ImageView fav = (ImageView) detail.findViewById(R.id.favBtn);
		assertEquals(R.drawable.btn_like_off, shadowOf(fav.getDrawable()).getCreatedFromResId());

		tap(fav);
		assertEquals(R.drawable.btn_like_on, shadowOf(fav.getDrawable()).getCreatedFromResId());
		DB db = new DB(app());
		db.open();
		// 103 is the tower's id in the server's reply, so the like button stores the favourite
		// under that id.
		assertTrue(db.isFavorite(103));
		assertEquals("Tokyo Tower", db.getAllFavorites().get(0).getTitle());
		tap(fav);
		// A second tap removes it, and the database reflects that while the same connection stays
		// open.
		assertEquals(R.drawable.btn_like_off, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertFalse(db.isFavorite(103));
		db.close();
	}

	@Test
	public void detailButtonOpensTheCodesScreenThroughTheDispatcher() throws Exception {
		LoadingActivity tabs = launchTabs();
		saveScan(HOME);
		QropViewActivity detail = openDetail(tabs, 0);
		// another detail screen, Tokyo Tower's under More > Favorites, keeps its own code
		FavoritesTest.addFavorite(103, "location", "Tokyo Tower", "4-2-8 Shibakoen, Minato-ku, Tokyo", TOWER);
		TabsTest.openFavorites(tabs);
		tapRow(list(tabs), 0);
		assertEquals("Tokyo Tower", text(currentScreen(tabs), R.id.titleTextView));
		tapTab(tabs, R.id.common_app_tabs_history);
		tap(detail.findViewById(R.id.detailBtn));
		// The dispatcher asked the server about HOME and chose the web view screen for it.
		Intent next = nextStarted();
		assertEquals(FenneriaWebViewActivity.class.getName(), next.getComponent().getClassName());
		JSONObject view = new JSONObject(next.getStringExtra(FenneRiaActionDispatcher.EXTRA_VIEW_JSON));
		// The url in the view JSON is the target the server gave for the HOME code, which differs
		// from the code itself.
		assertEquals("http://www.example.com/fenneria", view.getString("url"));
		assertEquals(HOME, next.getStringExtra(FenneRiaActionDispatcher.EXTRA_QR_URL));
		// the opened screen knows it came from the detail, so it keeps no second history row
		Activity web = open(next);
		// Opening the web screen leaves the single history row alone, so no duplicate row is
		// added.
		assertEquals(1, history().size());
		web.finish();
	}

	@Test
	public void detailButtonAlertsForOtherTextAndAKeptCoupon() throws Exception {
		LoadingActivity tabs = launchTabs();
		// Plain text is neither a link nor a coupon.
		saveScan("Meet at the north gate");
		QropViewActivity detail = openDetail(tabs, 0);
		tap(detail.findViewById(R.id.detailBtn));
		// The detail button shows the text in an alert and starts no screen.
		assertEquals("Meet at the north gate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(app()).getNextStartedActivity());

		// Keeping the coupon also stores a scan of it, which becomes history row 0.
		keepCoupon(CAFE_COUPON);
		// Clears earlier alerts so getLatestAlertDialog can only return the one this button
		// raises.
		ShadowAlertDialog.reset();
		// Back leaves the text detail so openDetail starts from the history list.
		tap(tabs.findViewById(R.id.common_action_bar_back_button));
		detail = openDetail(tabs, 0);
		tap(detail.findViewById(R.id.detailBtn));
		// The coupon is already in the wallet, so the button alerts coupon_added instead of
		// opening the coupon again.
		assertEquals(tabs.getString(R.string.coupon_added), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Runs any posted work so a late screen start would show up in the check below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}
}
