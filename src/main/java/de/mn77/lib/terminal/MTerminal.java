/*
 * Wraps standard input and output in UTF-8 reader and writer objects and, on Linux or macOS,
 * switches the controlling tty to raw mode by running stty. readLine picks an input method based
 * on the current mode. In raw mode, readLineRaw edits the line itself: it keeps a cursor position,
 * echoes keys, handles arrow, Home, End and Delete sequences, and uses a HistoryList for recalled
 * lines. temporaryCooked and temporaryReset are meant as a pair around work that needs a normal
 * tty, and closeTerminal restores cooked mode.
 */
package de.mn77.lib.terminal;

import de.mn77.base.data.struct.HistoryList;
import de.mn77.base.error.Err;
import de.mn77.base.stream.U_Stream;
import de.mn77.base.sys.Sys;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Wraps REPL, CLI or TUI (terminal ui).
 * Activates raw mode, supports cursor movements.
 * 
 * View escaped chars: showkey -a # (from "bsdutils" or "busybox-static")
 */
public final class MTerminal {

	private static enum MODE {
		COOKED, RAW
	}

	/**
	 * Shared by readLine, which adds each entry, and readLineRaw, which walks through it with the
	 * Up and Down keys.
	 */
	private final HistoryList<String> history = new HistoryList<>();

	/**
	 * Changed only by callStty, and only after stty exits with status 0. Where stty is not run or
	 * fails, the mode stays COOKED, so print drops colours and readLine uses the cooked reader.
	 */
	private MODE               currentMode = MODE.COOKED;
	private Reader             input;
	private final InputStream  inputStream;
	private PrintWriter        output;
	private boolean            debug = false;


	public MTerminal() throws UnsupportedEncodingException {
		// InputStreamReader is bufferized
		// InputStream is not bufferized
		this.inputStream = new FileInputStream( FileDescriptor.in );
		// The tty is switched before the reader and writer are created. On other systems the
		// terminal stays in cooked mode.
		if(Sys.isLinux() || Sys.isMac())
			this.callStty( MODE.RAW );

		this.input = new InputStreamReader( this.inputStream, "UTF-8" );
		this.output = new PrintWriter( new OutputStreamWriter( System.out, "UTF-8" ) );
		this.output.flush();
	}

	/**
	 * In raw mode, this only restores cooked mode and leaves the streams open. Once the mode is
	 * COOKED, a later call closes the input and drops the output writer. After that, print and
	 * readLine can no longer use them.
	 */
	public void closeTerminal() {
		if(this.currentMode == MODE.RAW)
			this.callStty( MODE.COOKED );
		else
			try {
				if(this.input != null) {
					this.input.close();
					this.input = null;
				}
				if(this.output != null) {
					// Flushed, not closed: it writes to System.out, which still prints the exit message.
					this.output.flush();
					this.output = null;
				}
			}
			catch(final IOException e) {
				e.printStackTrace();
			}
	}

	public PrintWriter getOutput() {
		return this.output;
	}

	public boolean isInRawMode() {
		if(this.currentMode == MODE.RAW)
			return true;
		return false;
	}


	/**
	 * Writes each argument in order and flushes once at the end. A null element prints "null".
	 * Colour enums are written only in raw mode, so the same call gives plain text in cooked mode.
	 */
	public void print( final Object... oa ) {
		Err.ifNull( oa );
		for(final Object o : oa) {
			if(o == null)
				this.output.print( "null" );
			else if(o instanceof String)
				this.output.print( (String)o );
			else if(o instanceof CSI_COLOR_FG) {
				final CSI_COLOR_FG fgc = (CSI_COLOR_FG)o;
				if(this.isInRawMode())
					this.output.print( fgc.color );
			}
			else if(o instanceof CSI_COLOR_BG) {
				final CSI_COLOR_BG bgc = (CSI_COLOR_BG)o;
				if(this.isInRawMode())
					this.output.print( bgc.color );
			}
			else
				this.output.print( o.toString() );
		}
		this.output.flush();
	}


	/**
	 * An empty or null line is recorded in the history as null rather than as an empty string. The
	 * caller still receives the original value, so a null here means end of input or
	 * Ctrl+C/Ctrl+D.
	 */
	public String readLine() throws IOException {
		final String input = this.isInRawMode()
			? this.readLineRaw()
			: this.readLineCooked();
		this.history.add( (input == null || input.length() == 0) //
			? null
			: input );
		return input;
	}


	public void setDebug() {
		this.debug = true;
	}

	/**
	 * Returns whether raw mode was active and has now been left. Passing that value to
	 * temporaryReset switches back to raw only if it was raw before.
	 */
	public boolean temporaryCooked() {
		if(this.isInRawMode()) {
			this.callStty( MODE.COOKED );
			return true;
		}
		return false;
	}


	public void temporaryReset( final boolean set ) {
		if(set)
			this.callStty( MODE.RAW );
	}

	/**
	 * stty acts on its standard input, so both commands redirect it from /dev/tty to reach the
	 * controlling terminal. Any stdout line is treated as unexpected and reported on stderr. An
	 * IOException leaves the mode unchanged.
	 */
	private void callStty( final MODE mode ) {
		final String[] cmdRaw = {
			"/bin/sh",
			"-c",
			"stty -ignbrk -brkint -parmrk -istrip -inlcr -igncr -icrnl -ixon -opost -echo -echonl -icanon -isig -iexten -parenb cs8 min 1 < /dev/tty" };
		final String[] cmdCooked = { "/bin/sh", "-c", "stty sane cooked -istrip < /dev/tty" };

		Process process;
		try {
			if(mode == MODE.RAW)
				process = Runtime.getRuntime().exec( cmdRaw );
			else
				process = Runtime.getRuntime().exec( cmdCooked );

			final BufferedReader in = new BufferedReader( new InputStreamReader( process.getInputStream(), "UTF-8" ) );
			final String line = in.readLine();
			if(line != null && line.length() > 0) // do we have an problem?
				System.err.println( "WEIRD?! Normal output from stty: "+line );
			in.close();
		}
		catch(final IOException e) {
			e.printStackTrace();
			return;
		}

		// Keeps waiting until the process has ended, even if interrupted, because exitValue must
		// not be read before then.
		for(;;)
			try {
				process.waitFor(); // wait for process end
				break;
			}
			catch(final InterruptedException e) {
				e.printStackTrace();
			}

		if(process.exitValue() == 0)
			this.currentMode = mode;
	}

	/**
	 * Parses the trimmed output of tput cols, for example "120\n" becomes 120. On any failure, the
	 * error is shown and 80 columns are assumed.
	 */
	private int getWidthRaw() {
		try {
			final Process p = Runtime.getRuntime().exec( new String[] { "bash", "-c", "tput cols 2> /dev/tty" } );
			final String s = U_Stream.readUTF8( p.getInputStream() ).trim();
			return Integer.parseInt( s );
		}
		catch(final Exception e) {
			Err.show( e );
			return 80;
		}
	}


	/**
	 * Used when the tty does its own echo and editing. It keeps printable ASCII, tab and every
	 * char from 128 up, and drops other control chars. For example, "ab\r\n" returns "ab". At end
	 * of input, any partial text is returned, or null if nothing was read.
	 */
	private String readLineCooked() throws IOException {
		final StringBuilder inputBuffer = new StringBuilder();
		for(;;) {
			final int c = this.input.read();
			if(c == -1)
				return inputBuffer.length() > 0 ? inputBuffer.toString() : null;
			final char cc = (char)c;
			// A CR is skipped like other control chars, so CR LF ends a line once.
			if(c == 10)
				return inputBuffer.toString();
			if(c == 3 || c == 4)
				return null;
			if((c >= 0x20 && c <= 0x7e) || c >= 128 || c == 0x09)
				inputBuffer.append( cc );
		}
	}

	/**
	 * Invariant: 0 <= cursorPos <= inputBuffer.length(), and the on-screen cursor sits at that
	 * offset past the prompt. Every edit updates the buffer and redraws only the text from the
	 * cursor onwards.
	 */
	private String readLineRaw() throws IOException {
		int cursorPos = 0;
		StringBuilder inputBuffer = new StringBuilder();
		while(true) {
			final int c = this.input.read();
			if(c == -1)
				return null;
			final char cc = (char)c;

			if(c == 127) { // BACKSPACE

				if(inputBuffer.length() > 0 && cursorPos > 0) {
					if(cursorPos == inputBuffer.length()) {
						inputBuffer.deleteCharAt( inputBuffer.length() - 1 );
						this.output.print( CSI.cursorLeft() );
						this.output.print( CSI.eraseLineToEnd() ); //TODO Eigentlich ist das Zeichen ja nicht weg. Sauberer wäre ein Space...
					}
					else {
						// Deletes the char left of the cursor and redraws the tail. For example,
						// with "abcd" and the cursor at 2, right is "cd" and the buffer becomes
						// "acd". The tail is reprinted and the cursor moved back 2 columns, then
						// cursorPos becomes 1.
						final String right = inputBuffer.substring( cursorPos );
						inputBuffer.deleteCharAt( cursorPos - 1 );
						this.output.print( CSI.cursorLeft() );
						this.output.print( CSI.eraseLineToEnd() ); //TODO Eigentlich ist das Zeichen ja nicht weg. Sauberer wäre ein Space...
						this.output.print( right );
						this.output.print( CSI.cursorLeft( right.length() ) );
					}
					cursorPos--;
				}
			}
			else if(c == 27) { // Start of an control sequence

				final char cbuf[] = new char[16];
				// Reads the rest of the sequence in a single call of up to 16 chars. It relies on
				// the terminal sending the whole sequence at once, so a key is only recognised if
				// the text read is exactly, say, "[D".
				final int count = this.input.read( cbuf ); // Cursor key or ESC or ALT-key. Maybe +bracket?

				if(count != -1) {
					// Array to String:
					final char[] ca = new char[count];
					System.arraycopy( cbuf, 0, ca, 0, count );

					final String sequence = new String( ca );
					//Den Befehl sollte man verabreiten
					switch(sequence) {
						case "[D":
							if(cursorPos > 0) {
								cursorPos--;
								this.output.print( CSI.cursorLeft() );
							}
							break;
						case "[C":
							if(cursorPos < inputBuffer.length()) {
								cursorPos++;
								this.output.print( CSI.cursorRight() );
							}
							break;
						case "[A": {// Cursor UP
							// A null from back() leaves the line as it is. Otherwise the current
							// line is erased from its start and replaced, with the cursor placed
							// at the end.
							final String h = this.history.back();
							if(h != null) {
								if(inputBuffer.length() > 0) {
									if(cursorPos > 0) // ESC[0D would still move one column
										this.output.print( CSI.cursorLeft( cursorPos ) );
									this.output.print( CSI.eraseLineToEnd() );
								}
								inputBuffer = new StringBuilder( h );
								if(inputBuffer.length() > 0)
									this.output.print( inputBuffer );
								cursorPos = inputBuffer.length();
							}
						}
						break;
						case "[B": {// Cursor DOWN
							// Unlike Up, a null from forward() still clears the line, which leaves
							// an empty input.
							String h = this.history.forward();
							if(inputBuffer.length() > 0) {
								if(cursorPos > 0)
									this.output.print( CSI.cursorLeft( cursorPos ) );
								this.output.print( CSI.eraseLineToEnd() );
							}
							if(h == null)
								h = "";
							inputBuffer = new StringBuilder( h );
							if(inputBuffer.length() > 0)
								this.output.print( inputBuffer );
							cursorPos = inputBuffer.length();
						}
						break;
						//D 68; C 67
						case "[H":// CURSOR HOME
							if(cursorPos > 0) {
								this.output.print( CSI.cursorLeft( cursorPos ) );
								cursorPos = 0;
							}
							break;
						case "[F":// CURSOR END
							if(cursorPos < inputBuffer.length()) {
								final int diff = inputBuffer.length() - cursorPos;
								this.output.print( CSI.cursorRight( diff ) );
								cursorPos = inputBuffer.length();
							}
							break;
						case "[3~":// <DEL>
							if(inputBuffer.length() > 0 && cursorPos < inputBuffer.length()) {

								// Deletes the char under the cursor. For example, with "abcd" and
								// the cursor at 1, 'b' is removed and "cd" is redrawn. The cursor
								// returns 2 columns left and cursorPos stays 1.
								final String right = inputBuffer.substring( cursorPos + 1 );
								inputBuffer.deleteCharAt( cursorPos );
								this.output.print( CSI.eraseLineToEnd() );

								if(cursorPos < inputBuffer.length()) {
									this.output.print( right );
									this.output.print( CSI.cursorLeft( right.length() ) );
								}
							}
							break;
						default:
							if(this.debug)
								this.output.print( sequence );
						// Control char like <PGUP>
					}
				}
			}
			else if(c == 13 || c == 10) { // <ENTER>

				// Carriage return (ASCII \r, Unicode "␍")	0D	13	Windows: End of line
				// Line feed (ASCII \n, Unicode "␊")	0A	10	Unix: End of line; Windows: New line
				return inputBuffer.toString();

			}
			else if(c == 3 || c == 4) { // END by CTRL+C or CTRL+D
				return null;
			}
			else if((c >= 0x20 && c <= 0x7e) || c >= 128 || c == 0x09) { // Printable char or Tab

				// The char is echoed first. In the middle of the line, the old tail is reprinted
				// after it and the cursor moves back over the tail, so it ends just past the
				// inserted char.
				this.output.print( cc + "" );
				if(cursorPos == inputBuffer.length())
					inputBuffer.append( cc );
				else {
					final String right = inputBuffer.substring( cursorPos );
					inputBuffer.insert( cursorPos, cc );
					this.output.print( right );
					this.output.print( CSI.cursorLeft( right.length() ) );
				}
				cursorPos++;

			}
			else {
				if(this.debug)
					this.output.print( c+"("+cc+")" ); // Other characters
			}

			// Sends all echo and cursor output for this key before blocking on the next read.
			this.output.flush();
		}
	}

}
