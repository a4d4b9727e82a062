/*
 * Opens client TCP connections to one fixed host and port, and reports failures to registered
 * listeners instead of throwing them.
 */
package de.mn77.lib.tcp;

import de.mn77.base.error.Err;
import de.mn77.base.event.A_EnumEventHandler;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.Consumer;

public class TCP_Client extends A_EnumEventHandler{

	private static final int	DEFAULT_TIMEOUT	= 30000;

	private final String		host;
	private final int			port;


	public TCP_Client( final String host, final int port ) throws IOException {
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns a connection in pull mode, or null once a failure has been shown and passed to the
	 * TIMEOUT or ERROR listeners. The timeout catch must come before the IOException one, because
	 * SocketTimeoutException is a subclass of it.
	 */
	public TCP_Connection connect() {
		try {
			final Socket socket = new Socket( this.host, this.port );
			// Reads time out after 30 seconds, and the TCP_Connection constructor then sets its
			// own timeout again.
			socket.setSoTimeout( TCP_Client.DEFAULT_TIMEOUT );
			return new TCP_Connection( socket, false );
		}
		catch( final SocketTimeoutException e ) {
			Err.show( e );
			this.eventStart( EVENTS.TIMEOUT, e );
		}
		catch( final IOException e ) {
			Err.show( e );
			this.eventStart( EVENTS.ERROR, e );
		}
		return null;
	}

	public void onError( final Consumer<IOException> listener ) {
		this.eventAdd( EVENTS.ERROR, listener );
	}

	public void onTimeOut( final Consumer<SocketTimeoutException> listener ) {
		this.eventAdd( EVENTS.TIMEOUT, listener );
	}


	private enum EVENTS{
		TIMEOUT, ERROR
	}

}
