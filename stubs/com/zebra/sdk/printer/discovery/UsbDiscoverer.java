/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.ConnectionException;

/** Finds printers attached through USB: none here. */
public class UsbDiscoverer {

	public static DiscoveredPrinterDriver[] getZebraDriverPrinters() throws ConnectionException {
		return new DiscoveredPrinterDriver[0];
	}
}
