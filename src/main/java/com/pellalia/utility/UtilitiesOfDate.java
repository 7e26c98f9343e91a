/*
 * Reformats server timestamps for display.
 */
package com.pellalia.utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UtilitiesOfDate {

	/** "2026-12-16 17:49:00" gives "05:49 PM, 16 Dec 2026"; text that is no such time comes back as given. */
	public static String getFormattedTime(String serverTime) {
		try {
			SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			// Both formats use the default time zone, so the clock time is kept: 17:49:00 becomes
			// 05:49 PM. Text that does not parse, and null, fall into the catch and are returned
			// as given.
			return new SimpleDateFormat("hh:mm a, dd MMM yyyy", Locale.ENGLISH).format(server.parse(serverTime));
		} catch (Exception e) {
			return serverTime;
		}
	}
}
