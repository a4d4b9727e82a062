/*
 * Lists background colours, each holding its escape sequence. toString returns that sequence, so a
 * constant can be concatenated as text, while MTerminal.print writes it only in raw mode.
 */
package de.mn77.lib.terminal;

public enum CSI_COLOR_BG {

	BLACK( "\033[40m" ),
	RED( "\033[41m" ),
	GREEN( "\033[42m" ),
	BROWN( "\033[43m" ),
	BLUE( "\033[44m" ),
	MAGENTA( "\033[45m" ),
	CYAN( "\033[46m" ),
	GRAY( "\033[47m" ),

	DARKGRAY( "\033[100m" ),
	LIGHTRED( "\033[101m" ),
	LIGHTGREEN( "\033[102m" ),
	YELLOW( "\033[103m" ),
	LIGHTBLUE( "\033[104m" ),
	LIGHTMAGENTA( "\033[105m" ),
	TURQUISE( "\033[106m" ),
	WHITE( "\033[107m" ),

	DEFAULT( "\033[49m" ); // Reset BG

	public final String color;


	private CSI_COLOR_BG( final String c ) {
		this.color = c;
	}


	@Override
	public String toString() {
		return this.color;
	}

}
