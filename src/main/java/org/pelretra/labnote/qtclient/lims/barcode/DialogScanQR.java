package org.pelretra.labnote.qtclient.lims.barcode;

import org.pelretra.labnote.qtclient.smallutil.QBarcodeReader;

/**
 * Asks for the text of a QR code on a label. The reading, typed in by a hand scanner or decoded
 * from an image file, is done by QBarcodeReader.
 */
public class DialogScanQR
{
	/**
	 * Blocks until the dialog closes. Returns null when it was cancelled or left empty.
	 */
	public static String runDia()
	{
		return QBarcodeReader.runDialog();
	}
}
