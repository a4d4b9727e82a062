/*
 * Tests the TCP helpers over the loopback interface. exchange connects a client to a server and
 * sends strings and an int both ways. It also reads events from a second connection and checks the
 * end of stream. timeoutAndError checks the accept timeout and a failed connect, and
 * packetKeepsLength checks TCP_Packet's use of a datagram's offset and length.
 */
package de.mn77.lib.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.base.error.Err_Network;

import java.net.DatagramPacket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TcpTest {

	static int freePort() throws Exception {
		// Binding port 0 lets the system pick a free port. The socket is closed again, so the
		// server can bind it.
		try( ServerSocket s = new ServerSocket( 0 ) ) {
			return s.getLocalPort();
		}
	}

	@Test
	void exchange() throws Exception {
		final int port = TcpTest.freePort();
		final TCP_Server server = new TCP_Server( port );
		final List<TCP_Connection> connected = new CopyOnWriteArrayList<>();
		server.onConnect( connected::add );
		final TCP_Connection client = new TCP_Client( "localhost", port ).connect();
		final TCP_Connection remote = server.waitForConnection( 5000 );
		// The onConnect callback receives the very object that waitForConnection returns.
		assertSame( remote, connected.get( 0 ) );

		client.send( "hello\r\nworld" );
		// CR and LF inside a sent string are dropped, so "hello\r\nworld" arrives as "helloworld".
		assertEquals( "helloworld", remote.recieveString() );
		remote.send( 42 );
		assertEquals( 42, client.recieveInt() );
		remote.send( "ok" );
		assertTrue( client.recieveCheck( "ok" ) );
		remote.send( "other" );
		// recieveCheck returns true on a match and throws Err_Network on any other text.
		assertThrows( Err_Network.class, () -> client.recieveCheck( "ok" ) );

		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		final Socket eventSocket = new Socket( "localhost", port );
		final TCP_Connection events = new TCP_Connection( eventSocket, true );
		// A silent peer must not end the event reader after the read timeout.
		assertEquals( 0, eventSocket.getSoTimeout() );
		events.onRecieve( lines::add );
		final TCP_Connection remote2 = server.waitForConnection( 5000 );
		remote2.send( "a" );
		remote2.send( "b" );
		assertEquals( "a", lines.poll( 5, TimeUnit.SECONDS ) );
		// Event strings arrive in send order.
		assertEquals( "b", lines.poll( 5, TimeUnit.SECONDS ) );

		client.close();
		// Once the peer closes, recieveString returns null.
		assertNull( remote.recieveString() );
		events.close();
		remote.close();
		remote2.close();
		server.close();
	}

	@Test
	void timeoutAndError() throws Exception {
		final int port = TcpTest.freePort();
		final TCP_Server server = new TCP_Server( port );
		final List<Object> events = new CopyOnWriteArrayList<>();
		server.onTimeOut( events::add );
		// With nobody connecting, the wait gives null after 100 ms and calls onTimeOut once.
		assertNull( server.waitForConnection( 100 ) );
		assertEquals( 1, events.size() );
		server.close();

		final TCP_Client client = new TCP_Client( "localhost", port );
		client.onError( events::add );
		// The server is closed, so connect fails, returns null and reports to onError. The list
		// now holds two events.
		assertNull( client.connect() );
		assertEquals( 2, events.size() );
	}

	@Test
	@SuppressWarnings( "deprecation" )
	void packetKeepsLength() {
		final DatagramPacket dp = new DatagramPacket( "ABCDEF".getBytes(), 1, 3 );
		// Only the bytes from the offset for the given length are used: offset 1 and length 3 of
		// "ABCDEF" give "BCD".
		assertEquals( "BCD", new TCP_Packet( dp ).getDataAsString() );
	}

}
