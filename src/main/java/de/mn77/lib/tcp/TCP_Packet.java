/*
 * Holds an address, a port and a byte payload, and converts to and from a java.net DatagramPacket.
 * Constructors and setters can fill the fields in any order. Data must be set before
 * getDataAsString, getDatagram or toString, since the no-argument constructor leaves it null.
 */
package de.mn77.lib.tcp;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

@Deprecated
public class TCP_Packet{

	private byte[]		data	= null;
	private InetAddress	address	= null;
	private int			port	= 0;


	public TCP_Packet() {}

	/**
	 * Copies only the received part, from the packet's offset for its length, because the packet's
	 * buffer can be larger.
	 */
	public TCP_Packet( final DatagramPacket packet ) {
		this.address = packet.getAddress();
		this.port = packet.getPort();
		this.data = new byte[packet.getLength()];
		System.arraycopy( packet.getData(), packet.getOffset(), this.data, 0, packet.getLength() );
	}

	/**
	 * The array is stored as given, not copied, so later changes to it show in the packet.
	 */
	public TCP_Packet( final InetAddress address, final int port, final byte[] bytes ) {
		this.address = address;
		this.port = port;
		this.data = bytes;
	}

	public TCP_Packet( final InetAddress address, final int port, final String bytes ) {
		this.address = address;
		this.port = port;
		this.setData( bytes );
	}

	/**
	 * Resolves the name at once through InetAddress.getByName, which throws UnknownHostException
	 * if the lookup fails.
	 */
	public TCP_Packet( final String target, final int port, final byte[] bytes ) throws UnknownHostException {
		this.address = InetAddress.getByName( target );
		this.port = port;
		this.data = bytes;
	}

	public TCP_Packet( final String target, final int port, final String bytes ) throws UnknownHostException {
		this.address = InetAddress.getByName( target );
		this.port = port;
		this.setData( bytes );
	}

	public InetAddress getAddress() {
		return this.address;
	}

	public byte[] getData() {
		return this.data;
	}

	/**
	 * Decodes with the platform default charset, the same one setData(String) uses for encoding.
	 */
	public String getDataAsString() {
		return new String( this.data );
	}

	public DatagramPacket getDatagram() {
		return new DatagramPacket( this.data, 0, this.data.length, this.address, this.port );
	}

	public int getPort() {
		return this.port;
	}

	public void setAddress( final InetAddress adresse ) {
		this.address = adresse;
	}

	public void setData( final byte[] bytes ) {
		this.data = bytes;
	}

	/**
	 * Copies a slice: offset 2 and size 3 take bytes 2, 3 and 4.
	 */
	public void setData( final byte[] bytes, final int offset, final int size ) {
		final byte[] ba = new byte[size];
		System.arraycopy( bytes, offset, ba, 0, size );
		this.data = ba;
	}

	public void setData( final String message ) {
		this.data = message.getBytes();
	}

	public void setPort( final int port ) {
		this.port = port;
	}

	@Override
	public String toString() {
		return this.getAddress() + ":" + this.getPort() + " \"" + this.getDataAsString() + "\"";
	}

}
