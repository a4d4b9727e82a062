/*
 * Marker interface without members for a date and time value, implemented by MDateTime.
 */
package de.mn77.base.data.datetime;

public interface I_DateTime {}
