/*
 * Opens a table section in a new document and drives its toolbar. It inserts rows and columns
 * through count dialogs, renames a header by double-click, imports CSV and an Excel workbook,
 * exports CSV and checks a failed import. Dialog answers are queued before each click, and results
 * are read from the section's DocumentObjectTable. A second section checks that inserts with no
 * current cell still mark the section modified.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import static org.junit.Assert.*;
import static org.pelretra.labnote.qtclient.MainWindowDriver.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.qtclient.MainWindowDriver;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.*;

/**
 * The table section, from a new document of the main window: insert rows and columns, edit a
 * header, import CSV and Excel, export CSV
 */
public class TableSectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The answer sets the one spin box to count only when count is positive, so 0 keeps the
	 * dialog's default. It ticks every check box whose text starts with First and presses OK.
	 */
	private static StandInAnswers.DialogAction ok(final int count) {
		return new StandInAnswers.DialogAction() {
			public void run(QDialog d) {
				if (count > 0)
					findOne(d, QSpinBox.class).setValue(count);
				for (QCheckBox b : find(d, QCheckBox.class))
					if (b.text().startsWith("First"))
						b.setChecked(true);
				click(d, "OK");
			}
		};
	}

	@Test
	public void insertsEditsImportsAndExports() throws Exception {
		MainWindowDriver drv = new MainWindowDriver(tmp.newFolder("client"), "Ann Author");
		DocSectionTable sec = drv.newSection("Table", DocSectionTable.class);
		DocumentObjectTable o = (DocumentObjectTable) sec.getDocumentObject();
		QTableView table = findOne(sec, QTableView.class);
		table.setCurrentIndex(table.model().index(0, 0));
		// setCurrentIndex alone does not emit clicked, so the signal is emitted by hand to select
		// cell (0,0). The toolbar is looked up only after that.
		table.clicked.emit(table.currentIndex());
		DocSectionTableToolbar bar = findOne(MainWindowDriver.window(DocumentWindow.class), DocSectionTableToolbar.class);

		int rows = o.getNumRows(), cols = o.getNumColumns();
		// ok(2) inserts two rows; ok(0) keeps the column dialog's default, which the assert shows
		// is one column.
		StandInAnswers.add(ok(2));
		click(bar, "Insert row");
		StandInAnswers.add(ok(0));
		click(bar, "Insert column");
		assertEquals(rows + 2, o.getNumRows());
		assertEquals(cols + 1, o.getNumColumns());

		EditableHeaderView header = (EditableHeaderView) table.horizontalHeader();
		// A double-click at (1,1) hits the first header section, column 0, and opens an inline
		// line editor in the header.
		header.mouseDoubleClickEvent(new QMouseEvent(QEvent.Type.MouseButtonDblClick, new QPoint(1, 1), Qt.MouseButton.LeftButton,
				new Qt.KeyboardModifiers(0)));
		QLineEdit editor = findOne(header, QLineEdit.class);
		editor.setText("Weight");
		// Return commits the editor's text as the name of column 0.
		editor.sendEvent(new QKeyEvent(QEvent.Type.KeyPress, Qt.Key.Key_Return.value(), new Qt.KeyboardModifiers(0)));
		assertEquals("Weight", o.getColName(0));

		File csv = tmp.newFile("in.csv");
		Files.write(csv.toPath(), "name,mass\nA,1.5\nB,2\n".getBytes("UTF-8"));
		StandInAnswers.add(csv.getPath());
		// ok ticks the First box, so the CSV's header line supplies column names, and the asserts
		// read the result from column 0.
		StandInAnswers.add(ok(0));
		click(bar, "Import");
		assertEquals("mass", o.getColName(0));
		assertEquals("2", o.getData(1, 0).toString());

		File exported = new File(tmp.getRoot(), "out.csv");
		StandInAnswers.add(exported.getPath());
		StandInAnswers.add(ok(0));
		click(bar, "Export");
		String text = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
		// Only the data rows are checked, so the header line and trailing newline do not affect
		// the assertion.
		assertTrue(text, text.contains("A,1.5\nB,2"));

		File xlsx = tmp.newFile("in.xlsx");
		// The workbook has two sheets, and only the first holds a row, x and y, while the second
		// is empty.
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
			Row r = wb.createSheet("S1").createRow(0);
			r.createCell(0).setCellValue("x");
			r.createCell(1).setCellValue("y");
			wb.createSheet("S2");
			wb.write(out);
		}
		StandInAnswers.add(xlsx.getPath());
		StandInAnswers.add(ok(0));
		click(bar, "Import");
		assertEquals("y", o.getColName(0));

		// a file that is not a workbook gets the import's error message
		File notXlsx = tmp.newFile("not.xlsx");
		Files.write(notXlsx.toPath(), "name,mass".getBytes("UTF-8"));
		StandInAnswers.add(notXlsx.getPath());
		// The failing import consumes a file path and then a message box, which is answered with
		// Ok.
		StandInAnswers.add(QMessageBox.StandardButton.Ok);
		click(bar, "Import");
		// Zero answers left means both were consumed, the second by the error message.
		assertEquals(0, StandInAnswers.size());

		// a row or column inserted with no current cell marks the section modified
		DocSectionTable sec2 = drv.newSection("Table", DocSectionTable.class);
		sec2.showToolbar();
		DocSectionTableToolbar bar2 = findOne(MainWindowDriver.window(DocumentWindow.class), DocSectionTableToolbar.class);
		// isModified is cleared before each insert, so each insert on its own must set it.
		sec2.isModified = false;
		click(bar2, "Insert row");
		assertTrue(sec2.isModified);
		sec2.isModified = false;
		click(bar2, "Insert column");
		assertTrue(sec2.isModified);
	}
}
