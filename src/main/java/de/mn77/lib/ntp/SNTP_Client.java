package de.mn77.lib.ntp;

import de.mn77.base.data.datetime.I_Date;
import de.mn77.base.data.datetime.I_DateTime;
import de.mn77.base.data.datetime.I_Time;
import de.mn77.base.data.datetime.MDate;
import de.mn77.base.data.datetime.MDateTime;
import de.mn77.base.data.datetime.MTime;
import de.mn77.base.data.util.U_Math;
import de.mn77.base.error.Err_Network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple SNTP client, querying a single server.
 */
public class SNTP_Client implements I_NTP_Client_Base {

	private final String     server;
	private long             diff        = 0;
	private long             transitTime = -1;
	private NTP_Message message     = null;


	/**
	 * Generates an SNTP client that queries "pool.ntp.org".
	 */
	public SNTP_Client() { this( "pool.ntp.org" ); }

	/**
	 * @param serverName is a valid DNS name
	 */
	public SNTP_Client( final String serverName ) { this.server = serverName; }


	/**
	 * @return current Date from NTP-Server
	 */
	@Override
	public I_Date getDate() { return new MDate( System.currentTimeMillis() + this.diff ); }

	/**
	 * @return current DateTime from NTP-Server
	 */
	@Override
	public I_DateTime getDateTime() { return new MDateTime( System.currentTimeMillis() + this.diff ); }

	/**
	 * @return offset between server-time and local-time (given in mSek)
	 */
	@Override
	public long getDifferenceMSek() { return this.diff; }

	public NTP_Message getMessage() { return this.message; }

	/**
	 * @return current Time from NTP-Server
	 */
	@Override
	public I_Time getTime() { return new MTime( System.currentTimeMillis() + this.diff ); }

	/**
	 * Defines the time taken for the Server-Client round trip.
	 *
	 * @return milliseconds
	 */
	public long getTransitTimeMSec() { return this.transitTime; }

	@Override
	public String toString() {
		return "SNTP-Client (Server: '" + this.server + "')";
	}

	/**
	 * Queries the server and stores time difference, transit time and the received message.
	 */
	@Override
	public void update() throws Err_Network {
		try( final DatagramSocket sock = new DatagramSocket() ) {
			final InetAddress addr = InetAddress.getByName( this.server );

			// Create request
			byte[] buffer = new NTP_Message().dataBytes();
			DatagramPacket packet = new DatagramPacket( buffer, buffer.length, addr, 123 );

			// Stamps the send time right before sending, replacing the time taken when the message
			// was built. The server returns it as clientSendTime.
			NTP_Message.timeDoubleToByte( packet.getData(), 40, NTP_Message.utcToTimestamp( System.currentTimeMillis() ) );

			// Send packet
			sock.setSoTimeout( 3000 );
			// If no answer arrives within 3 seconds, receive throws an IOException, which is
			// reported as Err_Network.
			sock.send( packet );

			// Receive packet
			packet = new DatagramPacket( buffer, buffer.length );
			// The response is written into the same 48-byte buffer, overwriting the request.
			sock.receive( packet );
			// Taken right after receiving, so parsing time does not count toward transit time.
			final double receiveTime = NTP_Message.utcToTimestamp( System.currentTimeMillis() );

			// Parsing
			final NTP_Message msg = new NTP_Message( packet.getData() );

			// Offset is ((T2-T1)+(T3-T4))/2 and transit is (T4-T1)-(T3-T2). Example: T1 100, T2
			// 110.5, T3 110.6 and T4 101.1 give an offset of 10.0 s and a transit of 1.0 s.
			final double localDiff = (msg.serverRecieveTime - msg.clientSendTime + (msg.serverSendTime - receiveTime)) / 2D;
			final double transit = (receiveTime - msg.clientSendTime) - (msg.serverSendTime - msg.serverRecieveTime);

			// Rounded to whole milliseconds; a positive value means the server is ahead of the
			// local clock.
			this.diff = Long.parseLong( U_Math.roundToString( localDiff * 1000D, 0 ) );
			this.transitTime = Long.parseLong( U_Math.roundToString( transit * 1000D, 0 ) );
			this.message = msg;
		}
		catch( final IOException e ) {
			throw new Err_Network( e, this.server );
		}
	}
}
