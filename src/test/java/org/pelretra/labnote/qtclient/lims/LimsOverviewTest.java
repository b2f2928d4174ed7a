package org.pelretra.labnote.qtclient.lims;


import static org.pelretra.labnote.qtclient.lims.LimsQt.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.*;
import org.pelretra.labnote.client.lims.types.*;
import org.pelretra.labnote.qtclient.MainWindow;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.document.ScreenDriver;
import org.pelretra.labnote.qtclient.lims.contentView.LimsContentWindow;
import org.pelretra.labnote.qtclient.lims.search.WidgetDatabaseSearch;
import org.pelretra.labnote.qtclient.lims.search.WidgetDatabaseSearchRegular;
import org.pelretra.labnote.server.ServerProcess;

import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

/**
 * Q12 from the main window's LIMS tab: the overview lists the tables and saved views, the content
 * window shows and searches a table, copies rows and makes a delete section; the cache buttons
 * call the manager. A strain table with records A 3, B 7 and C 1 is declared in code.
 */
public class LimsOverviewTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Client client;
	static LimsTableReference strain;
	static LimsTableRecord recB;
	static LabstoryDocument declDoc, insDoc;
	static LimsOverviewPane pane;
	static QTableWidget tables;

	@BeforeClass
	public static void declareAndInsert() throws Exception {
		client = start(tmp.newFolder("client"));
		declDoc = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
		DocumentObjectLimsTableDeclaration d = decl(declDoc, "strain", "name", LimsAttributeTypeText.getInstance(), "count",
				LimsAttributeTypeInteger.getInstance());
		strain = ref(declDoc, "strain");
		commit(client, declDoc);
		Thread.sleep(5);
		insDoc = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
		DocumentObjectLimsInsertRecords ins = new DocumentObjectLimsInsertRecords();
		ins.name = "records";
		for (String[] v : new String[][] { { "A", "3" }, { "B", "7" }, { "C", "1" } })
			ins.records.add(record(strain, d, "name", v[0], "count", v[1]));
		recB = ins.records.get(1);
		insDoc.addObject(ins);
		LimsTableIndexer.assignRecordIDs(insDoc);
		commit(client, insDoc);

		pane = get(new MainWindow(client), "paneLims");
		tables = ((LimsTableListWidget) get(pane, "listTables")).listTables;
		waitFor(() -> tables.rowCount() == 1);
		assertEquals(strain.toString(), tables.item(0, 0).text());
	}

	/** The rows a table view shows, sorted, cells separated by tabs */
	static String rows(QTableView table) {
		QAbstractItemModel m = table.model();
		TreeSet<String> rows = new TreeSet<String>();
		for (int r = 0; m != null && r < m.rowCount(); r++) {
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < m.columnCount(); c++)
				sb.append(c == 0 ? "" : "\t").append(m.data(r, c));
			rows.add(sb.toString());
		}
		return String.join("\n", rows);
	}

	static void search(final QTableView table, QWidget tab, String expect) throws Exception {
		((QPushButton) get(tab, "bSearch")).click();
		waitFor(() -> rows(table).equals(expect));
	}

	@Test
	public void overviewContentWindowSearchCopyAndDelete() throws Exception {
		tables.setCurrentCell(0, 0);
		((QPushButton) get(pane, "bViewTable")).click();
		LimsContentWindow w = window(LimsContentWindow.class);
		final QTableView table = get(get(w, "viewTable"), "listTables");
		waitFor(() -> rows(table).equals("A\t3\nB\t7\nC\t1"));
		// the list tab shows the same records as a read-only insert tree
		DocumentObjectLimsInsertRecords listed = get(get(get(w, "viewList"), "instree"), "dob");
		assertEquals(3, listed.records.size());

		// regular search: count >= 3
		WidgetDatabaseSearch search = get(w, "pSearch");
		WidgetDatabaseSearchRegular regular = get(search, "filterRegular");
		Object row = ((List<?>) get(regular, "rowFields")).get(0);
		QComboBox attr = get(row, "comboAttr");
		for (int i = 0; i < attr.count(); i++)
			if (attr.itemText(i).equals("count"))
				attr.setCurrentIndex(i);
		((QComboBox) get(row, "comboRelation")).setCurrentIndex(5);
		find((QWidget) get(row, "wValue"), QLineEdit.class, null).setText("3");
		search(table, regular, "A\t3\nB\t7");
		// boolean search
		search.setCurrentIndex(1);
		((QLineEdit) get(get(search, "filterBoolean"), "tfSearchBoolean")).setText("count < 5 AND NOT (name = \"A\")");
		search(table, get(search, "filterBoolean"), "C\t1");
		// QR tab: a record reference, the short one of a label, then the long one
		search.setCurrentIndex(2);
		((QLineEdit) get(get(search, "filterQR"), "tfSearch")).setText(new RecordRefQR(strain, recB.getRecordRef()).formatRecRef(false));
		search(table, get(search, "filterQR"), "B\t7");
		((QLineEdit) get(get(search, "filterQR"), "tfSearch")).setText(new RecordRefQR(strain, recB.getRecordRef()).formatRecRef(true));
		search(table, get(search, "filterQR"), "B\t7");

		// Ctrl+C copies the selected cells
		table.selectionModel().select(table.model().index(0, 0), QItemSelectionModel.SelectionFlag.Select);
		table.selectionModel().select(table.model().index(0, 1), QItemSelectionModel.SelectionFlag.Select);
		table.event(new QKeyEvent(QEvent.Type.KeyPress, 'C', new Qt.KeyboardModifiers(Qt.KeyboardModifier.ControlModifier)));
		assertEquals("B\t7", QApplication.clipboard().text());
		// erase records: a delete section on the clipboard, pasted into a document
		((QPushButton) get(w, "bEraseRecords")).click();
		LabstoryDocument doc = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
		new DocumentWindow(client, doc).actionPaste();
		assertEquals(Arrays.asList(recB.getRecordRef()), ((DocumentObjectLimsDeleteRecords) doc.getObjects().get(0)).getRecords());

		// a saved view is listed in the overview and opens again
		StandInAnswers.add("strains");
		((QPushButton) get(w, "bSaveView")).click();
		final QTableWidget views = ((LimsViewListWidget) get(pane, "listViews")).listViews;
		waitFor(() -> views.rowCount() == 1);
		assertEquals("strains", views.item(0, 0).text());
		views.setCurrentCell(0, 0);
		((QPushButton) get(pane, "bViewView")).click();
		LimsContentWindow w2 = window(LimsContentWindow.class);
		assertTrue(w2 != w);
		final QTableView table2 = get(get(w2, "viewTable"), "listTables");
		waitFor(() -> rows(table2).equals("A\t3\nB\t7\nC\t1"));
	}

	/** The copy time the only row shows, read on the GUI thread (a refill runs there); null if no one row */
	static String copyTime() throws Exception {
		return ScreenDriver.onGui(() -> tables.rowCount() == 1 ? tables.item(0, 2).text() : null);
	}

	@Test
	public void cacheButtonsCallTheManager() throws Exception {
		LimsTableManagerBase lims = LimsTableManagerBase.getBaseInstance(client);
		ServerProcess server = new ServerProcess(tmp, null, null, null).start();
		try {
			assertNull(ServerProcess.connect(client, server.port, "admin", "changeme"));
			for (LabstoryDocument doc : Arrays.asList(declDoc, insDoc))
				client.conn.uploadDocument(client, null, doc.info.documentID);
			// the list is rebuilt in the background after uploads (dropping the selection): select
			// and click on the GUI thread until a copy is made
			waitFor(() -> {
				QApplication.invokeAndWait(() -> {
					if (tables.rowCount() == 1) {
						tables.setCurrentCell(0, 0);
						((QPushButton) get(pane, "bCopyFromServer")).click();
					}
				});
				return lims.getLastCopied().get(strain) > 0;
			});
			// the list is refilled with the copy time (asked again while a refill still in flight
			// was read before the copy)
			waitFor(() -> {
				String time = copyTime();
				if (time != null && !time.isEmpty())
					return true;
				((LimsTableListWidget) get(pane, "listTables")).updateListOfTables();
				return false;
			});
			QCheckBox cb = get(pane, "cbContinuousCopy");
			QApplication.invokeAndWait(() -> {
				tables.setCurrentCell(0, 0);
				cb.click();
				((QPushButton) get(pane, "bEmptyCache")).click();
			});
			assertTrue(lims.getTableSettings(strain).continuousCopy);
			assertEquals(0L, (long) lims.getLastCopied().get(strain));
			waitFor(() -> {
				if ("".equals(copyTime()))
					return true;
				((LimsTableListWidget) get(pane, "listTables")).updateListOfTables();
				return false;
			});
			client.disconnect(null);
		} finally {
			server.stop();
		}
	}

	/** A cancelled scan opens nothing and reports nothing */
	@Test
	public void cancelledScanDoesNothing() throws Exception {
		LimsContentWindow before = window(LimsContentWindow.class);
		int errors = out().split("Error:").length;
		pane.actionScanQR();
		assertSame(before, window(LimsContentWindow.class));
		assertEquals(errors, out().split("Error:").length);
	}
}
