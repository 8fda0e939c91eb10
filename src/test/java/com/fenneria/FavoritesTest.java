/*
 * Tests the More > Favorites screen. Rows are written straight into the database, the screen is
 * opened through the tabs, and the list, its edit mode and its navigation are checked. The row,
 * list and tap helpers come from HistoryTest and TabsTest. Each test signs in fresh through
 * launchTabs.
 */
package com.fenneria;

import static com.fenneria.HistoryTest.actionIcon;
import static com.fenneria.HistoryTest.list;
import static com.fenneria.HistoryTest.rowBox;
import static com.fenneria.HistoryTest.rowTitle;
import static com.fenneria.HistoryTest.tapAction;
import static com.fenneria.HistoryTest.tapOn;
import static com.fenneria.TabsTest.openFavorites;
import static com.fenneria.TabsTest.tap;
import static com.fenneria.TabsTest.tapRow;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.fenneria.common.QropViewActivity;
import com.fenneria.data.DB;
import com.fenneria.more.MoreActivity;
import com.fenneria.more.fav.FavoritesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More -> Favorites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTest {

	/** Keeps a favourite as the detail's like button does. */
	static void addFavorite(long id, String type, String title, String subtitle, String code) {
		// Writes straight to the database, so the screen shows the row the next time it loads its
		// list.
		DB db = new DB(app());
		db.open();
		db.addFav(id, type, title, subtitle, code);
		db.close();
	}

	static int favoritesKept() {
		DB db = new DB(app());
		db.open();
		// Counts stored favourites independently of the list adapter, so a test can confirm a
		// delete reached the database.
		int n = db.getAllFavorites().size();
		db.close();
		return n;
	}

	@Test
	public void favoritesListsTheFavouritesAndDeletesTheSelected() throws Exception {
		LoadingActivity tabs = launchTabs();
		// Added after launchTabs, so the list is read when openFavorites shows the screen.
		addFavorite(101, "link", "Fenneria home page", "The Fenneria web site", HistoryTest.HOME);
		addFavorite(103, "location", "Tokyo Tower", "4-2-8 Shibakoen, Minato-ku, Tokyo", HistoryTest.TOWER);
		openFavorites(tabs);
		// Rows appear in the order they were added: home first, then the tower.
		assertEquals(2, list(tabs).getCount());
		assertEquals("Fenneria home page", rowTitle(tabs, 0));
		assertEquals("Tokyo Tower", rowTitle(tabs, 1));

		// The first tap on the action button enters edit mode, and the button turns into delete.
		tapAction(tabs);
		assertEquals(R.drawable.btn_delete_on_off, actionIcon(tabs));
		rowBox(tabs, 0).performClick();
		// The second tap deletes the checked row, the home page, from both the list and the
		// database.
		tapAction(tabs);
		assertEquals(1, list(tabs).getCount());
		assertEquals("Tokyo Tower", rowTitle(tabs, 0));
		assertEquals(1, favoritesKept());
		// done: back to browsing, without the Select all / Done bar
		tapOn(tabs, R.id.done);
		// After Done, the Select all / Done bar must be hidden.
		assertEquals(View.INVISIBLE, currentScreen(tabs).findViewById(R.id.cancelDone).getVisibility());
	}

	@Test
	public void aTapOpensTheDetailAndBackReturnsToMore() throws Exception {
		LoadingActivity tabs = launchTabs();
		addFavorite(103, "location", "Tokyo Tower", "4-2-8 Shibakoen, Minato-ku, Tokyo", HistoryTest.TOWER);
		openFavorites(tabs);
		// A tap opens the detail screen inside the same tab, so currentScreen returns it.
		tapRow(list(tabs), 0);
		QropViewActivity detail = (QropViewActivity) currentScreen(tabs);
		assertEquals("Tokyo Tower", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
		// The action bar keeps the Favorites title while the detail is shown.
		assertEquals(tabs.getString(R.string.menu_more_fav), TabsTest.title(tabs));

		// Back pops one screen at a time within the tab: first to Favorites, then to More.
		tap(tabs.findViewById(R.id.common_action_bar_back_button));
		assertEquals(FavoritesActivity.class, currentScreen(tabs).getClass());
		tap(tabs.findViewById(R.id.common_action_bar_back_button));
		assertEquals(MoreActivity.class, currentScreen(tabs).getClass());
	}
}
