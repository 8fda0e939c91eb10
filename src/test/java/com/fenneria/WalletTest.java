package com.fenneria;

import static com.fenneria.HistoryTest.CAFE_COUPON;
import static com.fenneria.HistoryTest.OLD_COUPON;
import static com.fenneria.HistoryTest.keepCoupon;
import static com.fenneria.TabsTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenneria.wallet.CouponViewActivity;
import com.fenneria.wallet.CoverFlow;
import com.fenneria.wallet.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, item 5: the wallet tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {

	static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 600);
		shadowOf(Looper.getMainLooper()).idle();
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
		assertEquals(2, flow.getCount());
		assertEquals("Cafe Fenneria: 20% off", text(wallet, R.id.couponName));
		assertEquals("2031-12-31", text(wallet, R.id.expirationDate));

		flow.setSelection(1);
		layout(flow);
		assertEquals("Winter sale: 2 for 1", text(wallet, R.id.couponName));
		assertEquals("2020-01-31", text(wallet, R.id.expirationDate));

		flow.performItemClick(flow.getSelectedView(), 1, flow.getSelectedItemId());
		Intent next = nextStarted();
		assertEquals(CouponViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("109", next.getStringExtra("fenneriaId"));
		CouponViewActivity coupon = open(next);
		assertEquals("While stocks last.", ((TextView) coupon.findViewById(R.id.backTerms)).getText().toString());
		assertEquals(View.GONE, coupon.findViewById(R.id.website).getVisibility());
	}
}
