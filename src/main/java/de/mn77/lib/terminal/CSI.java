/*
 * Builds ANSI/ECMA-48 control sequence strings for a terminal. Colour codes are fixed string
 * constants. Cursor, erase and reset sequences are put together by static methods from the shared
 * ESC prefix, an optional numeric parameter and a final letter. Each method only returns text and
 * writes nothing itself; the caller prints it, as MTerminal.readLineRaw does with the cursor and
 * erase sequences.
 */
package de.mn77.lib.terminal;

import de.mn77.base.error.Err;

/**
 * Control Sequence Introducer
 */
public class CSI {

	/**
	 * Prefix shared by every built sequence: the escape character followed by '['. Each method
	 * appends its parameter and final letter to it.
	 */
	private final static String ESC           = "\033[";






	/**
	 * Background colour sequences in the 40–47 range. The bright variants follow in the 100–107
	 * range.
	 */
	public final static String color_bg_Black          = "\033[40m";
	public final static String color_bg_Red            = "\033[41m";
	public final static String color_bg_Green          = "\033[42m";
	public final static String color_bg_Brown          = "\033[43m";
	public final static String color_bg_Blue           = "\033[44m";
	public final static String color_bg_Magenta        = "\033[45m";
	public final static String color_bg_Cyan           = "\033[46m";
	public final static String color_bg_Gray           = "\033[47m";

	public final static String color_bg_Default        = "\033[49m";

	public final static String color_bg_DarkGray       = "\033[100m";
	public final static String color_bg_LightRed       = "\033[101m";
	public final static String color_bg_LightGreen     = "\033[102m";
	public final static String color_bg_Yellow         = "\033[103m";
	public final static String color_bg_LightBlue      = "\033[104m";
	public final static String color_bg_LightMagenta   = "\033[105m";
	public final static String color_bg_Turquise       = "\033[106m";
	public final static String color_bg_White          = "\033[107m";

	/**
	 * Foreground colour sequences. They mirror the background block, with 30–37 for the normal
	 * colours and 90–97 for the bright ones.
	 */
	public final static String color_fg_Black          = "\033[30m";
	public final static String color_fg_Red            = "\033[31m";
	public final static String color_fg_Green          = "\033[32m";
	public final static String color_fg_Brown          = "\033[33m";
	public final static String color_fg_Blue           = "\033[34m";
	public final static String color_fg_Magenta        = "\033[35m";
	public final static String color_fg_Cyan           = "\033[36m";
	public final static String color_fg_Gray           = "\033[37m";

	public final static String color_fg_DarkGray       = "\033[90m";
	public final static String color_fg_LightRed       = "\033[91m";
	public final static String color_fg_LightGreen     = "\033[92m";
	public final static String color_fg_Yellow         = "\033[93m";
	public final static String color_fg_LightBlue      = "\033[94m";
	public final static String color_fg_LightMagenta   = "\033[95m";
	public final static String color_fg_Turquise       = "\033[96m";
	public final static String color_fg_White          = "\033[97m";

	public final static String color_fg_Default_Underline="\033[38m";
	public final static String color_fg_Default        = "\033[39m";





	/**
	 * Every varargs movement method takes zero or one count and passes it to par1. For example,
	 * cursorDown(2) yields ESC[2B, and cursorDown() yields ESC[B.
	 */
	public static String cursorDown( final int... len ) {

		return CSI.ESC+par1( len )+"B";
	}


	public static String cursorLeft( final int... len ) {

		return CSI.ESC+par1( len )+"D";
	}


	public static String cursorRight( final int... len ) {

		return CSI.ESC+par1( len )+"C";
	}


	/**
	 * The returned sequence ends with 'F', as shown in the note below.
	 */
	public static String cursorToLine( final int... row ) {
		// CSI n E        CNL – Cursor Next Line: Start of line n lines below
		// CSI n F        CPL – Cursor Previous Line: Start of line n lines above
		return CSI.ESC+par1( row )+"F";
	}


	public static Object cursorTopLeft() {

		return CSI.ESC+"H";
	}


	/**
	 * The returned sequence ends with 'G'. It takes the row argument as its single parameter.
	 */
	public static String cursorToRow( final int... row ) {

		return CSI.ESC+par1( row )+"G";
	}


	public static String cursorUp( final int... len ) {

		return CSI.ESC+par1( len )+"A";
	}


	public static String displayClear() {

		return CSI.ESC+"2J";
	}


	public static String eraseLineToEnd( final int... len ) {
		// 0 ist default
		return CSI.ESC+par1( len )+"K";
	}










	/**
	 * Sends parameter 0 with the final letter 'm'.
	 */
	public static String reset() {
		return CSI.ESC+"0"+"m";
	}


	/**
	 * Turns the optional count into the parameter text. The array length is passed to
	 * Err.ifOutOfBounds with the bounds 0 and 1. A single value becomes its decimal text, so {5}
	 * gives "5", and an empty array gives "". With "", the terminal falls back to its own default
	 * count.
	 */
	private static String par1( final int[] x ) {

		Err.ifOutOfBounds( 0, 1, x.length );
		return x.length == 1
			? x[0]+""
			: "";
	}

}
