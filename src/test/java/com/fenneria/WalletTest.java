/*
 * Checks the wallet tab's cover flow and the coupon screen that it opens. Coupons are kept through
 * HistoryTest.keepCoupon or written straight into DB. The cover flow shows its selected coupon
 * only after a measure and a layout, and it scrolls by reposting tasks. layout and touch therefore
 * use a fixed 480 by 600 view, replay a finger and step the clock frame by frame.
 */
package com.fenneria;

import static com.fenneria.HistoryTest.CAFE_COUPON;
import static com.fenneria.HistoryTest.OLD_COUPON;
import static com.fenneria.HistoryTest.keepCoupon;
import static com.fenneria.TabsTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.data.DB;
import com.fenneria.wallet.CouponViewActivity;
import com.fenneria.wallet.CoverFlow;
import com.fenneria.wallet.WalletActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The wallet tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {

	static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 600);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down at (fromX, y) and lifted at (toX, y), moving slowly. */
	static void touch(View view, int fromX, int toX, int y) {
		// All events share the down time. Ten moves 50 ms apart each cover a tenth of the way:
		// from 400 to 200 the x values are 380, 360 and so on down to 200, and the lift comes at
		// 600 ms.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * step / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, toX, y, 0));
		// the cover flow scrolls into place frame by frame, reposting itself until it is done
		for (int frame = 0; frame < 300; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void walletShowsTheKeptCouponsAndATapOpensOne() throws Exception {
		LoadingActivity tabs = launchTabs();
		keepCoupon(CAFE_COUPON);
		keepCoupon(OLD_COUPON);
		tapTab(tabs, R.id.common_app_tabs_wallet);
		WalletActivity wallet = (WalletActivity) currentScreen(tabs);
		CoverFlow flow = (CoverFlow) wallet.findViewById(R.id.cover_flow_gallery);
		layout(flow);
		// Both kept coupons are in the flow, and the cafe coupon starts in the middle.
		assertEquals(2, flow.getCount());
		assertEquals("Cafe Fenneria: 20% off", text(wallet, R.id.couponName));
		assertEquals("2031-12-31", text(wallet, R.id.expirationDate));

		// a swipe to the left brings the next coupon to the middle; a tap there opens it
		int y = flow.getSelectedView().getTop() + flow.getSelectedView().getHeight() / 2;
		touch(flow, 400, 200, y);
		// Lays the flow out again so the text read next belongs to the newly selected coupon.
		layout(flow);
		assertEquals("Winter sale: 2 for 1", text(wallet, R.id.couponName));
		assertEquals("2020-01-31", text(wallet, R.id.expirationDate));

		// The same start and end x, 240, is the middle of the 480-wide view, so this is a tap on
		// the centred coupon.
		touch(flow, 240, 240, y);
		Intent next = nextStarted();
		assertEquals(CouponViewActivity.class.getName(), next.getComponent().getClassName());
		// The coupon's id travels as a string extra under "fenneriaId".
		assertEquals("109", next.getStringExtra("fenneriaId"));
		CouponViewActivity coupon = open(next);
		assertEquals("While stocks last.", ((TextView) coupon.findViewById(R.id.backTerms)).getText().toString());
		assertEquals(View.GONE, coupon.findViewById(R.id.website).getVisibility());
	}

	@Test
	public void couponWithMissingKeys() throws Exception {
		// a kept coupon with no website and no location shows neither button
		DB db = new DB(app());
		db.open();
		// Only the id, title and terms are given; every other value is empty or null.
		db.addCoupon(110, "Coupon 110", "", "", "", "Terms", "", null, null);
		db.close();
		// Opened by id alone, so the screen reads the kept coupon from DB.
		CouponViewActivity kept = open(new Intent(app(), CouponViewActivity.class).putExtra("fenneriaId", "110"));
		assertEquals(View.GONE, kept.findViewById(R.id.website).getVisibility());
		assertEquals(View.GONE, kept.findViewById(R.id.map).getVisibility());

		// scanned data without its terms: the screen says so and closes, keeping nothing
		String json = "{\"id\":\"111\",\"title\":\"T\",\"slug\":\"t\",\"description\":\"\",\"thumbnail\":\"\",\"front_img\":\"\"}";
		CouponViewActivity scanned = open(new Intent(app(), CouponViewActivity.class).putExtra(FenneRiaActionDispatcher.EXTRA_VIEW_JSON, json));
		assertTrue(scanned.isFinishing());
		assertEquals(app().getString(R.string.alert_network_data_error), ShadowToast.getTextOfLatestToast());
		// Nothing with id 111 was kept.
		assertFalse(ScanTest.couponKept("111"));
	}
}
