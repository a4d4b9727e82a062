/*
 * Wraps a socket as a line-based text channel: send writes one flushed line, and readLine on the
 * other side gets it back. With event_in true, a background thread reads every incoming line and
 * hands it to the RECIEVE listeners until the stream ends. Otherwise the caller pulls lines with
 * recieveString, recieveInt and recieveCheck. Read failures go to the ERROR listeners, except a
 * SocketException, which is only shown.
 */
package de.mn77.lib.tcp;

import de.mn77.base.MN;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_Network;
import de.mn77.base.event.A_EnumEventHandler;
import de.mn77.base.sys.MOut;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.function.Consumer;

public class TCP_Connection extends A_EnumEventHandler{

	public static final boolean	DEBUG           = false;
	public static final int		DEFAULT_TIMEOUT	= 30000;

	private final Socket		socket;
	private final InputStream	in;
	private final OutputStream	out;

	private final BufferedReader	bin;
	private final PrintWriter		writer;


	public TCP_Connection( final Socket socket, final boolean event_in ) {
		Err.ifNull( socket );
		this.socket = socket;

		try {
			// The event reader waits for lines without a limit; only recieveString times out.
			this.socket.setSoTimeout( event_in ? 0 : TCP_Connection.DEFAULT_TIMEOUT );
			this.in = socket.getInputStream();
			this.out = socket.getOutputStream();

			this.bin = new BufferedReader( new InputStreamReader( this.in ) );
			this.writer = new PrintWriter( this.out );
		}
		catch( final IOException e ) {
			throw Err.show( e );
		}

		// The thread ends when readLine returns null at end of stream or when reading fails, for
		// example after close.
		if( event_in ) {
			final Runnable run = () -> {
				String z = null;
				try {
					while( (z = this.bin.readLine()) != null )
						this.eventStart( EVENTS.RECIEVE, z );
				}
				catch( final SocketException e ) {
					MOut.dev( "Connection interrupted!" );
					Err.show( e );
				}
				catch( final IOException e ) {
					this.eventStart( EVENTS.ERROR, e );
					Err.show( e );
				}
			};

			final Thread t = new Thread( run );
			t.start();
		}
	}

	/**
	 * Closes the socket, then the reader, then the writer. If one close throws, the exception is
	 * shown and the remaining closes are skipped.
	 */
	public void close() {
		try {
			// Closing the socket first wakes a blocked reader, which holds the reader's lock.
			if( !this.socket.isClosed() ) this.socket.setSoTimeout( 1 );
			this.socket.close();
			this.bin.close();
			this.writer.close();
		}
		catch( final IOException e ) {
			Err.show( e );
		}
		MOut.dev( "Connection closed!" );
	}

	public InetAddress getAddress() {
		return this.socket.getInetAddress();
	}

	/**
	 * Checks only local state, bound and not closed, so a peer that has gone away is not detected
	 * here.
	 */
	public boolean isConnected() {
		if( this.socket == null ) return false;
		if( !this.socket.isBound() ) return false;
		if( this.socket.isClosed() ) return false;
		return true;
	}

	public void onError( final Consumer<IOException> listener ) {
		this.eventAdd( EVENTS.ERROR, listener );
	}

	public void onRecieve( final Consumer<String> listener ) {
		this.eventAdd( EVENTS.RECIEVE, listener );
	}

	/**
	 * Returns true whenever it returns at all. A line that MN.isEqual finds different throws
	 * Err_Network naming both values.
	 */
	public boolean recieveCheck( final String needed ) throws IOException, Err_Network {
		final String e = this.recieveString();
		final boolean ok = MN.isEqual( e, needed );
		if( !ok ) {
			MOut.dev( needed + " <---> " + e );
			throw new Err_Network( "Connection error", "Needed: " + needed, "Received: " + e );
		}
		return ok;
	}

	/**
	 * A null line, from end of stream or a read error, also ends up here as the IOException "null
	 * is not a number", because parseInt rejects null.
	 */
	public int recieveInt() throws IOException {
		final String e = this.recieveString();
		try {
			return Integer.parseInt( e );
		}
		catch( final NumberFormatException e2 ) {
			throw new IOException( e + " is not a number" );
		}
	}

	/**
	 * Blocks for up to 30 seconds in pull mode and returns null at end of stream or after a read
	 * error, so callers must handle null. A timeout is an IOException but not a SocketException,
	 * so it reaches the ERROR listeners.
	 */
	public String recieveString() throws IOException {
		try {
			return this.bin.readLine();
		}
		catch( final SocketException e ) {
			MOut.dev( "Connection interrupted!" );
			Err.show( e );
		}
		catch( final IOException e ) {
			this.eventStart( EVENTS.ERROR, e );
			Err.show( e );
		}
		return null;
	}

	/**
	 * Sends the number as decimal text, so 42 becomes the line "42".
	 */
	public void send( final int i ) throws IOException {
		this.send( "" + i );
	}

	/**
	 * Line breaks (\n and \r) are removed so the text stays one line for readLine on the other side.
	 */
	public void send( String s ) throws IOException {
		s = s.replace( "\n", "" ).replace( "\r", "" );
		// println adds the platform line separator, and flush sends the line at once instead of
		// leaving it in the writer's buffer.
		this.writer.println( s );
		this.writer.flush();
	}

	private enum EVENTS{
		ERROR, RECIEVE
	}

}
