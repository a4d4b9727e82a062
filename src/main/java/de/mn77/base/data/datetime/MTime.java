package de.mn77.base.data.datetime;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * A time of day in the default time zone.
 */
public class MTime implements I_Time {

	private final LocalTime time;


	public MTime( final long millis ) {
		// Only the time of day is kept; the date part of millis is dropped.
		this.time = Instant.ofEpochMilli( millis ).atZone( ZoneId.systemDefault() ).toLocalTime();
	}

	@Override
	public String toString() {
		return this.time.toString();
	}

}
