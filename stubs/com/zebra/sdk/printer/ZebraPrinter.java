/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;

/** A printer on a connection. */
public interface ZebraPrinter {

	void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat)
			throws ConnectionException;
}
