package de.mn77.base.data.form;

import de.mn77.base.data.constant.ALIGN;

public class FormString {

	/**
	 * Escapes backslash, \n, \r, \t and the switched on quotes with a backslash.
	 */
	public static String escapeSpecialChars( final String s, final boolean singleQuotes, final boolean doubleQuotes ) {
		// Sized for the input; each escape makes the result grow beyond that.
		final StringBuilder sb = new StringBuilder( s.length() );
		for( final char c : s.toCharArray() )
			switch( c ) {
				case '\\':
					// Doubling the backslash keeps the added escapes distinguishable from the
					// original text.
					sb.append( "\\\\" );
					break;
				case '\n':
					sb.append( "\\n" );
					break;
				case '\r':
					sb.append( "\\r" );
					break;
				case '\t':
					sb.append( "\\t" );
					break;
				// A quote that is switched off passes through unchanged.
				case '\'':
					sb.append( singleQuotes ? "\\'" : "'" );
					break;
				case '"':
					sb.append( doubleQuotes ? "\\\"" : "\"" );
					break;
				default:
					sb.append( c );
			}
		return sb.toString();
	}

	/**
	 * Pads s to width with fill; RIGHT pads on the left. With cut false, longer text stays whole.
	 */
	public static String width( final String s, final int width, final char fill, final ALIGN align, final boolean cut ) {
		if( s.length() >= width )
			return cut ? (align == ALIGN.RIGHT ? s.substring( s.length() - width ) : s.substring( 0, width )) : s;
		final String pad = ("" + fill).repeat( width - s.length() );
		return align == ALIGN.RIGHT ? pad + s : s + pad;
	}

}
