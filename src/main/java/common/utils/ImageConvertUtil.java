/*
 * Provides two stateless bitmap helpers. One compresses a bitmap to PNG bytes in memory. The other
 * paints a copy of a bitmap through a rounded-rectangle mask, so the corners become transparent.
 * Both return null for a null input and leave the input bitmap unchanged.
 */
package common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions.
 */
public class ImageConvertUtil {

	/**
	 * Corner radius in pixels used by getRoundedCornerBitmap.
	 */
	private static final float ROUND_PX = 12f;

	/**
	 * <code>convertBitmapToByeteArray</code> compresses the bitmap as PNG.
	 * 
	 * @param bitmap
	 * @return the PNG bytes, or null for a null bitmap.
	 */
	public static byte[] convertBitmapToByeteArray(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * <code>getRoundedCornerBitmap</code> draws a copy of the bitmap with rounded corners.
	 * 
	 * @param bitmap
	 * @return a new bitmap of the same size, or null for a null bitmap.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// the rounded shape is the mask; SRC_IN keeps only the image inside it
		canvas.drawRoundRect(rectF, ROUND_PX, ROUND_PX, paint);
		// With SRC_IN, the image is kept only where the mask already has alpha, so pixels outside
		// the rounded shape stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private ImageConvertUtil() {
	}
}
