/*
 * Returns the SIM's country ISO code, falling back to the default locale's country, and caches the
 * first non-null result for the process.
 */
package com.melbevio.sport360.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melbevio.sport360.SportApp;

import java.util.Locale;

public class TelephonyUtil {
	private static String countryCode = null;

	public static String getSimCountryIso() {
		try {
			if (countryCode == null) {
				TelephonyManager manager = (TelephonyManager) SportApp.getSportApp().getApplicationContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				countryCode = manager.getSimCountryIso();

				if (countryCode == null || countryCode.isEmpty()) countryCode = Locale.getDefault().getCountry();
			}
		} catch (Exception ignored) {
		}
		// If the lookup throws before a value is set, null is returned and the next call tries
		// again.
		return countryCode;
	}
}
