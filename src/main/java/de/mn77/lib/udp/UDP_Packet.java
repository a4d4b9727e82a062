/*
 * Holds a datagram's peer address, port and payload, either copied from a received DatagramPacket
 * or built for sending, and turns it back into a DatagramPacket through getDatagram().
 */
package de.mn77.lib.udp;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UDP_Packet {

	private byte[] data    = null;
	private InetAddress address = null;
	private int port    = 0;


	public UDP_Packet() {}

	public UDP_Packet(final DatagramPacket packet) {
		this.address = packet.getAddress();
		this.port = packet.getPort();
		this.data = new byte[packet.getLength()];
		// Only the filled slice from the offset is copied, so the large receive buffer is not
		// kept.
		System.arraycopy(packet.getData(), packet.getOffset(), this.data, 0, packet.getLength());
	}

	public UDP_Packet(final InetAddress address, final int port, final byte[] data) {
		this.address = address;
		this.port = port;
		// The array is stored as given, not copied, so later changes to it show up in the packet.
		this.data = data;
	}

	public UDP_Packet(final InetAddress address, final int port, final String data) {
		this.address = address;
		this.port = port;
		this.setData(data);
	}

	public UDP_Packet(final String target, final int port, final byte[] bytes) throws UnknownHostException {
		this.address = InetAddress.getByName(target);
		this.port = port;
		this.data = bytes;
	}

	public UDP_Packet(final String target, final int port, final String bytes) throws UnknownHostException {
		this.address = InetAddress.getByName(target);
		this.port = port;
		this.setData(bytes);
	}

	public InetAddress getAddress() { return this.address; }

	public byte[] getData() { return this.data; }

	/**
	 * Builds a new packet over the whole data array on each call; data must be set first, because
	 * the no-argument constructor leaves it null.
	 */
	public DatagramPacket getDatagram() {
		return new DatagramPacket(this.data, 0, this.data.length, this.address, this.port);
	}

	public int getPort() { return this.port; }

	/**
	 * Uses the platform default charset, as does setData(String), so text round-trips only between
	 * machines with matching defaults.
	 */
	public String getString() { return new String(this.data); }

	public void setAddress(final InetAddress address) { this.address = address; }

	public void setData(final byte[] data) { this.data = data; }

	public void setData(final byte[] data, final int offset, final int size) {
		final byte[] ba = new byte[size];
		System.arraycopy(data, offset, ba, 0, size);
		this.data = ba;
	}

	public void setData(final String text) { this.data = text.getBytes(); }

	public void setPort(final int port) { this.port = port; }

	@Override
	public String toString() { return this.getAddress() + ":" + this.getPort() + " \"" + this.getString() + "\""; }

}
