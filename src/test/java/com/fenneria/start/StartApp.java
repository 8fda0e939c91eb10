/*
 * Walks the app's screens under Robolectric. start() captures the current activity, submits the
 * sign-in form when -Demail is given and waits through settle(). It then follows the next activity
 * that the application was asked to start by passing its intent to open(). show() captures the
 * decor view twice: as a printed line of visible texts gathered by collectTexts(), and as a
 * numbered PNG. mShown, bumped by each capture, numbers the files and also ends the walk.
 */
package com.fenneria.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenneria.AppTest;
import com.fenneria.LoadingActivity;
import com.fenneria.R;
import com.fenneria.more.settings.SignInActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches LoadingActivity as a phone would, follows the screens that the app
 * opens, prints each with its texts and writes its picture to target/screens. Run with
 * `mvn -B test -Pstart`; -Demail and -Dpassword sign in on the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	/**
	 * Screens captured so far. It prefixes each PNG name, and the walk stops once it exceeds 5, so
	 * at most six screens are captured.
	 */
	private int mShown;

	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume and makes the activity visible, so the decor view
		// is attached before the first capture.
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		while (screen != null) {
			settle();
			show(screen);
			if (screen instanceof SignInActivity && System.getProperty("email") != null) {
				((EditText) screen.findViewById(R.id.signin_fenneria_editing_fileds_account)).setText(System.getProperty("email"));
				EditText password = (EditText) screen.findViewById(R.id.signin_fenneria_editing_fileds_password);
				password.setText(System.getProperty("password", ""));
				screen.findViewById(R.id.signin_fenneria_submit).performClick();
			}
			settle();
			// getNextStartedActivity removes the intent it returns, so each started screen is
			// followed once; when nothing was started, null ends the walk.
			Intent next = shadowOf(app()).getNextStartedActivity();
			screen = next == null || mShown > 5 ? null : open(next);
		}
	}

	/** Lets the AsyncTasks of the screen finish. */
	private void settle() throws Exception {
		// Fifteen rounds of 100 ms, so each call waits at least 1.5 s and every screen costs at
		// least 3 s over its two calls.
		for (int i = 0; i < 15; i++) {
			waitFor(() -> true);
			Thread.sleep(100);
		}
	}

	private void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("[screen] " + screen.getClass().getSimpleName() + texts);
		// A view that was never laid out reports 0 by 0, and createBitmap refuses a zero size; the
		// floor keeps the picture at least 320x480.
		int w = Math.max(root.getWidth(), 320), h = Math.max(root.getHeight(), 480);
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, (++mShown) + "-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screen] picture: " + file.getPath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so an empty EditText is listed by its hint.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append("\n  ").append(shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
