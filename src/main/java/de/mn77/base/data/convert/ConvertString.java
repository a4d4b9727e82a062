/*
 * Splits a string at every occurrence of a literal separator into a list or an array; the char and
 * array forms both go through the String form.
 */
package de.mn77.base.data.convert;

import java.util.ArrayList;
import java.util.List;

public class ConvertString {

	public static List<String> toList( final char separator, final String s ) {
		return ConvertString.toList( "" + separator, s );
	}

	/**
	 * Plain split, no regex. Empty pieces are kept, also the last: "a\n\nb\n" gives "a", "", "b",
	 * "".
	 */
	public static List<String> toList( final String separator, final String s ) {
		final List<String> result = new ArrayList<>();
		int start = 0;
		int index;
		while( (index = s.indexOf( separator, start )) >= 0 ) {
			result.add( s.substring( start, index ) );
			// Searching resumes after the whole separator, so overlapping matches are not found:
			// "aaa" split at "aa" gives "" and "a".
			start = index + separator.length();
		}
		// The rest after the last separator is always added, so a string without the separator
		// gives a one-element list holding the whole string.
		result.add( s.substring( start ) );
		return result;
	}

	public static String[] toStringArray( final String separator, final String s ) {
		return ConvertString.toList( separator, s ).toArray( new String[0] );
	}

}
