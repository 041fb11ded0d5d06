package com.meldelix.draw2;

import android.text.format.DateUtils;

import com.meldelix.draw2.googleplay.free.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeAgoFormatter {

	/*
	 * Convert a Date object to milliseconds since the epoch.
	 * Handle the case where the passed Date is null.
	 */
	public static long toEpochMillis(Date date) {
		// Null maps to 0, which formatTimeAgo shows as an empty string.
		return date != null ? date.getTime() : 0;
	}

	/*
	 * Derive milliseconds since the epoch right now.
	 */
	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	// Ordered string keys for each unit, largest first, followed by the "just now" key.
	private static final int[] unitKeys = {
		R.string.key_date_year,
		R.string.key_date_week,
		R.string.key_date_day,
		R.string.key_date_hour,
		R.string.key_date_minute,
		R.string.key_date_second,
		R.string.key_date_just_now
	};

	/*
	 * This method operates in milliseconds so times can be compared.
	 * Returns a localized string describing how long ago the time was.
	 */
	public static String formatTimeAgo(long time) {
		// 0 means no time, so nothing is shown.
		if (time == 0) return "";

		// Get the current elapsed time in milliseconds
		long elapsed = nowMillis() - time;

		// If the elapsed time is < 1 second say "Just now"
		if (elapsed < 1000) {
			// Future times give a negative elapsed and land here as "just now".
			return LanguageManager.getInstance().getStringById(
					R.string.package_date, R.string.key_date_just_now);
		}

		// Number of units and index into unitKeys
		int number = 0;
		int unitIndex = -1;

		// Largest unit first, and the count is floored, e.g. 13 days is 1 week and 400 days is 1
		// year.
		if (elapsed >= DateUtils.YEAR_IN_MILLIS) {
			number = (int)(elapsed / DateUtils.YEAR_IN_MILLIS);
			unitIndex = 0;
		} else if (elapsed >= DateUtils.WEEK_IN_MILLIS) {
			number = (int)(elapsed / DateUtils.WEEK_IN_MILLIS);
			unitIndex = 1;
		} else if (elapsed >= DateUtils.DAY_IN_MILLIS) {
			number = (int)(elapsed / DateUtils.DAY_IN_MILLIS);
			unitIndex = 2;
		} else if (elapsed >= DateUtils.HOUR_IN_MILLIS) {
			number = (int)(elapsed / DateUtils.HOUR_IN_MILLIS);
			unitIndex = 3;
		} else if (elapsed >= DateUtils.MINUTE_IN_MILLIS) {
			number = (int)(elapsed / DateUtils.MINUTE_IN_MILLIS);
			unitIndex = 4;
		} else if (elapsed >= DateUtils.SECOND_IN_MILLIS) {
			number = (int)(elapsed / DateUtils.SECOND_IN_MILLIS);
			unitIndex = 5;
		}

		// No unit matched
		if (unitIndex == -1) {
			// Cannot be reached, since elapsed of at least 1000 always matches seconds.
			return LanguageManager.getInstance().getStringById(
			            R.string.package_date, R.string.key_date_just_now);
		}

		// Pass on the formatting to the string formatter
		Map<String,Object> args = new HashMap<String,Object>();
		// The localized string is expected to contain a "number" placeholder.
		args.put("number", number);
		return LanguageManager.getInstance().getFormattedStringById(
				R.string.package_date, unitKeys[unitIndex], args);

	}

}
