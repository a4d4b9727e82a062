package de.mn77.lib.terminal;

import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.MOut;

import java.io.IOException;

/**
 * A default Terminal UI, build by a template pattern.
 * It is incomplete, because it lacks the parsing method exec(..), the
 * implementation of the error handling, and, thus, in fact, the implementation
 * of the business logic.
 */
public abstract class A_DefaultCLI {

	private static final String EXIT_MESSAGE = "Have a wonderful day!";


	/**
	 * Here comes the only thing you need to implement: Handle the user input and do something with it!
	 * Warning: You should catch all exceptions, if became more than one...
	 */
	protected abstract void exec( final String cmd ) throws Err_FileSys;

	/**
	 * Here you have at least to call headlineDefault(terminal, "myAppName", "version", "date", titleBG)
	 */
	protected abstract void headline( final MTerminal term );

	/**
	 * @return A String that should always be ends with a whitespace: "MamAppl> "
	 */
	protected abstract String computePrompt();


	/**
	 * Fills the headline area in the style of:
	 * name  version  /  date
	 */
	protected void headlineDefault( final MTerminal mt, final String name, final String version, final String date, final CSI_COLOR_BG titleBG ) {
		final String delimiter = "  /  ";
		if(mt.isInRawMode()) {
			mt.print( titleBG, CSI_COLOR_FG.WHITE, name, CSI_COLOR_BG.DEFAULT );
			mt.print( "  ", CSI_COLOR_FG.GREEN, version );
			mt.print( CSI_COLOR_FG.DARKGRAY, delimiter );
			mt.print( CSI_COLOR_FG.LIGHTMAGENTA, date );
			mt.print( CSI_COLOR_FG.DEFAULT );
			mt.print( "\r\n\n" );
		}
		else {
			mt.print( name );
			mt.print( "  " );
			mt.print( version );
			mt.print( delimiter );
			mt.print( date );
			mt.print( "\n\n" );
		}
	}

	/**
	 * @return false, if the terminal was closed
	 */
	protected boolean readTerminal( final MTerminal mt, String in ) throws IOException, Err_FileSys {

		// A non-null argument is used as the command and skips the prompt.
		String uin = in;

		if(uin == null)
			uin = this.iReadline( mt );
		// End of input, CTRL+C and CTRL+D arrive here as null. They end the session like the
		// exact, case-sensitive words exit, quit or q.
		if(uin == null || uin.equals( "exit" ) || uin.equals( "quit" ) || uin.equals( "q" )) {
			mt.print( mt.isInRawMode()
				? "\r\n"
				: "\n" );
			mt.closeTerminal();
			return false;
		}
		// The command runs with the terminal in cooked mode so it can read and print normally.
		// rawBefore records whether raw mode has to be restored afterwards.
		final boolean rawBefore = mt.temporaryCooked();
		this.exec( uin );
		mt.temporaryReset( rawBefore );
		return true;
	}

	/**
	 * @param debug activate debug mode
	 */
	protected void runTerminal( final boolean debug ) throws IOException, Err_FileSys {

		final MTerminal mt = new MTerminal();

		if(debug)
			mt.setDebug();
		// Raw mode turns off output processing, so a bare "\n" would not return to column 0; MOut
		// has to end lines with "\r\n".
		if(mt.isInRawMode())
			MOut.setLineBreak( "\r\n" );

		// Restore the terminal, also on CTRL+C
		Runtime.getRuntime().addShutdownHook( new Thread() {

			@Override
			public void run() {
				mt.closeTerminal();
			}
		} );

		this.headline( mt );

		// MAIN LOOP
		boolean run = true;
		do
			run = this.readTerminal( mt, null );
		while(run);

		MOut.print( EXIT_MESSAGE );
	}

	private String iReadline( final MTerminal mt ) throws IOException {
		final String prompt = this.computePrompt();
		if(mt.isInRawMode()) {
			mt.print( CSI_COLOR_BG.DEFAULT, CSI_COLOR_FG.LIGHTBLUE, prompt, CSI_COLOR_FG.DEFAULT );
			// Echo is off in raw mode, so pressing Enter leaves no line break on screen; it is
			// printed here.
			final String input = mt.readLine();
			mt.print( "\r\n" );
			return input;
		}
		else {
			mt.print( prompt );
			return mt.readLine();
		}
	}

}
