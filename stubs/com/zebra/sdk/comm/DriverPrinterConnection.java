/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.comm;

/** A connection through the operating system's printer driver; opening it always fails. */
public class DriverPrinterConnection implements Connection {
	private final String printerName;

	public DriverPrinterConnection(String printerName) throws ConnectionException {
		this.printerName = printerName;
	}

	public void open() throws ConnectionException {
		throw new ConnectionException("Could not connect to printer " + printerName);
	}

	public void close() throws ConnectionException {
	}

	public boolean isConnected() {
		return false;
	}
}
