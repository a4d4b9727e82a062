/*
 * Tests the NTP clients against a local server and the NTP_Message encoding without a network.
 * sntpClient asks one server and checks the clock difference, the reply fields and the printed
 * form. ntpClient asks a list of servers. unreachableServer checks the errors, and
 * messageRoundTrip sets every field, serialises the message and parses it back.
 */
package de.mn77.lib.ntp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.base.error.Err_Network;
import de.mn77.base.error.Err_Runtime;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * Queries chronyd on 127.0.0.1 port 123, started by test.sh with "local stratum 8".
 */
class NtpTest {

	@Test
	void sntpClient() throws Err_Network {
		final SNTP_Client client = new SNTP_Client( "localhost" );
		client.update();
		// Server and client share one clock, so the difference must stay below 50 ms.
		assertTrue( Math.abs( client.getDifferenceMSek() ) < 50, "" + client.getDifferenceMSek() );
		assertTrue( client.getTransitTimeMSec() >= 0 );
		final NTP_Message msg = client.getMessage();
		assertEquals( 3, msg.version );
		// In NTP, mode 4 is the server's reply. ranking is the server's stratum.
		assertEquals( 4, msg.mode );
		assertEquals( 8, msg.ranking );
		// getDateTime must print in ISO local date-time form, so that parse accepts it.
		final LocalDateTime time = LocalDateTime.parse( client.getDateTime().toString() );
		assertTrue( Math.abs( java.time.Duration.between( LocalDateTime.now(), time ).toSeconds() ) < 5 );
		final String text = msg.toString();
		for( final String field : new String[] { "Warning: 0", "Version: 3", "Mode: 4", "SenderRanking: 8", "Server send time: 20" } )
			assertTrue( text.contains( field ), text );
	}

	@Test
	void ntpClient() throws Err_Network {
		final NTP_Client client = new NTP_Client( new String[] { "localhost", "127.0.0.1", "localhost" } );
		client.update();
		assertTrue( Math.abs( client.getDifferenceMSek() ) < 50 );
		assertEquals( java.time.LocalDate.now().toString(), client.getDate().toString() );
		// A list of two servers is refused with Err_Runtime, while three are accepted.
		assertThrows( Err_Runtime.class, () -> new NTP_Client( new String[] { "localhost", "localhost" } ) );
	}

	@Test
	void unreachableServer() {
		assertThrows( Err_Network.class, () -> new SNTP_Client( "no-such-host.invalid" ).update() );
		assertThrows( Err_Network.class, () -> new SNTP_Client( "127.0.0.2" ).update() );
	}

	@Test
	void messageRoundTrip() {
		// utcToTimestamp and timestampToUtc must be inverses, here for 1500.
		assertEquals( 1500, NTP_Message.timestampToUtc( NTP_Message.utcToTimestamp( 1500 ) ) );
		final NTP_Message msg = new NTP_Message();
		msg.warnings = 1;
		msg.version = 4;
		msg.mode = 4;
		msg.ranking = 200;
		msg.rootServerDelay = 0.5;
		msg.rootServerVariance = 1.25;
		msg.senderIdent = new byte[] { 127, 0, 0, 1 };
		msg.lastSenderCorrectedTime = NTP_Message.utcToTimestamp( 1000 );
		msg.clientSendTime = NTP_Message.utcToTimestamp( 2000 );
		msg.serverRecieveTime = NTP_Message.utcToTimestamp( 3000 );
		// dataBytes gives the packet bytes, and this constructor parses them back.
		final NTP_Message back = new NTP_Message( msg.dataBytes() );
		assertEquals( 1, back.warnings );
		assertEquals( 4, back.version );
		assertEquals( 4, back.mode );
		assertEquals( 200, back.ranking );
		assertEquals( 0.5, back.rootServerDelay );
		assertEquals( 1.25, back.rootServerVariance );
		assertArrayEquals( msg.senderIdent, back.senderIdent );
		// Timestamps are compared within 2^-24, so the lowest bits of the fraction may differ
		// after encoding. serverSendTime was never set and must round-trip too.
		final double lowByte = Math.pow( 2, -24 );
		assertEquals( msg.lastSenderCorrectedTime, back.lastSenderCorrectedTime, lowByte );
		assertEquals( msg.clientSendTime, back.clientSendTime, lowByte );
		assertEquals( msg.serverRecieveTime, back.serverRecieveTime, lowByte );
		assertEquals( msg.serverSendTime, back.serverSendTime, lowByte );
	}

}
