/*
 * Lets the user choose a label printer connection, either network host and port (type index 0) or
 * a USB printer found by the printer SDK (index 1). USB printers are discovered once, in the
 * constructor, and kept in usbprinters in the same order as the entries of comboUsbPrinter. OK
 * builds the connection through getConnection; if that fails it shows the error and the dialog
 * stays open. runDialog returns the built connection, or null if the dialog was closed any other
 * way.
 */
package org.pelretra.labnote.qtclient.lims.barcode;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.DriverPrinterConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterDriver;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;

import java.util.ArrayList;

import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class ZebraChooseLabelPrinterDialog extends QDialog {

	public QComboBox comboType;
	public QComboBox comboUsbPrinter;
	/**
	 * Index i here is the printer shown at combo index i; getConnection depends on this pairing.
	 */
	public ArrayList<DiscoveredPrinterDriver> usbprinters;
	public QLineEdit ipAddressTextField;
	public QLineEdit portNumTextField;
	private QPushButton bOk=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private Connection ret;

	public ZebraChooseLabelPrinterDialog() {
		comboType=new QComboBox();
		comboUsbPrinter=new QComboBox();
		usbprinters=new ArrayList<DiscoveredPrinterDriver>();
		ipAddressTextField=new QLineEdit();
		portNumTextField=new QLineEdit();

		
		comboType.addItem(tr("Network"));
		comboType.addItem(tr("USB"));
		getUsbPrintersAndAddToComboList();

		
		QVBoxLayout lay=new QVBoxLayout();
		lay.addWidget(comboType);
		lay.addLayout(QTutil.withLabel(tr("IP:"), ipAddressTextField));
		lay.addLayout(QTutil.withLabel(tr("Port:"), portNumTextField));
		lay.addLayout(QTutil.withLabel(tr("USB:"), comboUsbPrinter));
		lay.addWidget(bOk);
		lay.addWidget(bCancel);
		setLayout(lay);
		
		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "close()");


		}

	public Connection getConnection() throws ConnectionException {
		if (comboType.currentIndex() == 0) {
			try {
				// A non-numeric or empty port such as "abc" raises NumberFormatException, which is
				// rethrown as ConnectionException so actionOK can show it.
				int port = Integer.parseInt(this.portNumTextField.text());
				Connection connection = new TcpConnection(
						this.ipAddressTextField.text(), port);
				return connection;
			} catch (NumberFormatException e) {
				throw new ConnectionException(e.getMessage());
			}
		} else {// usb
			// An empty list covers both finding no printers and a failed discovery; in either case
			// no combo index is looked up.
			if (!this.usbprinters.isEmpty()) {
				DiscoveredPrinterDriver printer = this.usbprinters
						.get(comboUsbPrinter.currentIndex());
				// Return a connection to the user specified printer
				return new DriverPrinterConnection(printer.printerName);
			} else {
				throw new ConnectionException("No USB printer selected");
			}
		}
	}
	
	
	/**
	 * If discovery throws, the combo shows a single placeholder entry while usbprinters stays
	 * empty, so choosing USB then reports that no printer is selected.
	 */
	private void getUsbPrintersAndAddToComboList() {
		try {// add USB options
			DiscoveredPrinterDriver[] discoPrinters = UsbDiscoverer
					.getZebraDriverPrinters();

			for (DiscoveredPrinterDriver printer : discoPrinters) {
				this.comboUsbPrinter.addItem(printer.toString());
				this.usbprinters.add(printer);
			}
		} catch (ConnectionException e) {
			this.usbprinters.clear();
			while (this.usbprinters.size() > 0) {
				this.comboUsbPrinter.removeItem(0);
			}
			this.comboUsbPrinter.addItem("OS not supported");
			return;
		}
	}

	public void actionOK()
		{
		try {
			// ret is set only when a connection was built, so a failed attempt leaves it null.
			ret=getConnection();
			close();
		} catch (ConnectionException e) {
			QTutil.printError(this, e.getMessage());
		}
		}
	
	
	/**
	 * Runs modally; ret stays null unless OK succeeded.
	 */
	public static Connection runDialog()
		{
	ZebraChooseLabelPrinterDialog p = new ZebraChooseLabelPrinterDialog();
	p.setModal(true);
	p.exec();
	return p.ret;
		}
}
