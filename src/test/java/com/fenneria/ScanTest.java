/*
 * Tests the scan tab end to end. frame() draws a real QR code into a camera preview buffer, scan()
 * feeds it to the capture screen's camera through the shadow's preview callback, and the app
 * decodes it, asks the server what the code is and dispatches it. scanAndOpen then builds the
 * screen from the started intent. The job tests cover each kind of code (link, document, location,
 * coupon, slideshow, video, contact, app store, plain text) and the scan's effects on history, the
 * wallet database, coupon files, sound and vibration. The rule tests cover the type mapping, the
 * dispatcher's choice when a type is given, and the coupon expiry stamp.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.common.FenneRiaActionDispatcher.FenneRiaQRType;
import com.fenneria.common.FenneriaWebViewActivity;
import com.fenneria.common.QropTypeEnumMapping;
import com.fenneria.common.UnknownDataActivity;
import com.fenneria.common.map.LocationViewActivity;
import com.fenneria.data.DB;
import com.fenneria.data.Qrop;
import com.fenneria.gallery.GalleryActivity;
import com.fenneria.gallery.ImageGridActivity;
import com.fenneria.wallet.CouponViewActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A QR code shown to the scan tab's camera opens what it stands for. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTest {
	/**
	 * The preview frame is 640 by 480, and the code's image is 300 pixels square, which leaves 170
	 * pixels on each side horizontally and 90 vertically.
	 */
	private static final int WIDTH = 640, HEIGHT = 480, SIDE = 300;
	/**
	 * Prefix of the codes the server knows in these tests; the name after it picks the content.
	 */
	private static final String Q = "http://app.example/q/";

	/** A 640x480 NV21 frame showing the QR code of the content, black on white with its quiet zone. */
	static byte[] frame(String content) throws Exception {
		// QRCodeWriter scales the code to the requested 300 by 300 and includes its default
		// quiet-zone margin inside that square.
		BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIDE, SIDE);
		// NV21 holds a full-resolution luminance plane followed by interleaved chroma at a quarter
		// of the pixels per channel, so the buffer is 640*480*3/2 = 460800 bytes.
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		// Luminance 0xff everywhere starts the picture as all white.
		Arrays.fill(nv21, (byte) 0xff);
		// Only the first WIDTH*HEIGHT bytes are luminance. The chroma bytes after them are set to
		// the neutral value 128, so the image carries no colour.
		Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
		// Centres the code: for a 300-wide matrix, left = (640-300)/2 = 170 and top = (480-300)/2
		// = 90.
		int left = (WIDTH - code.getWidth()) / 2, top = (HEIGHT - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// A set module becomes black in the luminance plane at row top+y, column
					// left+x; chroma is left neutral, which a decoder reading luminance alone
					// ignores anyway.
					nv21[(top + y) * WIDTH + left + x] = 0;
				}
			}
		}
		return nv21;
	}

	/** Shows the code to the scan tab's camera. */
	static CaptureActivity scan(LoadingActivity tabs, String content) throws Exception {
		// The scan tab's current screen is expected to be the capture screen.
		CaptureActivity capture = (CaptureActivity) currentScreen(tabs);
		// Hands the frame to the preview callback the capture screen registered on its camera, as
		// the camera would deliver it.
		shadowOf(camera(capture)).invokePreviewCallback(frame(content));
		return capture;
	}

	/** The camera that the scan screen has open. */
	static Camera camera(CaptureActivity capture) {
		// Read from the screen's mCamera field at each call, so after the camera is reopened this
		// returns the new instance.
		return ReflectionHelpers.getField(capture, "mCamera");
	}

	/** Scans the code and opens the screen that the app starts for it. */
	static <T extends Activity> T scanAndOpen(LoadingActivity tabs, String content) throws Exception {
		scan(tabs, content);
		// The screen the dispatch started is the next started intent; open builds it and returns
		// it as the caller's type.
		return open(nextStarted());
	}

	/** The user leaves the tabs for another screen and comes back: the camera is reopened. */
	static void leaveAndComeBack(LoadingActivity tabs) {
		// Pausing and resuming the tabs releases the camera and opens a new one, which
		// keptCouponShowsTheToastInstead checks with isReleased on the old instance.
		new Instrumentation().callActivityOnPause(tabs);
		new Instrumentation().callActivityOnResume(tabs);
	}

	static boolean couponKept(String id) {
		// Opens its own connection and closes it in finally, so the check leaves no open handle
		// even when the lookup throws.
		DB db = new DB(app());
		db.open();
		try {
			return db.isCouponAdded(id);
		} finally {
			db.close();
		}
	}

	static File couponFile(String name) {
		// Where the coupon images are expected on external storage; the tests look for two files
		// per coupon id, prefixed f_ and t_.
		return new File(Environment.getExternalStorageDirectory() + "/data/com.f1.fenneria/coupon/" + name);
	}

	static void assertHistory(String type, String title, String content) {
		// The newest scan is expected at index 0 of the history list.
		Qrop last = history().get(0);
		assertEquals(type, last.getType());
		assertEquals(title, last.getTitle());
		assertEquals(content, last.getContent());
	}

	static String lastLoadedUrl(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** The map screen marks its mode's button bold (a plain button has no typeface set). */
	static boolean bold(Button button) {
		// A null typeface counts as not bold, since a button with none set has no style to read.
		return button.getTypeface() != null && button.getTypeface().getStyle() == Typeface.BOLD;
	}

	/** Within a metre: the map takes the degrees as floats. */
	static void assertNear(double latitude, double longitude, GeoPoint point) {
		// GeoPoint stores microdegrees. A tolerance of 10 microdegrees is about 1.1 metres of
		// latitude, which absorbs float rounding of the degrees.
		assertEquals(latitude * 1E6, point.getLatitudeE6(), 10);
		assertEquals(longitude * 1E6, point.getLongitudeE6(), 10);
	}


	// ---- the jobs ----

	@Test
	public void linkOpensThePageWithItsButtons() throws Exception {
		LoadingActivity tabs = launchTabs();
		// The link code resolves to its target page, and the scan is recorded with the code URL as
		// content and the page's title.
		FenneriaWebViewActivity page = scanAndOpen(tabs, Q + "fenneria-home");
		WebView web = page.findViewById(R.id.webView);
		assertEquals("http://www.example.com/fenneria", shadowOf(web).getLastLoadedUrl());
		assertHistory("link", "Fenneria home page", Q + "fenneria-home");

		// the page loads and the user follows a link in it
		shadowOf(web).pushEntryToHistory("http://www.example.com/fenneria");
		// With two entries pushed and onPageFinished called on the second, the page has a current
		// URL and an entry to go back to before the buttons are tapped.
		shadowOf(web).pushEntryToHistory("http://www.example.com/fenneria/about");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.example.com/fenneria/about");
		page.findViewById(R.id.prev).performClick();
		// Each navigation button is checked by the shadow's call count, not by a change of URL.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		page.findViewById(R.id.next).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		page.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		page.findViewById(R.id.more).performClick();
		// Item 0 of the More dialog opens the page in a browser, using the URL last finished
		// rather than the one first loaded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/fenneria/about", browser.getDataString());
		page.findViewById(R.id.more).performClick();
		// Item 1 shares by mail, with the code's title as subject and a text that starts with the
		// current URL and a blank line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Fenneria home page", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.example.com/fenneria/about\n\n"));

		page.findViewById(R.id.close).performClick();
		// Close finishes the page screen.
		assertTrue(page.isFinishing());
	}

	@Test
	public void documentLinkOpensThroughTheViewer() throws Exception {
		LoadingActivity tabs = launchTabs();
		FenneriaWebViewActivity page = scanAndOpen(tabs, "http://www.example.com/files/menu.pdf");
		// A .pdf link loads through the embedded document viewer, with the original URL
		// percent-encoded as its url parameter.
		assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fwww.example.com%2Ffiles%2Fmenu.pdf",
				lastLoadedUrl(page));
	}

	@Test
	public void locationOpensTheMap() throws Exception {
		LoadingActivity tabs = launchTabs();
		LocationViewActivity map = scanAndOpen(tabs, Q + "tokyo-tower");
		MapView mapView = map.findViewById(R.id.mapView);
		// Centred on the code's coordinates at zoom 15, with a single marker and the address shown
		// below the map.
		assertNear(35.6586, 139.7454, mapView.getMapCenter());
		assertEquals(15, mapView.getZoomLevel());
		assertEquals(1, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
		assertEquals("4-2-8 Shibakoen, Minato-ku, Tokyo", text(map, R.id.mapDesc));
		assertHistory("location", "Tokyo Tower", Q + "tokyo-tower");

		Button mapButton = map.findViewById(R.id.mapBtn), satelliteButton = map.findViewById(R.id.satelliteBtn);
		// The map mode starts bold. Each tap bolds the tapped mode and unbolds the other, so
		// exactly one of the two buttons is bold at a time.
		assertTrue(bold(mapButton) && !bold(satelliteButton));
		satelliteButton.performClick();
		assertTrue(bold(satelliteButton) && !bold(mapButton));
		mapButton.performClick();
		assertTrue(bold(mapButton) && !bold(satelliteButton));
		map.findViewById(R.id.webBtn).performClick();
		// The web button opens the location's site in the web page screen.
		assertEquals("http://www.example.com/tokyo-tower", lastLoadedUrl(open(nextStarted())));
	}

	@Test
	public void couponIsKeptInTheWalletAndFlipsToItsTerms() throws Exception {
		LoadingActivity tabs = launchTabs();
		CouponViewActivity coupon = scanAndOpen(tabs, Q + "cafe-coupon");
		// Scanning the coupon stores it in the wallet database at once under its id.
		assertTrue(couponKept("104"));
		assertHistory("coupon", "Cafe Fenneria: 20% off", Q + "cafe-coupon");
		ImageView image = coupon.findViewById(R.id.couponImageView);
		// The images arrive in the background, so the test waits for the drawable before it looks
		// for the saved files.
		waitFor(() -> image.getDrawable() != null);
		assertTrue(couponFile("f_104.jpg").isFile());
		assertTrue(couponFile("t_104.jpg").isFile());
		// A coupon that has not expired shows no expired stamp.
		assertEquals(View.GONE, coupon.findViewById(R.id.expired).getVisibility());

		coupon.findViewById(R.id.infoBtn).performClick();
		// Advancing the main looper two seconds lets the flip to the terms run to its end before
		// visibilities are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, coupon.findViewById(R.id.backTerms).getVisibility());
		// After the flip the terms face is visible and the image is invisible, still keeping its
		// space in the layout.
		assertEquals(View.INVISIBLE, image.getVisibility());
		assertEquals("One coupon per visit. Not valid with other offers.", text(coupon, R.id.backTerms));

		coupon.findViewById(R.id.map).performClick();
		LocationViewActivity map = open(nextStarted());
		// The coupon's map button opens the map at the shop's coordinates and address, not the
		// coupon code's own.
		assertNear(35.6595, 139.7005, ((MapView) map.findViewById(R.id.mapView)).getMapCenter());
		assertEquals("1-1 Shibuya, Tokyo", text(map, R.id.mapDesc));
		coupon.findViewById(R.id.website).performClick();
		// The website button opens the shop's site in the web page screen.
		assertEquals("http://www.example.com/cafe", lastLoadedUrl(open(nextStarted())));

		// the next coupon screen starts on its front: its first Info tap shows its terms
		CouponViewActivity next = open(new Intent(app(), CouponViewActivity.class).putExtra("fenneriaId", "104"));
		next.findViewById(R.id.infoBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, next.findViewById(R.id.backTerms).getVisibility());
	}

	@Test
	public void keptCouponShowsTheToastInstead() throws Exception {
		LoadingActivity tabs = launchTabs();
		scanAndOpen(tabs, Q + "cafe-coupon");
		// a code that opens a screen is dispatched once: the same frame again sends nothing
		Dialog shown = ShadowDialog.getLatestDialog();
		// The same latest dialog instance afterwards shows the repeated frame sent no request.
		scan(tabs, Q + "cafe-coupon");
		assertSame(shown, ShadowDialog.getLatestDialog());
		Camera used = camera((CaptureActivity) currentScreen(tabs));
		// After the return, the lock on a code that already opened a screen no longer holds, so
		// the same code is dispatched again.
		leaveAndComeBack(tabs);
		assertTrue(shadowOf(used).isReleased());
		scan(tabs, Q + "cafe-coupon");
		// A coupon already in the wallet shows the coupon_added toast and starts no screen.
		waitFor(() -> app().getString(R.string.coupon_added).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app()).getNextStartedActivity());
		// the toast opened no screen: the next code shown, the same one too, is dispatched again
		int toasts = ShadowToast.shownToastCount();
		scan(tabs, Q + "cafe-coupon");
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void couponDeletedFromTheWallet() throws Exception {
		LoadingActivity tabs = launchTabs();
		CouponViewActivity scanned = scanAndOpen(tabs, Q + "cafe-coupon");
		waitFor(() -> ((ImageView) scanned.findViewById(R.id.couponImageView)).getDrawable() != null);
		// Delete on the coupon just scanned deletes that coupon
		scanned.findViewById(R.id.delete).performClick();
		waitFor(scanned::isFinishing);
		assertFalse(couponKept("104"));
		assertFalse(couponFile("f_104.jpg").exists());
		// Puts the coupon back into the wallet, so the second half can open it from there.
		HistoryTest.keepCoupon(Q + "cafe-coupon");

		// the wallet opens a kept coupon by its id
		Intent fromWallet = new Intent(app(), CouponViewActivity.class).putExtra("fenneriaId", "104");
		// The wallet's intent carries only the id. The image is already set right after setup,
		// with no wait, because it comes from the saved files.
		CouponViewActivity coupon = Robolectric.buildActivity(CouponViewActivity.class, fromWallet).setup().get();
		assertNotNull(((ImageView) coupon.findViewById(R.id.couponImageView)).getDrawable());
		coupon.findViewById(R.id.delete).performClick();
		waitFor(coupon::isFinishing);
		assertFalse(couponKept("104"));
		assertFalse(couponFile("f_104.jpg").exists());
		// Deleting from the wallet removes both image files along with the row.
		assertFalse(couponFile("t_104.jpg").exists());
	}

	@Test
	public void slideshowOpensTheGallery() throws Exception {
		LoadingActivity tabs = launchTabs();
		GalleryActivity gallery = scanAndOpen(tabs, Q + "spring-collection");
		// Idling the main looper runs the gallery's posted work, which fills the counter and
		// caption.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 of 3", text(gallery, R.id.menuTitle));
		assertEquals("Morning", text(gallery, R.id.imageDesc));
		assertHistory("slideshow", "Spring collection", Q + "spring-collection");

		gallery.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 of 3", text(gallery, R.id.menuTitle));
		assertEquals("Noon", text(gallery, R.id.imageDesc));
		gallery.findViewById(R.id.prev).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 of 3", text(gallery, R.id.menuTitle));

		gallery.findViewById(R.id.webBtn).performClick();
		assertEquals("http://www.example.com/spring", lastLoadedUrl(open(nextStarted())));

		// Called directly with a null view; it starts the grid screen.
		gallery.seeAll(null);
		Intent toGrid = nextStarted();
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, toGrid).setup().get();
		GridView cells = grid.findViewById(R.id.gridView);
		// Clicking cell 2 picks the third image and finishes the grid with the choice as its
		// result.
		cells.performItemClick(cells.getChildAt(2), 2, 2);
		assertTrue(grid.isFinishing());
		// The grid's result code and intent are handed to the gallery by hand, as onActivityResult
		// would receive them.
		shadowOf(gallery).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 shows as 3 of 3, because the counter is one-based.
		assertEquals("3 of 3", text(gallery, R.id.menuTitle));
		assertEquals("Evening", text(gallery, R.id.imageDesc));
	}

	@Test
	public void videoOpensTheBrowser() throws Exception {
		LoadingActivity tabs = launchTabs();
		scan(tabs, Q + "fenneria-tour");
		// A video code starts a view intent on the file's URL rather than a screen of the app, and
		// the scan is still recorded in history.
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/videos/fenneria-tour.mp4", browser.getDataString());
		assertHistory("video", "Fenneria tour", Q + "fenneria-tour");
	}

	@Test
	public void contactOpensTheContactsInsertScreen() throws Exception {
		LoadingActivity tabs = launchTabs();
		scan(tabs, Q + "hanako-sato");
		Intent insert = nextStarted();
		// The contact's fields arrive as extras of the contacts insert action.
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		assertEquals("Hanako Sato", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("+81-3-1234-5678", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("hanako@fenneria.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		assertEquals("Fenneria Inc.", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
		assertEquals("Sales Manager", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
		assertEquals("2-1 Marunouchi, Chiyoda-ku, Tokyo", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
		assertHistory("contact", "Hanako Sato", Q + "hanako-sato");
	}

	@Test
	public void appstoreOpensTheMarket() throws Exception {
		LoadingActivity tabs = launchTabs();
		scan(tabs, Q + "fenneria-app");
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The store code opens the market details page for the package.
		assertEquals("market://details?id=com.fenneria", market.getDataString());
	}

	/** A scan reads the location and leaves no location listener behind. */
	@Test
	public void scanReadsTheLocationOnce() throws Exception {
		LoadingActivity tabs = launchTabs();
		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		scanAndOpen(tabs, Q + "fenneria-home");
		// Checked on the application's LocationManager after the screen opens; an empty listener
		// list shows the scan took a single reading and stopped.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void plainTextOpensUnknownData() throws Exception {
		LoadingActivity tabs = launchTabs();
		// Text that is not a URL opens the unknown data screen, and history stores it as both
		// title and content.
		UnknownDataActivity unknown = scanAndOpen(tabs, "Table 12, ask for Kenji");
		assertEquals("Table 12, ask for Kenji", text(unknown, R.id.unknown_data));
		assertHistory("other", "Table 12, ask for Kenji", "Table 12, ask for Kenji");
		// A single history entry shows the scan was recorded once.
		assertEquals(1, history().size());
	}

	@Test
	public void storyBannerClickDispatchesTheShownStory() throws Exception {
		LoadingActivity tabs = launchTabs();
		ViewFlipper banner = tabs.findViewById(R.id.story_flipper);
		banner.setDisplayedChild(2); // the slideshow story is shown
		// Called directly with the flipper as the clicked view, so the story dispatched is the
		// displayed child's.
		tabs.onNewsBannerClick(banner);
		ViewfinderView finder = ((CaptureActivity) currentScreen(tabs)).getViewfinderView();
		// While the dispatch runs, the viewfinder holds a code image; it is cleared once the
		// gallery opens.
		assertNotNull(ReflectionHelpers.getField(finder, "mQropBitmap"));
		GalleryActivity gallery = open(nextStarted());
		assertEquals(3, gallery.getSlideImages().size());
		assertNull(ReflectionHelpers.getField(finder, "mQropBitmap"));
	}

	@Test
	public void scanVibratesAndPlaysTheChosenSound() throws Exception {
		LoadingActivity tabs = launchTabs();
		// as the settings and the sample sounds screen keep them
		CommonActivity screen = currentScreen(tabs);
		// Saved through the current screen, in the same preferences that settings use; the sound
		// is a media content URI.
		screen.saveBoolean(CommonActivity.PREF_KEY_VIBRATE, true);
		String sound = "content://media/internal/audio/media/12";
		screen.saveString(CommonActivity.PREF_KEY_SOUND_URI, sound);
		// the phone holds that sound and its ringer is on
		app().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		DataSource soundFile = DataSource.toDataSource(app(), Uri.parse(sound));
		// The shadow media player plays only sources it has info for: 500 is the duration in
		// milliseconds and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(soundFile, new ShadowMediaPlayer.MediaInfo(500, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every player the app creates, so the count proves exactly one was made for the
		// scan.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		// Plain text is enough, since the sound and vibration come with the scan itself, whatever
		// the code stands for.
		scan(tabs, "hello");
		ShadowVibrator vibrator = shadowOf(app().getSystemService(Vibrator.class));
		assertTrue(vibrator.isVibrating());
		// The vibration lasts 200 milliseconds.
		assertEquals(200, vibrator.getMilliseconds());
		assertEquals(1, players.size());
		assertEquals(soundFile, shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	// ---- the rules ----

	@Test
	public void dispatcherTypeChoice() throws Exception {
		QropTypeEnumMapping types = QropTypeEnumMapping.getInstance();
		// facebook maps to FACEBOOK, while Link and null both give NON_QROTIT_QR rather than an
		// error.
		assertEquals(FenneRiaQRType.FACEBOOK, types.getEnumWith("facebook"));
		assertEquals(FenneRiaQRType.NON_QROTIT_QR, types.getEnumWith("Link"));
		assertEquals(FenneRiaQRType.NON_QROTIT_QR, types.getEnumWith(null));

		LoadingActivity tabs = launchTabs();
		// scan-first: the type comes from api_scan
		assertEquals("http://www.facebook.com/fenneria", lastLoadedUrl(scanAndOpen(tabs, Q + "fenneria-fb")));
		// The dispatchers below take the capture screen as their context and the saved user token.
		CaptureActivity capture = (CaptureActivity) currentScreen(tabs);
		String token = CommonActivity.getUserToken(app());
		// a given type wins over the reply's: an appstore with a non-market url opens as a link
		new FenneRiaActionDispatcher(FenneRiaQRType.APPSTORE, Q + "fenneria-home", capture, token, false).dispatch();
		// The code's reply gives a web page, so the dispatch opens it in the web page screen.
		assertEquals("http://www.example.com/fenneria", lastLoadedUrl(open(nextStarted())));
		// an appstore with no url: the scan screen says so and scans again
		new FenneRiaActionDispatcher(FenneRiaQRType.APPSTORE, Q + "tokyo-tower", capture, token, false).dispatch();
		// The failure toast is shown on the scan screen, and no screen is started.
		waitFor(() -> app().getString(R.string.msg_intent_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app()).getNextStartedActivity());
		// the other type opens no screen
		new FenneRiaActionDispatcher(FenneRiaQRType.OTHER, Q + "fenneria-home", capture, token, false).dispatch();
		// The latest dialog being dismissed marks the OTHER dispatch as done.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// A later scan still dispatches normally, so the OTHER dispatch left the capture screen
		// ready for the next code.
		scan(tabs, Q + "fenneria-tour");
		assertEquals("http://www.example.com/videos/fenneria-tour.mp4", nextStarted().getDataString());
	}

	@Test
	public void couponExpiryRule() throws Exception {
		Calendar day = Calendar.getInstance();
		// Both dates are formatted as yyyy-MM-dd in the English locale from the device clock, so
		// the test holds on any day.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
		day.add(Calendar.DATE, -1);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
		// A coupon expiring today is still valid, yesterday's is expired, and one with no date
		// shows no stamp.
		assertEquals(View.GONE, expiredStamp(201, today));
		assertEquals(View.VISIBLE, expiredStamp(202, yesterday));
		assertEquals(View.GONE, expiredStamp(203, ""));
	}

	/** Keeps a coupon expiring on that date and opens it from the wallet: its stamp's visibility. */
	private static int expiredStamp(long id, String expiry) {
		// Each call uses a distinct id, so the three cases do not collide in the wallet table;
		// apart from the name, terms and expiry, the fields are left empty.
		DB db = new DB(app());
		db.open();
		db.addCoupon(id, "Coupon " + id, "", "", "", "Terms", expiry, "", "");
		db.close();
		Intent fromWallet = new Intent(app(), CouponViewActivity.class).putExtra("fenneriaId", String.valueOf(id));
		// Opened with only the id, as the wallet does, so the screen reads the expiry from the
		// database row just added.
		CouponViewActivity coupon = Robolectric.buildActivity(CouponViewActivity.class, fromWallet).setup().get();
		return coupon.findViewById(R.id.expired).getVisibility();
	}
}
