/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/** Makes the printer for a connection; only an open connection has one, and none opens here. */
public class ZebraPrinterFactory {

	public static ZebraPrinter getInstance(Connection connection)
			throws ConnectionException, ZebraPrinterLanguageUnknownException {
		if (connection == null || !connection.isConnected())
			throw new ConnectionException("Connection is not open");
		throw new ZebraPrinterLanguageUnknownException();
	}
}
