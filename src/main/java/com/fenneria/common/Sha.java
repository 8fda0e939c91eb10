/*
 * Computes a SHA-1 hex digest of a string. SHA1 hashes the UTF-8 bytes of the text, and
 * convertToHex writes each digest byte as two lowercase hex characters. Any failure is logged and
 * yields null.
 */
package com.fenneria.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import common.utils.LoggingUtils;

/**
 * SHA-1 signature of the scanned content, sent to the server with each scan.
 */
public class Sha {

	private static final String TAG = Sha.class.getSimpleName();

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * <code>SHA1</code> hashes the UTF-8 bytes of the text.
	 * 
	 * @param text
	 * @return the SHA-1 digest as 40 lowercase hex characters, or null if hashing is not
	 *         available.
	 */
	public static String SHA1(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] sha1hash = md.digest(text.getBytes("UTF-8"));
			return convertToHex(sha1hash);
		} catch (NoSuchAlgorithmException e) {
			LoggingUtils.error(TAG, e.getMessage());
		} catch (UnsupportedEncodingException e) {
			LoggingUtils.error(TAG, e.getMessage());
		}
		return null;
	}

	private static String convertToHex(byte[] data) {
		// The capacity is exact: two characters per byte, which is 40 for SHA-1's 20 bytes.
		StringBuilder buf = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The high nibble is written first and masked, so sign extension of a negative byte
			// never indexes past 15; byte 0xA3 (-93) gives 'a', then '3'.
			buf.append(HEX_DIGITS[(b >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[b & 0x0f]);
		}
		return buf.toString();
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private Sha() {
	}
}
