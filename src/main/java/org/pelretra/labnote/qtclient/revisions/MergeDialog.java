/*
 * Runs a three-way merge of two revisions of a document against their common ancestor and, when
 * the report is not clean, shows its log in a one-column table for review. The static run stores a
 * clean merge locally with no dialog; otherwise the dialog keeps the revision IDs so Swap can
 * exchange A and B, redo the merge with a fresh report and refill the table. OK stores the current
 * merged document, Cancel closes without storing.
 */
package org.pelretra.labnote.qtclient.revisions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Shows the report of a three-way merge and lets the user store the merged document
 */
public class MergeDialog extends QDialog {
	private Client client;
	private final String strOK = tr("OK");
	private final String strCancel = tr("Cancel");
	private final String strSwap = tr("Swap document order");

	private final QTableWidget tableMergeStatus;
	private final QPushButton bOK = new QPushButton(strOK, this);
	private final QPushButton bCancel = new QPushButton(strCancel, this);
	private final QPushButton bSwap = new QPushButton(strSwap, this);

	private MergeReport report;
	private LabstoryDocument mergedDoc;
	private DocumentID documentID;
	/**
	 * Revision IDs of side A, side B and their common ancestor; ra is the side listed as given
	 * precedence, and actionSwap exchanges ra and rb.
	 */
	private BlobID ra, rb, rroot;

	public MergeDialog(Client client, MergeReport report, LabstoryDocument mergedDoc, DocumentID documentID, BlobID ra, BlobID rb, BlobID rroot) {
		this.client = client;
		this.report = report;
		this.mergedDoc = mergedDoc;
		this.documentID = documentID;
		this.ra = ra;
		this.rb = rb;
		this.rroot = rroot;

		LinkedList<String> header = new LinkedList<String>();
		header.add(tr("Message"));

		tableMergeStatus = new QTableWidget();
		tableMergeStatus.setColumnCount(header.size());
		tableMergeStatus.setShowGrid(true);
		tableMergeStatus.setHorizontalHeaderLabels(header);
		tableMergeStatus.verticalHeader().hide();
		tableMergeStatus.horizontalHeader().setStretchLastSection(true);
		tableMergeStatus.setAlternatingRowColors(true);
		tableMergeStatus.setSortingEnabled(true);
		tableMergeStatus.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		tableMergeStatus.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(bSwap);
		layoutButtons.addWidget(bOK);
		layoutButtons.addWidget(bCancel);
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		bSwap.clicked.connect(this, "actionSwap()");

		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(tableMergeStatus);
		totalLayout.addLayout(layoutButtons);
		setLayout(totalLayout);

		updateStatus();
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Merge"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(600);

		setModal(true);
	}

	private void redoMerge() {
		// A new report is created for each rerun so its log and mergeOK reflect only the swapped
		// order.
		report = new MergeReport();
		try {
			mergedDoc = merge(client, report, documentID, ra, rb, rroot);
		} catch (Exception e) {
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Error merging: ") + e.getMessage());
			e.printStackTrace();
			close();
		}
	}

	/**
	 * Rebuilds the table: three fixed rows naming A, B and the ancestor, then one row per report
	 * log line, with sorting off during the fill so each row lands where it was inserted.
	 */
	private void updateStatus() {
		tableMergeStatus.setSortingEnabled(false);
		while (tableMergeStatus.rowCount() > 0) {
			tableMergeStatus.removeRow(0);
		}
		int row = tableMergeStatus.rowCount();
		tableMergeStatus.insertRow(row);
		tableMergeStatus.setItem(row, 0, new QTableWidgetItem("Document A: " + ra + "(given precedence)"));
		tableMergeStatus.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
		row = tableMergeStatus.rowCount();
		tableMergeStatus.insertRow(row);
		tableMergeStatus.setItem(row, 0, new QTableWidgetItem("Document B: " + rb));
		tableMergeStatus.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
		row = tableMergeStatus.rowCount();
		tableMergeStatus.insertRow(row);
		tableMergeStatus.setItem(row, 0, new QTableWidgetItem("Common ancestor: " + rroot));
		tableMergeStatus.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);

		for (String s : report.getLog()) {
			row = tableMergeStatus.rowCount();
			tableMergeStatus.insertRow(row);
			tableMergeStatus.setItem(row, 0, new QTableWidgetItem(s));
			tableMergeStatus.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
		}
		tableMergeStatus.setSortingEnabled(true);
		tableMergeStatus.resizeColumnsToContents();
	}

	/**
	 * Stores whatever the last merge produced, whether or not its report is clean; a store failure
	 * is shown but the dialog still closes.
	 */
	public void actionOK() {
		try {
			client.storeDocumentLocally(mergedDoc);
		} catch (IOException e) {
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Error storing: ") + e.getMessage());
			e.printStackTrace();
		}
		close();
	}

	public void actionCancel() {
		close();
	}

	/**
	 * Swapping changes which revision takes precedence; the merge is rerun before updateStatus so
	 * the table shows the new report.
	 */
	public void actionSwap() {
		BlobID temp = ra;
		ra = rb;
		rb = temp;
		redoMerge();
		updateStatus();
	}

	/**
	 * Loads the three revisions from client storage and returns the three-way merged document,
	 * passing the given report to the merge; any load or merge failure propagates as an exception.
	 */
	public static LabstoryDocument merge(Client client, MergeReport report, DocumentID id, BlobID ra, BlobID rb, BlobID rroot) throws Exception {
		LabstoryDocument da = client.storage.getDocument(id, ra);
		LabstoryDocument db = client.storage.getDocument(id, rb);
		LabstoryDocument droot = client.storage.getDocument(id, rroot);

		LabstoryDocument mergedDoc = DocumentMerging3way.merge(report, da, db, droot);
		return mergedDoc;
	}

	public static void run(Client client, DocumentID id, BlobID ra, BlobID rb, BlobID rroot) throws Exception {
		MergeReport report = new MergeReport();
		LabstoryDocument mergedDoc = merge(client, report, id, ra, rb, rroot);

		// A clean merge is stored at once; otherwise the user must confirm via OK, and a store
		// error in the clean branch propagates to the caller.
		if (report.mergeOK()) {
			client.storeDocumentLocally(mergedDoc);
		} else {
			MergeDialog w = new MergeDialog(client, report, mergedDoc, id, ra, rb, rroot);
			w.exec();
		}
		// Runs after either branch, so the printed log is this first merge's report even if the
		// user swapped in the dialog.
		System.out.println("Merge info: " + report.getLog());
	}

}
