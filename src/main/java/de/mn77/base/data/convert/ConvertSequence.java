package de.mn77.base.data.convert;

import de.mn77.base.data.struct.I_Iterable;

import java.util.StringJoiner;

public class ConvertSequence {

	/**
	 * @param crlf           true ends lines with "\r\n", false with "\n"
	 * @param breakAfterLast true adds a line break after the last line too
	 */
	public static String linesToString( final Iterable<?> lines, final boolean crlf, final boolean breakAfterLast ) {
		final String lineBreak = crlf ? "\r\n" : "\n";
		final String joined = ConvertSequence.iJoin( lineBreak, lines );
		// With breakAfterLast, an empty sequence still gives one line break.
		return breakAfterLast ? joined + lineBreak : joined;
	}

	public static String toString( final String delimiter, final I_Iterable<?> sequence ) {
		return ConvertSequence.iJoin( delimiter, sequence );
	}

	/**
	 * Elements go through String.valueOf, so a null element is written as "null".
	 */
	private static String iJoin( final String delimiter, final Iterable<?> sequence ) {
		final StringJoiner sj = new StringJoiner( delimiter );
		for( final Object o : sequence )
			sj.add( String.valueOf( o ) );
		return sj.toString();
	}

}
