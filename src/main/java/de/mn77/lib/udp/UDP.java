/*
 * Runs a UDP endpoint on one locally bound DatagramSocket. start() creates a daemon whose cycle
 * waits up to one second for a datagram, copies it into a UDP_Packet and raises the RECIEVE event
 * for handlers added with onRecieve, while read errors raise ERROR for onError handlers. send()
 * writes through the same socket. stop() ends the daemon and closes the final socket, so a later
 * start() has no open socket to read from.
 */
package de.mn77.lib.udp;

import de.mn77.base.error.Err;
import de.mn77.base.error.Err_Runtime;
import de.mn77.base.event.A_EnumEventHandler;
import de.mn77.base.sys.MOut;
import de.mn77.base.thread.A_AutoDaemon;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.function.Consumer;

/**
 * UDP-Kommunikation
 */
public class UDP extends A_EnumEventHandler {

	private enum EVENTS {
		ERROR, RECIEVE;
	}

	private A_AutoDaemon daemon = null;
	private final DatagramSocket socket;


	public UDP(final int port) throws SocketException {
		this.socket = new DatagramSocket(port);
	}

	public boolean isActive() {
		if (this.daemon == null || this.daemon.isFinished()) return false;
		if (this.socket == null || !this.socket.isBound() || this.socket.isClosed()) return false;
		return true;
	}

	public void onError(final Consumer<IOException> z) {
		this.eventAdd(EVENTS.ERROR, z);
	}

	public void onRecieve(final Consumer<UDP_Packet> z) {
		this.eventAdd(EVENTS.RECIEVE, z);
	}

	public void send(final UDP_Packet paket) throws IOException {
		this.socket.send(paket.getDatagram());
	}

	public void start() {

		this.daemon = new A_AutoDaemon() {

			@Override
			protected void cycle() {
				// 65535 is the largest length a UDP header can carry, so no received datagram is
				// cut short.
				final DatagramPacket paket = new DatagramPacket(new byte[65535], 65535);
				try {
					UDP.this.socket.setSoTimeout(1000);
					UDP.this.socket.receive(paket);
				} catch (final SocketTimeoutException e) {
					// A timeout is not an error: the cycle just ends without an event.
					return;
				} catch (final IOException e) {
					MOut.origin(e.getMessage());
					UDP.this.eventStart(EVENTS.ERROR, e);
					Err.show(e);
					return;
				}
				UDP.this.eventStart(EVENTS.RECIEVE, new UDP_Packet(paket));
			}
		};
	}

	public void stop() {
		if (this.daemon == null) throw new Err_Runtime("Service not startet");
		this.daemon.finish();
		try {
			this.socket.setSoTimeout(1);
			this.socket.disconnect();
			this.socket.close();
		} catch (final SocketException e) {
			Err.show(e);
		}
		this.daemon = null;
	}

}
