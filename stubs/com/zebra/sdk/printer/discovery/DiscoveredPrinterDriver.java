/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.printer.discovery;

/** A printer found through the operating system's drivers. */
public class DiscoveredPrinterDriver {
	public final String printerName;

	public DiscoveredPrinterDriver(String printerName) {
		this.printerName = printerName;
	}

	public String toString() {
		return printerName;
	}
}
