/*
 * Holds a calendar date fixed at construction, either today or the day of an epoch millisecond
 * instant in the system default zone; toString gives the ISO year-month-day form.
 */
package de.mn77.base.data.datetime;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * A date in the default time zone.
 */
public class MDate implements I_Date {

	private final LocalDate date;


	public MDate() {
		this.date = LocalDate.now();
	}

	public MDate( final long millis ) {
		// The zone is read at construction, so the same millis can give another day under another
		// default zone.
		this.date = Instant.ofEpochMilli( millis ).atZone( ZoneId.systemDefault() ).toLocalDate();
	}

	public int getYear() {
		return this.date.getYear();
	}

	@Override
	public String toString() {
		return this.date.toString();
	}

}
