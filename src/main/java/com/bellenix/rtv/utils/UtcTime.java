/*
 * A Time in the UTC zone whose fields hold the device's local wall-clock numbers. format3339 drops
 * the zero-millisecond UTC suffix, and parse3339 returns false for null or empty input.
 */
package com.bellenix.rtv.utils;

import android.text.format.Time;

import java.util.TimeZone;

/**
 * Utc Time
 */
public final class UtcTime extends Time {
	public UtcTime() {
		super.switchTimezone("UTC");
		super.parse3339(super.format3339(false));

		setToNow();
	}
	
	// extract time
	public UtcTime(long time) {
		TimeZone DEFAULT = TimeZone.getDefault();
		// The long constructor adds the zone offset at that instant, so 0 ms with a +8 h offset is
		// set to 28800000 ms and reads as 08:00 in UTC.
		int offSet = DEFAULT.getOffset(time);
		super.switchTimezone("UTC");
		super.parse3339(super.format3339(false));
		set(offSet + time);
	}
	
	public static UtcTime nowUtc() {
		UtcTime toReturn = new UtcTime();// Current UTC time

		Time now = new Time();
		now.setToNow();
		toReturn.set(0, now.minute, now.hour, now.monthDay, now.month, now.year);

		toReturn.normalize(true);
		toReturn.parse3339(toReturn.format3339(false));// truncate .000z

		return toReturn;
	}

	@Override
	public void setToNow() {
		Time local = new Time();
		local.setToNow();

		set(local.second, local.minute, local.hour, local.monthDay, local.month, local.year);

		super.normalize(true);
	}

	@Override
	public String format3339(boolean allDay) {
		if (allDay) {
			return super.format3339(allDay);
		}

		String formated = super.format3339(false);
		// split takes a regular expression; the first part is the text before the zero-millisecond
		// suffix, and if no part is left, the date-only form is returned.
		String[] sdf = formated.split(".000Z");// year-month-dayTHour:minute:secZ

		if (sdf.length > 0) {
			return sdf[0];
		} else {
			return super.format3339(true);
		}
	}

	@Override
	public boolean parse3339(String str3339) {
		if (str3339 == null || str3339.length() == 0) {
			return false;
		}

		return super.parse3339(str3339);
	}
}
