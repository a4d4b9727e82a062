/*
 * Sends single datagrams from a socket bound to a fixed local port; each push overload resolves
 * its target to an InetAddress and sends the whole byte array as one packet. main sends the bytes
 * of "ABC" from port 22222 to localhost port 33333.
 */
package de.mn77.lib.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpPush {

	public static void main(final String[] args) {
		try {
			final UdpPush up = new UdpPush(22222);
			up.push("localhost", 33333, "ABC".getBytes());
			up.close();
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}


	private final DatagramSocket socket;


	public UdpPush(final int port) throws SocketException {
		this.socket = new DatagramSocket(port);
	}

	public void close() throws SocketException {
		this.socket.setSoTimeout(1);
		this.socket.disconnect();
		this.socket.close();
	}

	/**
	 * The raw address must be 4 bytes for IPv4 or 16 for IPv6, otherwise getByAddress throws.
	 */
	public void push(final byte[] ip, final int port, final byte[] data) throws IOException {
		this.push(InetAddress.getByAddress(ip), port, data);
	}

	public void push(final InetAddress address, final int port, final byte[] data) throws IOException {
		final DatagramPacket packet = new DatagramPacket(data, 0, data.length, address, port);
		this.socket.send(packet);
	}

	public void push(final String address, final int port, final byte[] data) throws IOException {
		this.push(InetAddress.getByName(address), port, data);
	}

}
