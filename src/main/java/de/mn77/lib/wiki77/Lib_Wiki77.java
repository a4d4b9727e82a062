package de.mn77.lib.wiki77;

import de.mn77.base.data.convert.ConvertString;
import de.mn77.base.data.group.Group3;
import de.mn77.base.data.struct.I_List;
import de.mn77.base.data.struct.SimpleList;
import de.mn77.base.error.Err;

import java.util.List;

public class Lib_Wiki77 {

	/**
	 * Removes the {{{ }}} markers, keeping the enclosed text.
	 * Works even if there is more than one {{{ }}} pair in one line.
	 */
	public static String convertIgnore(final String text) {
		final StringBuilder sb = new StringBuilder();
		boolean nowiki = false;
		for (int i = 0; i < text.length(); i++)
			if (nowiki)
				if (text.startsWith("}}}", i)) {
					nowiki = false;
					i += 2;
				} else sb.append(text.charAt(i));
			else if (text.startsWith("{{{", i)) {
				nowiki = true;
				// Adding 2 plus the loop step skips all three marker characters, e.g. "a{{{b}}}c"
				// gives "abc"; an unclosed {{{ drops just the marker.
				i += 2;
			} else sb.append(text.charAt(i));
		return sb.toString();
	}

	public static String parseHeadline(final String wiki) {
		final List<String> lines = Lib_Wiki77.parseLines(wiki);
		int lowNr = 10;
		String lowStr = null;
		for (final String line : lines) {
			final Group3<Character, Integer, String> leading = Lib_Wiki77.parseLeading(line);
			if (leading == null || leading.o1 != '=') continue;
			// A level-1 heading wins at once; the whole escaped line is cut from index 2, past the
			// "= " prefix, e.g. "= A<B =" gives "A&lt;B".
			if (leading.o2 == 1) return Lib_Wiki77.removeTrailing(Lib_Wiki77.specialChars(line), leading.o2 + 1, '=');
			// Otherwise the first heading of the lowest level is kept, its closing '=' run cut as
			// well. 10 means none found.
			if (leading.o2 < lowNr) {
				lowNr = leading.o2;
				lowStr = Lib_Wiki77.removeTrailing(leading.o3, 0, '=');
			}
		}
		if (lowNr < 10) return lowStr;
		return null;
	}

	public static Group3<Character, Integer, String> parseLeading(final String line) {

		if (line.length() == 0) return null;
		int amount = 0;
		final char c0 = line.charAt(0);

		// The run counts the first character itself and must end at a space: "== Intro" gives
		// ('=', 2, "Intro"), "===" gives ('=', 3, "") and "=a" gives null.
		for (final char cp : line.toCharArray())
			if (cp == ' ') return new Group3<>(c0, amount, Lib_Wiki77.specialChars(line.substring(amount + 1)));
			else if (c0 == cp) amount++;
			else return null;

		if (amount > 0) return new Group3<>(c0, amount, "");

		return null;
	}

	public static List<String> parseLines(final String wiki) {
		return ConvertString.toList('\n', wiki);
	}

	public static String removeTrailing(final String line, final int start, final char c) {

		// Strips any mix of c and spaces from the end, e.g. ("= Title ==", 2, '=') gives "Title",
		// and ("= ", 2, '=') or ("=", 2, '=') gives "".
		int end = line.length() - 1;
		while (end >= 0) {
			if (line.charAt(end) == c) {
				end--;
				continue;
			}
			if (line.charAt(end) == ' ') {
				end--;
				continue;
			}
			break;
		}
		// Clamping the start lets lines shorter than start yield "" instead of throwing.
		final int from = Math.min(start, line.length());
		return line.substring(from, Math.max(from, end + 1));
	}

	/**
	 * Maps these characters to HTML named entities; any other character is returned as a
	 * one-character string.
	 */
	public static String specialChars(final char c) {
		switch (c) {
			case '<':
				return "&lt;";
			case '>':
				return "&gt;";
			case 'ä':
				return "&auml;";
			case 'ö':
				return "&ouml;";
			case 'ü':
				return "&uuml;";
			case 'Ü':
				return "&Uuml;";
			case 'Ä':
				return "&Auml;";
			case 'Ö':
				return "&Ouml;";
			case 'ß':
				return "&szlig;";
			default:
				return c + "";
		}
	}

	public static String specialChars(final String s) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			sb.append(Lib_Wiki77.specialChars(c));
		}
		return sb.toString();
	}

	/**
	 * Splits on \\, unless in {{{ }}}
	 */
	public static I_List<String> splitLines(final String text) {
		Err.ifNull(text);
		final I_List<String> result = new SimpleList<>();
		int start = 0;
		boolean nowiki = false;
		for (int i = 0; i < text.length(); i++) {
			if (!nowiki && text.startsWith("{{{", i)) {
				nowiki = true;
				i += 2;
				continue;
			}
			if (nowiki && text.startsWith("}}}", i)) {
				nowiki = false;
				i += 2;
			}
			if (!nowiki)
				if (text.startsWith("\\\\", i)) {
					result.add(text.substring(start, i));
					// Moves past both backslashes, so "a\\b" gives "a" and "b"; the {{{ }}}
					// markers stay in the parts.
					start = ++i + 1;
					continue;
				}
		}
		// This is always true here, so text ending in \\ adds a final empty entry and empty text
		// gives one empty entry.
		if (text.length() >= start) result.add(text.substring(start));
		return result;
	}

	/**
	 * Splits on | on top level of Wiki tags.
	 * Means not in {{{ }}} and not in \/*
	 */
	public static I_List<String> splitTable(final String line) {
		Err.ifNull(line);
		final I_List<String> result = new SimpleList<>();
		int start = 0;
		boolean nowiki = false;
		boolean ignore = false;
		for (int i = 0; i < line.length(); i++) {
			if (!nowiki && line.startsWith("{{{", i)) {
				nowiki = true;
				i += 2;
				continue;
			}
			if (nowiki && line.startsWith("}}}", i)) {
				nowiki = false;
				i += 2;
				continue;
			}
			if (ignore && line.startsWith("*/", i)) {
				ignore = false;
				i++;
				continue;
			}
			if (!nowiki && line.startsWith("/*", i)) {
				ignore = true;
				i++;
				continue;
			}
			if (i < line.length() && !nowiki && !ignore)
				if (line.charAt(i) == '|') {
					result.add(line.substring(start, i));
					start = i + 1;
					continue;
				}
		}
		// Gives a final cell even when it is empty: "|a|" yields "", "a" and "".
		if (line.length() >= start) result.add(line.substring(start));
		return result;
	}

}
