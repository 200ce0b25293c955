/*
 * Thin typed wrappers over one private SharedPreferences file named by SHARED_PREFERENCES_UTIL.
 * Readers return 0 or null when the key is absent or reading fails, so a stored 0 can't be told
 * apart from a missing key. Writers use apply, which updates memory at once and writes to disk
 * asynchronously.
 */
package com.melbevio.sport360.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	public static final String SHARED_PREFERENCES_UTIL = "SharedPreferencesUtil";

	protected static SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context).edit();
	}

	public static int getInt(Context context, String key) {
		try {
			// A key stored with another type makes getInt throw ClassCastException, which is
			// caught here and returned as 0.
			return getSharedPreferences(context).getInt(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static long getLong(Context context, String key) {
		try {
			return getSharedPreferences(context).getLong(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(SHARED_PREFERENCES_UTIL, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		try {
			return getSharedPreferences(context).getString(key, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void putInt(Context context, String key, int value) {
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putInt(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putLong(Context context, String key, long value) {
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putLong(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putString(Context context, String key, String value) {
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putString(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
