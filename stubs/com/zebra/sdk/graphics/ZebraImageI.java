/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.graphics;

/** An image ready for a printer. */
public interface ZebraImageI {

	int getWidth();

	int getHeight();
}
