/*
 * Runs MTerminal programs as child processes and checks their output. main is the program under
 * test. run starts it or a single-file example, waits until the ready text appears, types the keys
 * with pauses, closes the input and returns everything the child wrote. The tests trace line
 * editing, history, colours and the end of input through that output.
 */
package de.mn77.lib.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Runs a terminal program in its own process: on a pipe (cooked mode) or through script, which
 * gives it a pseudo-terminal (raw mode) and passes the keys typed here one by one.
 */
class TerminalTest {

	/**
	 * These are the VT escape sequences the arrow, Home, End and Delete keys send. Backspace is
	 * byte 127.
	 */
	static final String LEFT = "\033[D", RIGHT = "\033[C", UP = "\033[A", DOWN = "\033[B", HOME = "\033[H", END = "\033[F", DEL = "\033[3~",
		BACKSPACE = "\177";


	/** The program under test: echoes each line in brackets. */
	public static void main( final String[] args ) throws IOException {
		final MTerminal term = new MTerminal();
		// "ready" is printed red and the colour is reset to default afterwards. The pty test looks
		// for ESC[31m.
		term.print( CSI_COLOR_FG.RED, "ready", CSI_COLOR_FG.DEFAULT, "\r\n" );
		String line;
		// readLine gives null at the end of input, as with Ctrl-D, Ctrl-C or a closed pipe, so
		// "<end>" is printed last.
		while( (line = term.readLine()) != null )
			term.print( "\r\n[", line, "]\r\n" );
		term.print( "<end>\r\n" );
		term.closeTerminal();
	}

	static String run( final boolean pty, final String mainOrFile, final String ready, final String... keys ) throws Exception {
		// The class path is relative to the working directory. A .java argument makes the java
		// launcher run that source file directly.
		final String java = System.getProperty( "java.home" ) + "/bin/java -cp target/classes:target/test-classes " + mainOrFile;
		// With a pty, script -q -f -e -c runs the command on a pseudo-terminal, flushes its output
		// and discards the typescript. Without one, setsid runs it in a new session without a
		// controlling terminal.
		final List<String> cmd = new ArrayList<>( pty ? List.of( "script", "-qfec", java, "/dev/null" ) : List.of( "setsid" ) );
		if( !pty )
			cmd.addAll( List.of( java.split( " " ) ) );
		final Process p = new ProcessBuilder( cmd ).redirectErrorStream( true ).start();
		// StringBuffer is synchronized, since the reader thread appends while the test thread
		// reads.
		final StringBuffer out = new StringBuffer();
		final Thread reader = new Thread( () -> {
			try( InputStream in = p.getInputStream() ) {
				int c;
				while( (c = in.read()) != -1 )
					out.append( (char)c );
			}
			catch( final IOException e ) {}
		} );
		reader.start();
		// The wait lasts at most 600 * 50 ms = 30 s for the ready text.
		for( int i = 0; i < 600 && out.indexOf( ready ) < 0; i++ )
			Thread.sleep( 50 );
		for( final String key : keys ) {
			p.getOutputStream().write( key.getBytes() );
			p.getOutputStream().flush();
			// The pause lets the program handle each key before the next arrives.
			Thread.sleep( 250 );
		}
		p.getOutputStream().close();
		assertTrue( p.waitFor( 30, TimeUnit.SECONDS ), out.toString() );
		reader.join( 5000 );
		return out.toString();
	}

	@Test
	void rawEdit() throws Exception {
		// "ab", then Left, then "c" inserts before b, giving "acb".
		final String out = TerminalTest.run( true, "de.mn77.lib.terminal.TerminalTest", "ready", "ab", LEFT, "c", "\r", "\004" );
		assertTrue( out.contains( "\033[31mready" ), out );
		assertTrue( out.contains( "[acb]" ), out );
		assertTrue( out.contains( "<end>" ), out );
	}

	@Test
	void rawEditKeys() throws Exception {
		// The keys give, in turn: "abcd" with Left, Left, Backspace and Delete becomes "ad". "xy"
		// with Backspace, Home, Delete, "z", End, Right and "q" becomes "zq". Up, Up, Down recalls
		// "zq", and Up three times reaches "ad" past the two "zq" entries. Ctrl-C then ends the
		// input.
		final String out = TerminalTest.run( true, "de.mn77.lib.terminal.TerminalTest", "ready", "abcd", LEFT, LEFT, BACKSPACE, DEL, "\r", "xy", BACKSPACE,
			HOME, DEL, "z", END, RIGHT, "q", "\r", UP, UP, DOWN, "\r", UP, UP, UP, "\r", "\003" );
		final List<String> lines = new ArrayList<>();
		// Only the bracketed echoes after CR LF are collected, not the line as it was edited.
		final java.util.regex.Matcher m = java.util.regex.Pattern.compile( "\r\n\\[(\\w*)\\]" ).matcher( out );
		while( m.find() )
			lines.add( m.group( 1 ) );
		assertEquals( List.of( "ad", "zq", "zq", "ad" ), lines, out );
		assertTrue( out.endsWith( "<end>\r\n" ), out );
	}

	@Test
	void rawHistoryFromMidLine() throws Exception {
		final String out = TerminalTest.run( true, "de.mn77.lib.terminal.TerminalTest", "ready", "abcd", "\r", "xy", LEFT, UP, "\r", "pq", LEFT, DOWN, "\r",
			"\004" );
		// With the cursor one left of the end, Up and Down go back one column to the line start.
		assertTrue( out.contains( "xy" + LEFT + "\033[1D\033[Kabcd" ), out );
		assertTrue( out.contains( "pq" + LEFT + "\033[1D\033[K" ), out );
	}

	@Test
	void cookedPipe() throws Exception {
		final String out = TerminalTest.run( false, "de.mn77.lib.terminal.TerminalTest", "ready", "one\r\ntwo" );
		// On a pipe the input is not echoed. The last line "two" has no line break and is still
		// returned before the end.
		assertEquals( "ready\r\n\r\n[one]\r\n\r\n[two]\r\n<end>\r\n", out );
	}

	@Test
	void cliOnPipe() throws Exception {
		final String out = TerminalTest.run( false, "example/WikiShell.java", "wiki> ", "= Title\nexit\nnever\n" );
		assertTrue( out.startsWith( "WikiShell  1.0  /  " ), out );
		// "= Title" is rendered as an h1 heading. "exit" ends the shell, so "never" is not
		// processed.
		assertTrue( out.contains( "\n\nwiki> <h1>Title</h1>\n\nwiki> \nHave a wonderful day!\n" ), out );
		assertFalse( out.contains( "never" ), out );
		// Empty input also ends with the farewell.
		assertTrue( TerminalTest.run( false, "example/WikiShell.java", "wiki> " ).endsWith( "wiki> \nHave a wonderful day!\n" ) );
	}

	@Test
	void cliOnTerminal() throws Exception {
		final String out = TerminalTest.run( true, "example/WikiShell.java", "wiki> ", "q", "\r" );
		// On a terminal the banner is coloured with ESC[97m, and "q" ends the shell.
		assertTrue( out.contains( "\033[97mWikiShell" ), out );
		assertTrue( out.contains( "Have a wonderful day!" ), out );
	}

	@Test
	void reset() {
		assertEquals( "\033[0m", CSI.reset() );
	}

}
