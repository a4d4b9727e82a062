/*
 * Exercises the UDP wrapper on localhost. A receiver on a free port puts each packet into a
 * blocking queue through its receive callback, while a second UDP instance and a one-shot UdpPush
 * send to it. Assertions cover the payload, the sender's address and port, the start and stop
 * state, and that stopping an unstarted instance throws. A last case checks that a packet built
 * from a DatagramPacket keeps only its offset-and-length slice.
 */
package de.mn77.lib.udp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.base.error.Err_Runtime;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class UdpTest {

	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed at once so the
	 * number can be bound again.
	 */
	static int freePort() throws Exception {
		try( DatagramSocket s = new DatagramSocket( 0 ) ) {
			return s.getLocalPort();
		}
	}

	@Test
	void roundTrip() throws Exception {
		final int port = UdpTest.freePort();
		final UDP receiver = new UDP( port );
		// Stop is only valid on a started instance; before start it throws Err_Runtime.
		assertThrows( Err_Runtime.class, receiver::stop );
		final LinkedBlockingQueue<UDP_Packet> packets = new LinkedBlockingQueue<>();
		receiver.onRecieve( packets::add );
		receiver.start();
		assertTrue( receiver.isActive() );

		final int senderPort = UdpTest.freePort();
		final UDP sender = new UDP( senderPort );
		sender.send( new UDP_Packet( "localhost", port, "Hello" ) );
		// poll waits up to five seconds and returns null on timeout, so a lost datagram fails on
		// the next line instead of hanging.
		final UDP_Packet p = packets.poll( 5, TimeUnit.SECONDS );
		assertEquals( "Hello", p.getString() );
		assertEquals( InetAddress.getByName( "127.0.0.1" ), p.getAddress() );
		// The receiver reports the sender's bound port, so send goes out through the sending
		// instance's own socket.
		assertEquals( senderPort, p.getPort() );

		final UdpPush push = new UdpPush( 0 );
		push.push( "localhost", port, "Pushed".getBytes() );
		push.close();
		assertEquals( "Pushed", packets.poll( 5, TimeUnit.SECONDS ).getString() );

		receiver.stop();
		assertFalse( receiver.isActive() );
		sender.start();
		sender.stop();
	}

	@Test
	void pushDemo() throws Exception {
		// The fixed port must be where UdpPush.main sends; the test expects its payload "ABC"
		// arriving from port 22222.
		final UDP receiver = new UDP( 33333 );
		final LinkedBlockingQueue<UDP_Packet> packets = new LinkedBlockingQueue<>();
		receiver.onRecieve( packets::add );
		receiver.start();
		UdpPush.main( new String[0] );
		final UDP_Packet p = packets.poll( 5, TimeUnit.SECONDS );
		receiver.stop();
		assertEquals( "ABC", p.getString() );
		assertEquals( 22222, p.getPort() );
	}

	@Test
	void packetKeepsLength() {
		// The packet covers bytes 1 to 3 of "ABCDEF", so the copy must hold 3 bytes, "BCD", not
		// the whole 6-byte buffer.
		final DatagramPacket dp = new DatagramPacket( "ABCDEF".getBytes(), 1, 3 );
		assertEquals( 3, new UDP_Packet( dp ).getData().length );
		assertEquals( "BCD", new UDP_Packet( dp ).getString() );
	}

}
