/*
 * ANSI escape sequences that set the terminal text colour; toString returns the sequence, so a
 * constant can be concatenated straight into output.
 */
package de.mn77.lib.terminal;

public enum CSI_COLOR_FG {

	BLACK( "\033[30m" ),
	RED( "\033[31m" ),
	GREEN( "\033[32m" ),
	BROWN( "\033[33m" ),
	BLUE( "\033[34m" ),
	MAGENTA( "\033[35m" ),
	CYAN( "\033[36m" ),
	GRAY( "\033[37m" ),

	/**
	 * Codes 90 to 97 select the bright variants of the eight basic colours above.
	 */
	DARKGRAY( "\033[90m" ),
	LIGHTRED( "\033[91m" ),
	LIGHTGREEN( "\033[92m" ),
	YELLOW( "\033[93m" ),
	LIGHTBLUE( "\033[94m" ),
	LIGHTMAGENTA( "\033[95m" ),
	TURQUISE( "\033[96m" ),
	WHITE( "\033[97m" ),

	DEFAULT( "\033[39m" ); // Reset FG

	public final String color;


	private CSI_COLOR_FG( final String c ) {
		this.color = c;
	}


	@Override
	public String toString() {
		return this.color;
	}

}
