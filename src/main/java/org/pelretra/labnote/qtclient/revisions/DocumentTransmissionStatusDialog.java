/*
 * Displays per-document transmission results in a two-column table of document ID and readable
 * status text, closed with an OK button. The static run builds the dialog from the given statuses,
 * the constructor fills the table once, and exec blocks until the user closes it.
 */
package org.pelretra.labnote.qtclient.revisions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Shows the content of DocumentTransmissionStatus
 */
public class DocumentTransmissionStatusDialog extends QDialog {
	private final String strOK = tr("OK");
	private final QTableWidget tableDocStatus;
	private final QPushButton bOK = new QPushButton(strOK, this);

	private List<DocumentTransmissionStatus> listStatus = new LinkedList<DocumentTransmissionStatus>();

	private DocumentTransmissionStatusDialog(Client client, Collection<DocumentTransmissionStatus> status) {
		// Status entries are copied into the dialog's own list, so later adds or removals on the
		// caller's collection do not change the table.
		listStatus.addAll(status);

		LinkedList<String> header = new LinkedList<String>();
		header.add(tr("Document"));
		header.add(tr("Status"));

		tableDocStatus = new QTableWidget();
		tableDocStatus.setColumnCount(header.size());
		tableDocStatus.setShowGrid(true);
		tableDocStatus.setHorizontalHeaderLabels(header);
		tableDocStatus.verticalHeader().hide();
		tableDocStatus.horizontalHeader().setStretchLastSection(true);
		tableDocStatus.setAlternatingRowColors(true);
		tableDocStatus.setSortingEnabled(true);
		tableDocStatus.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		tableDocStatus.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(bOK);
		bOK.clicked.connect(this, "actionOK()");

		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(tableDocStatus);
		totalLayout.addLayout(layoutButtons);
		setLayout(totalLayout);

		updateTableOfPermissions();
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Transmission status"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(600);

		setModal(true);
	}

	/**
	 * Maps each status value to fixed display text; any value other than these four throws, so a
	 * new Message constant needs a branch here before it can be shown.
	 */
	private String getMessageString(DocumentTransmissionStatus.Message message) {
		if (message == DocumentTransmissionStatus.Message.OK) {
			return "Ok";
		} else if (message == DocumentTransmissionStatus.Message.LOCALCONFLICT) {
			return "Local conflict";
		} else if (message == DocumentTransmissionStatus.Message.REMOTECONFLICT) {
			return "Remote conflict: first download and merge";
		} else if (message == DocumentTransmissionStatus.Message.UPLOADNOPERMISSION) {
			return "No permission to upload";
		} else {
			throw new RuntimeException("internal error");
		}
	}

	private void updateTableOfPermissions() {
		// Sorting is switched off while rows are filled, because with sorting on the table can
		// move a row between insertRow and setItem, so item(row, ...) could address the wrong row;
		// it is turned back on afterwards.
		tableDocStatus.setSortingEnabled(false);
		// Removes every existing row so the table is rebuilt from listStatus alone.
		while (tableDocStatus.rowCount() > 0) {
			tableDocStatus.removeRow(0);
		}
		for (DocumentTransmissionStatus status : listStatus) {
			int row = tableDocStatus.rowCount();
			tableDocStatus.insertRow(row);
			tableDocStatus.setItem(row, 0, new QTableWidgetItem(status.did.toString()));
			// Only selectable and enabled, so the cell cannot be edited.
			tableDocStatus.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
			// Stores the document ID string under data role 32 as well as the display text.
			tableDocStatus.item(row, 0).setData(32, status.did.toString());
			tableDocStatus.setItem(row, 1, new QTableWidgetItem(getMessageString(status.message)));
			tableDocStatus.item(row, 1).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
		}
		tableDocStatus.setSortingEnabled(true);
		tableDocStatus.resizeColumnsToContents();
	}

	public void actionOK() {
		close();
	}

	/**
	 * Blocks until the dialog is closed, since exec runs a modal event loop.
	 */
	public static void run(Client client, List<DocumentTransmissionStatus> status) {
		DocumentTransmissionStatusDialog w = new DocumentTransmissionStatusDialog(client, status);
		w.exec();
	}

}
