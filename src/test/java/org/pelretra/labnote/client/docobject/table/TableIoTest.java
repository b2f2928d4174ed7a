package org.pelretra.labnote.client.docobject.table;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class TableIoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A CSV file and an Excel sheet are imported into table sections, as the table section's import
	 * does; the stored table exports to the same CSV
	 */
	@Test
	public void csvAndExcelImportAndCsvExport() throws Exception {
		String csv = "\"\",\"buffer\",\"volume\"\n\"s1\",\"Tris, 1 M\",\"10\"\n\"s2\",\"\",\"20\"\n";
		File fCsv = tmp.newFile("in.csv");
		LabnoteUtil.writeStringToFile(fCsv, csv);
		TableIoSettingsCSV settings = new TableIoSettingsCSV();
		settings.hasColNames = true;
		settings.hasRowNames = true;
		DocumentObjectTable table = new DocumentObjectTable();
		TableIoCSV.importCSV(table, fCsv, settings);
		assertEquals("Tris, 1 M", table.getData(0, 0).toString());
		assertEquals("", table.getData(1, 0).toString());

		File fXls = tmp.newFile("in.xlsx");
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet("salts");
		Row r = sheet.createRow(0);
		r.createCell(0).setCellValue("salt");
		r.createCell(2).setCellValue("conc");
		r = sheet.createRow(2);
		r.createCell(0).setCellValue("NaCl");
		r.createCell(2).setCellValue(1.2345);
		FileOutputStream os = new FileOutputStream(fXls);
		wb.write(os);
		os.close();
		wb.close();
		assertEquals("[salts]", TableIoExcel.getSheetNames(fXls).toString());
		TableIoSettingsExcel xsettings = new TableIoSettingsExcel();
		xsettings.hasColNames = true;
		DocumentObjectTable table2 = new DocumentObjectTable();
		TableIoExcel.importExcel(table2, fXls, xsettings);

		Client client = TestClients.start(tmp.newFolder("data"));
		AuthorProfile author = TestClients.newAuthor(client, "Ada Lab");
		LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
		doc.addObject(table);
		doc.addObject(table2);
		client.storeDocumentLocally(doc);
		client.commitChangesLocally(doc.info.documentID);
		LabstoryDocument back = client.getDocument(doc.info.documentID);
		assertEquals(csv, TableIoCSV.exportCSV((DocumentObjectTable) back.getObjectByIndex(0), settings));
		settings.hasRowNames = false;
		assertEquals("\"salt\",\"conc\"\n\"NaCl\",\"1.2345\"\n",
				TableIoCSV.exportCSV((DocumentObjectTable) back.getObjectByIndex(1), settings));
		client.shutdown();
	}

	/**
	 * A cell without a value (as a merge or a Filemaker import leaves it) exports as an empty cell
	 */
	@Test
	public void emptyCellExportsEmpty() throws Exception {
		TableIoSettingsCSV settings = new TableIoSettingsCSV();
		settings.useCitationMarks = false;
		DocumentObjectTable table = new DocumentObjectTable();
		TableIoCSV.importCSV(table, "a,b\n", settings);
		table.setData(0, 0, null);
		assertEquals(",b\n", TableIoCSV.exportCSV(table, settings));
	}

	/**
	 * A table with row names, a cell holding " and an empty last column, exported with the export
	 * dialog's defaults (names, no quotes) and with quotes, imports back equal
	 */
	@Test
	public void csvExportImportsBack() throws Exception {
		DocumentObjectTable table = new DocumentObjectTable();
		table.allocateTable(2, 3);
		table.setData(0, 0, new LimsAttributeValueText("5\" tube, \\ rack"));
		table.setData(1, 1, new LimsAttributeValueText("x"));
		TableIoSettingsCSV settings = new TableIoSettingsCSV();
		settings.hasColNames = true;
		settings.hasRowNames = true;
		for (boolean quotes : new boolean[] { false, true }) {
			settings.useCitationMarks = quotes;
			DocumentObjectTable back = new DocumentObjectTable();
			TableIoCSV.importCSV(back, TableIoCSV.exportCSV(table, settings), settings);
			back.objectMergeID = table.objectMergeID;
			assertEquals(table, back);
		}
	}

	/**
	 * An all-empty last column of a CSV file without names is kept
	 */
	@Test
	public void csvImportKeepsEmptyLastColumn() throws Exception {
		TableIoSettingsCSV settings = new TableIoSettingsCSV();
		settings.useCitationMarks = false;
		DocumentObjectTable table = new DocumentObjectTable();
		TableIoCSV.importCSV(table, "a,,\nb,c,\n", settings);
		assertEquals(3, table.getNumColumns());
	}

	/**
	 * A cell holding a line break exports and imports back as one cell
	 */
	@Test
	public void csvCellWithLineBreakImportsBack() throws Exception {
		DocumentObjectTable table = new DocumentObjectTable();
		table.allocateTable(1, 2);
		table.setData(0, 0, new LimsAttributeValueText("line 1\nline 2"));
		TableIoSettingsCSV settings = new TableIoSettingsCSV();
		DocumentObjectTable back = new DocumentObjectTable();
		TableIoCSV.importCSV(back, TableIoCSV.exportCSV(table, settings), settings);
		assertEquals(1, back.getNumRows());
		assertEquals("line 1\nline 2", back.getData(0, 0).toString());
	}

	/**
	 * A CSV file with row names and no column names gives one column per value
	 */
	@Test
	public void csvImportWithRowNamesOnly() throws Exception {
		TableIoSettingsCSV settings = new TableIoSettingsCSV();
		settings.useCitationMarks = false;
		settings.hasRowNames = true;
		DocumentObjectTable table = new DocumentObjectTable();
		TableIoCSV.importCSV(table, "s1,a,b\ns2,c,d\n", settings);
		assertEquals(2, table.getNumColumns());
		assertEquals("s1,a,b\ns2,c,d\n", TableIoCSV.exportCSV(table, settings));
	}
}
