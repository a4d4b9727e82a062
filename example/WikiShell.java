import de.mn77.base.sys.MOut;
import de.mn77.lib.terminal.A_DefaultCLI;
import de.mn77.lib.terminal.CSI_COLOR_BG;
import de.mn77.lib.terminal.MTerminal;
import de.mn77.lib.wiki77.Wiki77;

/**
 * Example: a shell that converts each typed wiki line to HTML. "exit" ends it.
 */
public class WikiShell extends A_DefaultCLI {

	public static void main( final String[] args ) throws Exception {
		// Each typed line reaches exec on its own.
		new WikiShell().runTerminal( false );
	}

	@Override
	protected String computePrompt() {
		return "wiki> ";
	}

	@Override
	protected void exec( final String cmd ) {
		// Each line is converted and printed separately, ended by MOut's current line break.
		MOut.print( Wiki77.parse( cmd ) );
	}

	@Override
	protected void headline( final MTerminal term ) {
		this.headlineDefault( term, "WikiShell", "1.0", "2026-12-12", CSI_COLOR_BG.BLUE );
	}

}
