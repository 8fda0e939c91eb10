/*
 * Process-wide loader for slide images. displayImage tags the view with the url and shows a cached
 * bitmap at once; otherwise it downloads the image on a three-thread pool, caches it and posts it
 * back to the main thread. The LruCache is shared across all calls and counted in kilobytes, and
 * it evicts the least recently used bitmaps once they exceed an eighth of the heap. Failed or
 * non-image downloads are only logged and leave the view as it was.
 */
package com.fenneria.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import common.utils.DownloadUtils;
import common.utils.LoggingUtils;
import common.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads slide images off the UI thread and keeps them in a memory cache. A loaded image is shown
 * only if its view is still tagged with the image's url, so reused views never show a stale slide.
 */
public class ImageManager {

	private static final String TAG = ImageManager.class.getSimpleName();
	private static final int THREAD_COUNT = 3;

	private static ImageManager sInstance;

	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * synchronized, so two threads calling at the same time cannot create two instances, each with
	 * its own pool and cache.
	 */
	public static synchronized ImageManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageManager();
		}
		return sInstance;
	}

	private ImageManager() {
		// An eighth of the heap, counted in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The size is in kilobytes to match the capacity's unit, and at least 1 so small
				// bitmaps still count. For example, 400 row bytes × 300 rows = 120000 bytes, which
				// gives 117.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public void displayImage(final String url, final ImageView imageView) {
		// An empty url returns before the tag is touched, so the view keeps any earlier tag and
		// its image.
		if (StringUtils.isEmpty(url)) {
			return;
		}
		// Tagged on both paths, so a load still pending for this view's previous url is dropped.
		imageView.setTag(url);
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}

		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap;
				try {
					bitmap = DownloadUtils.downloadIamgeAsBitmap(url);
				} catch (IOException e) {
					LoggingUtils.error(TAG, "cannot load image " + url + " : " + e.getMessage());
					return;
				}
				if (bitmap == null) {
					LoggingUtils.error(TAG, "not an image : " + url);
					return;
				}
				// The cache is filled from a pool thread; LruCache synchronizes its own get and
				// put.
				mCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					public void run() {
						// The view may have been reused for another url meanwhile.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
