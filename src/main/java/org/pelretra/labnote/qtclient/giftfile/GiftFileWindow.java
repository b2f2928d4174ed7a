/*
 * Shows each object of a gift file as a table row with its type, its description and whether it
 * already exists locally, using a viewer picked by the object's class. updateTable rebuilds the
 * rows in list order and the table is not sorted, so a row number is also the object's index in
 * gf.objects. Import and open rely on this to look objects up. Adding an object or importing
 * rebuilds the table, while saving asks for a file and writes to it with the current author's
 * profile.
 */
package org.pelretra.labnote.qtclient.giftfile;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;
import org.pelretra.labnote.giftfile.GiftObjectDocument;
import org.pelretra.labnote.giftfile.GiftObjectFavourite;
import org.pelretra.labnote.giftfile.GiftObjectNotification;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.giftfile.viewer.GiftObjectViewer;
import org.pelretra.labnote.qtclient.giftfile.viewer.GiftObjectViewerAuthor;
import org.pelretra.labnote.qtclient.giftfile.viewer.GiftObjectViewerDocument;
import org.pelretra.labnote.qtclient.giftfile.viewer.GiftObjectViewerFavourite;
import org.pelretra.labnote.qtclient.giftfile.viewer.GiftObjectViewerNotification;
import org.pelretra.labnote.qtclient.giftfile.viewer.GiftObjectViewerUnknown;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Lists the objects of a gift file. A file read from disk can have its objects imported; objects
 * added for export are written to a new file, from the current author.
 */
public class GiftFileWindow extends QWidget {
	private final Client client;
	private final GiftFile gf;
	private final QTableWidget table = new QTableWidget();
	private final QPushButton bImport = new QPushButton(tr("Import selected"));
	private final QPushButton bOpen = new QPushButton(tr("Open"));
	private final QPushButton bSave = new QPushButton(new QIcon(QtLabstoryResource.save), tr("Save as gift file"));
	private final QPushButton bClose = new QPushButton(tr("Close"));

	/**
	 * An empty gift file, to be filled with addObject and saved
	 */
	public GiftFileWindow(Client client) {
		this(client, new GiftFile());
	}

	public GiftFileWindow(Client client, GiftFile gf) {
		this.client = client;
		this.gf = gf;

		table.setColumnCount(3);
		table.setHorizontalHeaderLabels(Arrays.asList(tr("Type"), tr("Description"), tr("Exists locally")));
		table.verticalHeader().hide();
		table.horizontalHeader().setStretchLastSection(true);
		table.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// Double-clicking acts like the Open button on the current selection.
		table.doubleClicked.connect(this, "actionOpen()");

		bImport.clicked.connect(this, "actionImport()");
		bOpen.clicked.connect(this, "actionOpen()");
		bSave.clicked.connect(this, "actionSave()");
		bClose.clicked.connect(this, "close()");

		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bImport);
		blayout.addWidget(bOpen);
		blayout.addWidget(bSave);
		blayout.addStretch();
		blayout.addWidget(bClose);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(table);
		layout.addLayout(blayout);
		setLayout(layout);

		updateTable();
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Gift file"));
		QtLabstoryResource.setWindowIcon(this);
		resize(500, 300);
	}

	/**
	 * The viewer is chosen by the object's runtime class; any unmatched class gets the unknown
	 * viewer, and so does a null object, since instanceof is false for null.
	 */
	private static GiftObjectViewer getViewer(GiftObject ob) {
		if (ob instanceof GiftObjectAuthor)
			return new GiftObjectViewerAuthor();
		else if (ob instanceof GiftObjectDocument)
			return new GiftObjectViewerDocument();
		else if (ob instanceof GiftObjectFavourite)
			return new GiftObjectViewerFavourite();
		else if (ob instanceof GiftObjectNotification)
			return new GiftObjectViewerNotification();
		else
			return new GiftObjectViewerUnknown();
	}

	public void addObject(GiftObject ob) {
		gf.addObject(ob);
		updateTable();
	}

	/**
	 * One row per object, in the order of the file
	 */
	private void updateTable() {
		// Removing row 0 until none remain clears the rows but keeps the header labels.
		while (table.rowCount() > 0)
			table.removeRow(0);
		for (GiftObject ob : gf.objects) {
			GiftObjectViewer v = getViewer(ob);
			String exists;
			try {
				// A failed local lookup shows "?" for that object instead of stopping the refresh.
				exists = ob.giftExistsLocally(client) ? tr("Yes") : tr("No");
			} catch (IOException e) {
				exists = "?";
			}
			int row = table.rowCount();
			table.insertRow(row);
			table.setItem(row, 0, new QTableWidgetItem(v.getType(ob)));
			table.setItem(row, 1, new QTableWidgetItem(v.getDesc(ob)));
			table.setItem(row, 2, new QTableWidgetItem(exists));
			// With only the selectable and enabled flags set, the cells cannot be edited.
			for (int i = 0; i < 3; i++)
				table.item(row, i).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
		}
		table.resizeColumnsToContents();
	}

	private Set<Integer> getSelectedRows() {
		// The TreeSet merges the cells of one row into a single index and gives the rows in
		// ascending order; for example, cells in rows 2, 2 and 0 give 0 and then 2.
		Set<Integer> rows = new TreeSet<Integer>();
		for (QTableWidgetItem i : table.selectedItems())
			rows.add(i.row());
		return rows;
	}

	/**
	 * Copy the selected objects into the local storage
	 */
	public void actionImport() {
		Set<Integer> rows = getSelectedRows();
		if (rows.isEmpty()) {
			QTutil.printError(this, tr("Select the objects to import"));
			return;
		}
		try {
			// Objects are copied in row order, and an IOException stops at that object, leaving
			// earlier ones imported.
			for (int row : rows)
				gf.objects.get(row).copyGift(client);
		} catch (IOException e) {
			QTutil.printError(this, tr("Error importing"), e);
		}
		// The signals and the refresh run even after an error, so objects imported before it show
		// up in the lists and in the Exists column.
		client.signalDocumentListChanged();
		client.signalProfilesChanged();
		updateTable();
	}

	public void actionOpen() {
		// With nothing selected, nothing is opened.
		for (int row : getSelectedRows()) {
			GiftObject ob = gf.objects.get(row);
			getViewer(ob).open(client, ob);
		}
	}

	/**
	 * Write the objects to a file, unencrypted and from the current author
	 */
	public void actionSave() {
		if (!QTutil.checkAuthorSelected(client, this))
			return;
		File f = QTutil.saveFileDialog(this, tr("Save gift file"), "", GiftFile.extension,
				QTutil.buildFileDialogSupportedFormatsFilter(tr("Gift files"), Arrays.asList(GiftFile.extension)));
		// A null file means the dialog was cancelled, and nothing is written.
		if (f != null) {
			try {
				gf.writeFile(f, client.getCurrentUserProfile(), null, false);
			} catch (IOException e) {
				QTutil.printError(this, tr("Error writing gift file"), e);
			}
		}
	}
}
