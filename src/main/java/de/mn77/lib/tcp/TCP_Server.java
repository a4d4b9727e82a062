/*
 * Listens on one port and accepts one client per call to waitForConnection, wrapping each in a
 * pull-mode TCP_Connection. Each result goes both to the caller and to the CONNECT, TIMEOUT or
 * ERROR listeners, and failures return null instead of throwing.
 */
package de.mn77.lib.tcp;

import de.mn77.base.error.Err;
import de.mn77.base.event.A_EnumEventHandler;
import de.mn77.base.sys.MOut;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.Consumer;

public class TCP_Server extends A_EnumEventHandler{

	private final ServerSocket serversocket;


	/**
	 * Binds the port right away, so a port already in use throws here.
	 */
	public TCP_Server( final int port ) throws IOException {
		this.serversocket = new ServerSocket( port );
	}

	/**
	 * Closing while another thread waits in accept makes that accept fail, which reaches the ERROR
	 * listeners. After close, isWaiting is false.
	 */
	public void close() {
		try {
			this.serversocket.setSoTimeout( 1 );
			this.serversocket.close();
		}
		catch( final IOException e ) {
			Err.show( e );
		}
	}

	public boolean isWaiting() {
		return !this.serversocket.isClosed();
	}

	public void onConnect( final Consumer<TCP_Connection> listener ) {
		this.eventAdd( EVENTS.CONNECT, listener );
	}

	public void onError( final Consumer<IOException> listener ) {
		this.eventAdd( EVENTS.ERROR, listener );
	}

	public void onTimeOut( final Consumer<SocketTimeoutException> listener ) {
		this.eventAdd( EVENTS.TIMEOUT, listener );
	}

	/**
	 * Waits at most 60 seconds.
	 */
	public TCP_Connection waitForConnection() {
		return this.waitForConnection( 60000 );
	}

	/**
	 * A timeout of 0 waits without limit. CONNECT listeners are started before the connection is
	 * returned.
	 */
	public TCP_Connection waitForConnection( final int timeout_ms ) {
		try {
			this.serversocket.setSoTimeout( timeout_ms );
			final Socket socket = this.serversocket.accept();
			final TCP_Connection connection = new TCP_Connection( socket, false );
			this.eventStart( EVENTS.CONNECT, connection );
			return connection;
		}
		catch( final SocketTimeoutException e ) {
			this.eventStart( EVENTS.TIMEOUT, e );
			MOut.dev( e );
		}
		catch( final IOException e ) {
			this.eventStart( EVENTS.ERROR, e );
			Err.show( e );
		}
		return null;
	}

	private enum EVENTS{
		TIMEOUT, ERROR, CONNECT
	}

}
