/*
 * Parses wiki text by handing it to a new Wiki77_Parser and returning its output.
 */
package de.mn77.lib.wiki77;

public class Wiki77 {

	public static String parse(final String s) {
		final Wiki77_Parser wiki = new Wiki77_Parser();
		return wiki.parse(s);
	}

}
