/*
 * Holds a local date and time from epoch milliseconds, converted with the default zone at
 * construction; toString gives the ISO local date-time form.
 */
package de.mn77.base.data.datetime;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Date and time in the default time zone.
 */
public class MDateTime implements I_DateTime {

	private final LocalDateTime dateTime;


	public MDateTime( final long millis ) {
		this.dateTime = Instant.ofEpochMilli( millis ).atZone( ZoneId.systemDefault() ).toLocalDateTime();
	}

	@Override
	public String toString() {
		return this.dateTime.toString();
	}

}
