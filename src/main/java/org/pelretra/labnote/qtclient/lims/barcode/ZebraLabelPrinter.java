/*
 * Prints a test label. It asks the user for a printer connection, draws a fixed image (a red
 * circle outline on white) into a temporary PNG, loads that file as a printer image and sends it.
 * Any connection or printer-language error from the SDK is rethrown as IOException, and test
 * reports it to the user as a generic printing error.
 */
package org.pelretra.labnote.qtclient.lims.barcode;

import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.File;
import java.io.IOException;

import org.pelretra.labnote.qtclient.qtutil.QTutil;

	public class ZebraLabelPrinter {
	
	
	/**
	 * Does nothing if the chooser returns null, i.e. the user did not confirm a connection.
	 */
	public static void test(QWidget parent) {
		Connection con=null;
		con=ZebraChooseLabelPrinterDialog.runDialog();
		if (con!=null) {
			try {
				sendImageToPrint(makeLabel(), con);
			} catch (IOException e) {
				QTutil.printError(parent, "Error printing");
			}
		}
	}

	public static void sendImageToPrint(File imgfile, Connection printerConnection)
			throws IOException {
		// A missing path or a directory returns quietly without opening the connection or
		// printing.
		if (imgfile.exists() && imgfile.isFile()) {
			try {
				printerConnection.open();
			
				ZebraImageI image =ZebraImageFactory.getImage(imgfile.getAbsolutePath());

				ZebraPrinter printer = ZebraPrinterFactory.getInstance(printerConnection);
				
				printer.printImage(image, 0, 0, 550, 412, false);
			} catch (ConnectionException e) {
				throw new IOException(e);
			} catch (ZebraPrinterLanguageUnknownException e) {
				throw new IOException(e);
			} finally {
				try {
					if (printerConnection != null) {
						printerConnection.close();
					}
				} catch (ConnectionException e) {

				}
			}
		}
	}

	public static File makeLabel() throws IOException {
		// The file is removed when the JVM exits, not when printing ends.
		File f = File.createTempFile("label", ".png");
		f.deleteOnExit();

		QPixmap pm=genpic();
		
		pm.save(f.getAbsolutePath(), "PNG");


		return f;
	}

	public static QPixmap genpic() {
		// Fixed 500 by 300 image, filled opaque white and drawn with a 2-pixel red pen; the
		// ellipse has a 300 by 300 bounding box, so it is a circle.
		QPixmap pm=new QPixmap(500,300);

		pm.fill(new QColor(255, 255, 255, 255));

		QPainter p=new QPainter(pm);

		QPen pen=new QPen(QColor.fromRgb(255, 0, 0));
		pen.setWidth(2);
		p.setPen(pen);
		
		p.drawEllipse(1,1,300,300);
		
		// Ends painting so the pixmap is finished before makeLabel saves it.
		p.end();
		return pm;
	}

	
	
	}
