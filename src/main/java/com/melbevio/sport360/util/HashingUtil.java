/*
 * Computes the MD5 digest of a string's default-charset bytes as lowercase hex, or null if MD5 is
 * unavailable.
 */
package com.melbevio.sport360.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashingUtil {

	public static final String md5(final String s) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());
			byte[] digest = messageDigest.digest();
			StringBuilder hex = new StringBuilder();
			for (byte digestByte : digest) {
				// Masking gives 0..255, so byte -1 becomes ff, and the loop pads 0x0a's "a" to
				// "0a", keeping the result at 32 characters.
				String digits = Integer.toHexString(digestByte & 0xFF);
				while (digits.length() < 2)
					digits = "0" + digits;
				hex.append(digits);
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
