/*
 * Runs the scan screen: it opens the camera on resume, feeds every preview frame to a QR reader,
 * and routes the first decoded text by its scheme. The mScanning flag is shared by the frame
 * callback, onPause and scanAgain, and it makes sure only one decode is handled at a time.
 * onResume opens the camera and registers this class for frames, and onPause must undo that in
 * reverse order. An http or https code goes to FenneRiaActionDispatcher with device, share and
 * location parameters; any other text goes to UnknownDataActivity.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.QropLocation;
import com.fenneria.common.Sha;
import com.fenneria.common.UnknownDataActivity;

import common.utils.DeviceUtils;
import common.utils.LoggingUtils;
import common.utils.StringUtils;
import common.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The scan tab's screen: shows the camera preview, decodes QR codes from its frames and hands a
 * code to FenneRiaActionDispatcher (http and https) or UnknownDataActivity (anything else).
 */
public class CaptureActivity extends CommonActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();
	/**
	 * Length in milliseconds passed to Vibrator.vibrate after a decode.
	 */
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Sent unchanged as the accuracy parameter of every http scan; it does not come from the
	 * location fix.
	 */
	private static final String ACCURACY = "5";

	private SurfaceView mPreviewView;
	private ViewfinderView mViewfinderView;
	private Camera mCamera;
	/**
	 * One reader serves every frame; onPreviewFrame resets it after each attempt so no state
	 * carries over to the next frame.
	 */
	private final QRCodeReader mReader = new QRCodeReader();
	/**
	 * True while frames should be decoded. onResume and scanAgain set it; a successful decode and
	 * onPause clear it. This keeps the steady stream of preview frames from dispatching the same
	 * code many times.
	 */
	private boolean mScanning;

	@Override
	public void getReferenceToViews() {
		mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
		mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	}

	@Override
	public void init() {
		// Registers for surface callbacks so surfaceCreated can attach the preview when the
		// surface only appears after onResume.
		mPreviewView.getHolder().addCallback(this);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.capture;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open takes the first back-facing camera and returns null when there is none;
			// it throws a RuntimeException when the camera cannot be opened, for example when
			// another app holds it.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			LoggingUtils.error(TAG, "cannot open camera : " + e.getMessage());
		}
		// Without a camera the screen stays blank and no frames arrive, because no callback was
		// registered.
		if (mCamera == null) {
			return;
		}
		mScanning = true;
		// Registered before the preview starts, so the first frame already reaches onPreviewFrame.
		mCamera.setPreviewCallback(this);
		startPreview(mPreviewView.getHolder());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mScanning = false;
		if (mCamera != null) {
			// The callback is removed before release so no frame is delivered for a camera that
			// has been released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			// Cleared so surfaceCreated and the next onResume do not touch the released camera.
			mCamera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			LoggingUtils.error(TAG, "cannot show preview : " + e.getMessage());
		}
		mCamera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Covers the case where onResume ran before the surface existed; the camera opened there
		// is attached now.
		if (mCamera != null) {
			startPreview(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames still in flight after a decode, or after onPause, are dropped here.
		if (!mScanning || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the full frame with no crop. The reader takes the first width*height bytes as
		// luminance: for a 640x480 preview, that is the first 307200 bytes. The final false means
		// the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			String content = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Cleared before handling, so frames that arrive while the dispatcher works are
			// ignored until scanAgain.
			mScanning = false;
			handleDecode(content);
		} catch (NotFoundException e) {
			// no code in this frame
		} catch (ChecksumException e) {
			// no code in this frame
		} catch (FormatException e) {
			// no code in this frame
		} finally {
			// Runs whether or not the decode succeeded.
			mReader.reset();
		}
	}

	private void handleDecode(String content) {
		LoggingUtils.debug(TAG, "decoded : " + content);
		if (getBoolean(PREF_KEY_VIBRATE)) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
		}
		String soundUri = getString(PREF_KEY_SOUND_URI);
		// A preference holding nothing, or the literal text "null", means no sound.
		if (StringUtils.isNotEmpty(soundUri) && !"null".equals(soundUri)) {
			Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(soundUri));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (content.startsWith("http://") || content.startsWith("https://")) {
			Context c = getApplicationContext();
			String token = getUserToken(c);
			QropLocation location = new QropLocation(c);
			List<NameValuePair> params = FenneRiaServerUtils.getCommonPostParameters(c);
			params.add(new BasicNameValuePair("udid", DeviceUtils.getUUID(c)));
			// The server receives the SHA-1 of the exact decoded text, computed by Sha.
			params.add(new BasicNameValuePair("signature", Sha.SHA1(content)));
			params.add(new BasicNameValuePair("share_twitter", String.valueOf(willShareOnTwitter(c))));
			params.add(new BasicNameValuePair("share_facebook", String.valueOf(willShareOnFacebook(c))));
			params.add(new BasicNameValuePair("token", token));
			// Coordinates are read once, right after QropLocation is built, and updates stop
			// straight afterwards.
			params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
			params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
			location.stopUpdates();
			params.add(new BasicNameValuePair("accuracy", ACCURACY));
			params.add(new BasicNameValuePair("content", content));

			FenneRiaActionDispatcher dispatcher = new FenneRiaActionDispatcher(content, this, token, false);
			dispatcher.setParams(params);
			// Set before dispatch, so the dispatcher knows this request starts from a fresh scan.
			dispatcher.setHandleScanFirst(true);
			dispatcher.dispatch();
		} else {
			Intent unknown = new Intent(this, UnknownDataActivity.class);
			unknown.putExtra(UnknownDataActivity.EXTRA_UNKNOWN_DATA, content);
			startActivity(unknown);
		}
	}

	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}

	public void handleDispatchFailure() {
		// Shows a short failure toast and turns decoding back on, so the user can scan again
		// without leaving the screen.
		ToastUtils.showShortToast(getApplicationContext(), R.string.msg_intent_failed);
		scanAgain();
	}

	/** Called when a decoded code opened no screen: the next frame is decoded again. */
	public void scanAgain() {
		mScanning = true;
	}

	@Override
	public Class<? extends Activity> navigationClass() {
		return null;
	}

	@Override
	public String navigationText() {
		return getString(R.string.app_name);
	}

	@Override
	public Bitmap navigationIconBitmap() {
		return null;
	}
}
