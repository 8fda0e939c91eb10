/*
 * Wraps a stream so that skip only returns early at the end of the stream. Reads pass through
 * FilterInputStream unchanged.
 */
package common.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream whose skip keeps going until all the bytes asked for are skipped or the end is
 * reached. A network stream may skip fewer bytes than asked, which BitmapFactory.decodeStream
 * takes as the end of the image.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			// Asks only for the remainder. For skip(10): the stream skips 4, then 0, then a read
			// returns a byte, then it skips 5, for a total of 4+1+5 = 10.
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			if (bytesSkipped == 0L) {
				// skip made no progress: read one byte to tell a slow stream from its end
				int oneByte = read();
				if (oneByte < 0) {
					break; // we reached EOF
				} else {
					bytesSkipped = 1; // we read one byte
				}
			}
			totalBytesSkipped += bytesSkipped;
		}
		// The total is less than n only when the end was reached first.
		return totalBytesSkipped;
	}
}
