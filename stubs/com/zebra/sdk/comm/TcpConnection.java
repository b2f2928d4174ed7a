/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.comm;

/** A network connection to a printer; opening it always fails as no printer is reachable. */
public class TcpConnection implements Connection {
	private final String address;
	private final int port;

	public TcpConnection(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public void open() throws ConnectionException {
		throw new ConnectionException("Could not connect to printer at " + address + ":" + port);
	}

	public void close() throws ConnectionException {
	}

	public boolean isConnected() {
		return false;
	}
}
