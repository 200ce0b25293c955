package com.melbevio.sport360.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashingUtil {

	/**
	 * Returns 32 lowercase hex digits, two per digest byte. Returns null only if MD5 is
	 * unavailable.
	 */
	public static final String md5(final String s) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());
			byte[] messageDigestMD5 = messageDigest.digest();
			StringBuilder h = new StringBuilder();
			for (byte aMessageDigestMD5 : messageDigestMD5) {
				// The & 0xFF stops negative bytes from sign-extending, and the padding turns 0x0A
				// into "0a" so every byte gives two digits.
				String hi = Integer.toHexString(aMessageDigestMD5 & 0xFF);
				while (hi.length() < 2)
					hi = "0" + hi;
				h.append(hi);
			}
			return h.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
