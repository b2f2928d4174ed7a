/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.comm;

/** A connection to a printer. */
public interface Connection {

	void open() throws ConnectionException;

	void close() throws ConnectionException;

	boolean isConnected();
}
