/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.printer;

/** Thrown when the printer's control language cannot be found out. */
public class ZebraPrinterLanguageUnknownException extends Exception {
	private static final long serialVersionUID = 1L;

	public ZebraPrinterLanguageUnknownException() {
		super("Unknown printer language");
	}
}
