/*
 * Joins array elements with a delimiter, each turned to text by String.valueOf, so null becomes
 * "null" and an empty array gives an empty string.
 */
package de.mn77.base.data.convert;

import java.util.StringJoiner;

public class ConvertArray {

	public static String toString( final String delimiter, final Object[] array ) {
		final StringJoiner sj = new StringJoiner( delimiter );
		for( final Object o : array )
			sj.add( String.valueOf( o ) );
		return sj.toString();
	}

}
