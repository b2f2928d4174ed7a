/*
 * Drives the LIMS section screens in document windows with the LimsQt helpers, then checks what
 * the table manager or the section's document object holds afterwards. Each dialog is answered by
 * queuing an action with answer or StandInAnswers.add before the click or menu entry that opens
 * it, and queued answers are used in the order they were added. The first test builds two
 * declarations through the dialogs, saves them, and uses them in an insert section. The other
 * tests commit small declarations built in code and check one editor behaviour each, all on one
 * client started once for the class.
 */
package org.pelretra.labnote.qtclient.lims;


import static org.pelretra.labnote.qtclient.lims.LimsQt.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.*;
import org.pelretra.labnote.client.lims.types.*;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.lims.section.DocSectionLimsInsertRecords;
import org.pelretra.labnote.qtclient.lims.section.decl.DialogCreateLimsPrimaryKey;
import org.pelretra.labnote.qtclient.lims.section.decl.DocSectionLimsTableDeclaration;

import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.*;

/**
 * Q12 in document windows: a strain table from the wizard's template with a unique value, a
 * sample table imported from FileMaker XML with a column and a cross reference added in the
 * dialogs; then an insert section that imports strains, shows them as a table, and picks the
 * referenced strain of a new sample.
 */
public class LimsSectionsTest {
	/**
	 * A class rule, so the folder outlives single tests and holds the client's directory and every
	 * generated XML file.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests. Table references combine a document's ID with the table name, so
	 * reusing a name such as box in a new document does not clash.
	 */
	static Client client;

	@BeforeClass
	public static void startClient() throws Exception {
		// start redirects System.out into LimsQt.out, initialises QApplication and adds an author,
		// so it has to run before any widget is built.
		client = start(tmp.newFolder("client"));
	}

	/** A FileMaker XML export */
	static String fmXml(String[] fields, String[]... rows) throws Exception {
		StringBuilder sb = new StringBuilder("<FMPXMLRESULT xmlns=\"http://www.filemaker.com/fmpxmlresult\"><METADATA>");
		for (String f : fields)
			sb.append("<FIELD EMPTYOK=\"YES\" NAME=\"").append(f).append("\" TYPE=\"TEXT\"/>");
		sb.append("</METADATA><RESULTSET>");
		for (String[] r : rows) {
			sb.append("<ROW>");
			for (String v : r)
				sb.append("<COL><DATA>").append(v).append("</DATA></COL>");
			sb.append("</ROW>");
		}
		File f = tmp.newFile();
		// The import reads this file from the path queued as a dialog answer; the XML text itself
		// is never handed over.
		Files.write(f.toPath(), sb.append("</RESULTSET></FMPXMLRESULT>").toString().getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void declareTablesAndInsertRecords() throws Exception {
		// window gives a fresh document holding one empty declaration; section reads the window's
		// private sections list.
		DocumentWindow w = window(client, "Tables", new DocumentObjectLimsTableDeclaration());
		DocSectionLimsTableDeclaration strainSec = (DocSectionLimsTableDeclaration) section(w, 0);
		// The wizard's answer selects the Strains template row and names the table strain, then
		// clicks Finish. It is queued before the wizard button is clicked, because the click is
		// what opens the dialog.
		answer("Finish", d -> {
			QListWidget l = find(d, QListWidget.class, null);
			for (int i = 0; i < l.count(); i++)
				if (l.item(i).text().equals("Strains"))
					l.setCurrentRow(i);
			find(d, QLineEdit.class, null).setText("strain");
		});
		((QPushButton) get(strainSec, "bWizard")).click();
		answer("OK", d -> select(find(d, QComboBox.class, null), "Name"));
		trigger(find(strainSec, QPushButton.class, "Create...").menu(), "Unique value");

		w.addSectionLast(new DocumentObjectLimsTableDeclaration());
		DocSectionLimsTableDeclaration sampleSec = (DocSectionLimsTableDeclaration) section(w, 1);
		QLineEdit name = get(sampleSec, "tfObjectName");
		name.setText("sample");
		// In Qt, setText does not emit textEdited, so the signal the section listens to is emitted
		// by hand.
		name.textEdited.emit("sample");
		StandInAnswers.add(fmXml(new String[] { "Sample ID", "Strain" }));
		((QPushButton) get(sampleSec, "bImportStructure")).click();
		// The column dialog's answer adds the column vol with type Decimal. The attribute list
		// later shows it under its short name.
		answer("OK", d -> {
			((QLineEdit) get(d, "fShortName")).setText("vol");
			((QLineEdit) get(d, "fLongName")).setText("Volume");
			select((QComboBox) get(d, "cbType"), "Decimal");
		});
		// find returns the first visible button with this text below the section, and that
		// button's menu serves both Create entries.
		QPushButton create = find(sampleSec, QPushButton.class, "Create...");
		trigger(create.menu(), "Column");
		final LimsTableReference strain = ref(w.getDocument(), "strain"), sample = ref(w.getDocument(), "sample");
		// The cross reference dialog targets strain and maps the first row's Strain column to
		// strain's Name.
		answer("OK", d -> {
			select((QComboBox) get(d, "cbToTableRef"), strain.toString());
			Object row = ((List<?>) get(d, "rows")).get(0);
			select((QComboBox) get(row, "cbFromAttr"), "Strain");
			select((QComboBox) get(row, "cbToAttr"), "Name");
		});
		trigger(create.menu(), "Cross reference");
		// save runs actionSave and then stores and commits locally, asserting the commit. The
		// table manager reads the declarations only after this.
		save(client, w);

		LimsTableManager lims = LimsTableManagerBase.getBaseInstance(client);
		DocumentObjectLimsTableDeclaration dStrain = lims.getTableDeclaration(strain), dSample = lims.getTableDeclaration(sample);
		assertEquals("[Genotype, Location, Name]", dStrain.getAttributeList().toString());
		assertEquals("[Name]", dStrain.primaryKeys.iterator().next().getFromKeys().toString());
		assertEquals("[SampleID, Strain, vol]", dSample.getAttributeList().toString());
		// The single foreign key must point at strain and start from the Strain column.
		assertEquals(strain, dSample.foreignKeys.iterator().next().getReferencedTable());
		assertEquals("[Strain]", dSample.foreignKeys.iterator().next().getFromKeys().toString());

		// insert section: import two strains, see them as a table, add one there
		DocumentWindow w2 = window(client, "Records", new DocumentObjectLimsInsertRecords());
		DocSectionLimsInsertRecords ins = (DocSectionLimsInsertRecords) section(w2, 0);
		// Two strain rows whose field names match the columns from the strain template.
		StandInAnswers.add(fmXml(new String[] { "Name", "Genotype", "Location" }, new String[] { "S1", "wt", "fridge" },
				new String[] { "S2", "mut", "freezer" }));
		// Import menu entries are found by the text of the table reference. Choosing strain reads
		// the queued file.
		trigger(((QPushButton) get(ins, "bImport")).menu(), strain.toString());
		((QPushButton) get(ins, "bShowAsTableTree")).click();
		// listTables lives inside the private insTable field. Its model has one row per record of
		// the shown table.
		QTableView table = get(get(ins, "insTable"), "listTables");
		assertEquals(2, table.model().rowCount());
		// The added strain makes 3 rows. Selecting row index 2, the new one, and deleting it
		// leaves 2, so only S1 and S2 are saved.
		trigger(((QPushButton) get(ins, "bAddRecord")).menu(), strain.toString());
		assertEquals(3, table.model().rowCount());
		table.setCurrentIndex(table.model().index(2, 0));
		((QPushButton) get(ins, "bDeleteRecord")).click();
		assertEquals(2, table.model().rowCount());
		((QPushButton) get(ins, "bShowAsTableTree")).click();
		save(client, w2);

		// a sample in the tree picks its strain from the referenced table
		trigger(((QPushButton) get(ins, "bAddRecord")).menu(), sample.toString());
		// The picker lists the referenced strain rows. The row whose first cell reads S2 becomes
		// current before OK.
		answer("OK", d -> {
			QTableWidget values = find(d, QTableWidget.class, null);
			for (int i = 0; i < values.rowCount(); i++)
				if (values.item(i, 0).text().equals("S2"))
					values.setCurrentCell(i, 0);
		});
		find(ins, QPushButton.class, "...").click();
		// Index 2, because the two saved strains sit at 0 and 1 and the new sample follows them.
		LimsTableRecord rec = ((DocumentObjectLimsInsertRecords) ins.getDocumentObject()).records.get(2);
		assertEquals(sample, rec.instanceForTable);
		assertEquals("S2", rec.get(new LimsAttributeID("Strain")).toString());
		save(client, w2);
	}

	/** The table view's editors get the section's table manager */
	@Test
	public void tableViewEditorsHaveTheManager() throws Exception {
		LabstoryDocument decl = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
		decl(decl, "box", "label", org.pelretra.labnote.client.lims.types.LimsAttributeTypeText.getInstance());
		commit(client, decl);
		DocumentWindow w = window(client, "Boxes", new DocumentObjectLimsInsertRecords());
		DocSectionLimsInsertRecords ins = (DocSectionLimsInsertRecords) section(w, 0);
		((QPushButton) get(ins, "bShowAsTableTree")).click();
		trigger(((QPushButton) get(ins, "bAddRecord")).menu(), ref(decl, "box").toString());
		QTableView table = get(get(ins, "insTable"), "listTables");
		// Opening the editor at cell 0,0 lets indexWidget return it. assertSame then requires the
		// very same manager object and not an equal one.
		table.edit(table.model().index(0, 0));
		Object editor = table.indexWidget(table.model().index(0, 0));
		assertSame(get(ins, "limsManager"), get(editor, "limsManager"));
	}

	/** The unique-value dialog that lets the user choose its table lists the tables, then the chosen table's columns */
	@Test
	public void uniqueValueDialogChoosesItsTable() throws Exception {
		LabstoryDocument decl = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
		decl(decl, "vial", "code", LimsAttributeTypeText.getInstance());
		commit(client, decl);
		// Built on an empty declaration, so the only source of columns is the table chosen below.
		DialogCreateLimsPrimaryKey dialog = new DialogCreateLimsPrimaryKey(LimsTableManagerBase.getBaseInstance(client),
				new DocumentObjectLimsTableDeclaration(), true);
		// select changes the index from code, which in Qt still emits the change signals.
		// Afterwards, the first row's column combo must offer vial's only column, code.
		select((QComboBox) get(dialog, "cbTableRef"), ref(decl, "vial").toString());
		QComboBox columns = get(((List<?>) get(dialog, "rows")).get(0), "cbAttr");
		assertEquals("code", columns.currentText());
	}

	/** Editing a column and pressing OK keeps its key generator and its default value */
	@Test
	public void editingAColumnKeepsGeneratorAndDefault() throws Exception {
		// With a null document, the declaration exists only in the window built below.
		DocumentObjectLimsTableDeclaration d = decl(null, "tube", "label", LimsAttributeTypeText.getInstance());
		LimsAttributeDeclaration a = d.getAttribute(new LimsAttributeID("label"));
		a.idGenerator = LimsIdGeneratorType.GUID;
		a.defaultValue = a.type.instanceFromString("T1");
		DocumentWindow w = window(client, "Tubes", d);
		// An empty action presses OK without changing anything, so any loss of the generator or
		// default comes from the dialog itself.
		answer("OK", dia -> {});
		find(section(w, 0), QPushButton.class, "Edit").click();
		// Read again from the section, because the OK press can replace the attribute object held
		// in a.
		a = ((DocSectionLimsTableDeclaration) section(w, 0)).getDocumentObject().getAttribute(new LimsAttributeID("label"));
		assertEquals(LimsIdGeneratorType.GUID, a.idGenerator);
		assertEquals("T1", String.valueOf(a.defaultValue));
	}

	/** The tree's editors store an edited time of day, and a number field takes a lone minus sign */
	@Test
	public void treeEditorsStoreTimeAndTakeAMinusSign() throws Exception {
		LabstoryDocument decl = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
		DocumentObjectLimsTableDeclaration d = decl(decl, "run", "count", LimsAttributeTypeInteger.getInstance(), "start", LimsAttributeTypeTime.getInstance());
		commit(client, decl);
		DocumentObjectLimsInsertRecords runs = new DocumentObjectLimsInsertRecords();
		// count is set to 5 from text, and start to time value 0 directly, as the Integer and Time
		// types expect.
		runs.records.add(record(ref(decl, "run"), d, "count", "5"));
		runs.records.get(0).valueTable.put(new LimsAttributeID("start"), new LimsAttributeValueTime(0));
		DocumentWindow w = window(client, "Runs", runs);
		LimsTableRecord rec = ((DocumentObjectLimsInsertRecords) section(w, 0).getDocumentObject()).records.get(0);
		QDateTimeEdit start = find(section(w, 0), QDateTimeEdit.class, null);
		// The time becomes 13:30, or 14:30 when the editor already shows hour 13, so the value
		// always changes and the change signal fires.
		start.setTime(new QTime(start.time().hour() == 13 ? 14 : 13, 30));
		// The record must hold exactly the editor's full date and time in milliseconds since the
		// epoch.
		assertEquals(start.dateTime().toMSecsSinceEpoch(), ((LimsAttributeValueTime) rec.get(new LimsAttributeID("start"))).getValue());
		QLineEdit count = find(section(w, 0), QLineEdit.class, null);
		// A lone minus sign comes first and must be accepted, after which -7 must be stored as the
		// value.
		count.setText("-");
		count.setText("-7");
		assertEquals("-7", rec.get(new LimsAttributeID("count")).toString());
	}

	/** A new rack name in the tree reaches the boxes of the rack and the tubes of those boxes */
	@Test
	public void renamedKeyReachesEveryLevelOfSubRecords() throws Exception {
		LabstoryDocument decl = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
		LimsTableReference rack = ref(decl, "rack"), box = ref(decl, "box"), tube = ref(decl, "tube");
		DocumentObjectLimsTableDeclaration dRack = decl(decl, "rack", "name", LimsAttributeTypeText.getInstance());
		DocumentObjectLimsTableDeclaration dBox = decl(decl, "box", "pos", LimsAttributeTypeText.getInstance(), "rack", LimsAttributeTypeText.getInstance());
		DocumentObjectLimsTableDeclaration dTube = decl(decl, "tube", "pos", LimsAttributeTypeText.getInstance(), "rack", LimsAttributeTypeText.getInstance());
		LimsAttributeID name = new LimsAttributeID("name"), pos = new LimsAttributeID("pos"), r = new LimsAttributeID("rack");
		// box.rack refers to rack.name, and tube refers to box through both rack and pos. The
		// rename therefore has to pass from rack to box to tube.
		dBox.foreignKeys.add(new LimsForeignKey(rack, Collections.singletonMap(r, name)));
		Map<LimsAttributeID, LimsAttributeID> boxKey = new HashMap<LimsAttributeID, LimsAttributeID>();
		boxKey.put(r, r);
		boxKey.put(pos, pos);
		dTube.foreignKeys.add(new LimsForeignKey(box, boxKey));
		commit(client, decl);
		DocumentObjectLimsInsertRecords recs = new DocumentObjectLimsInsertRecords();
		// The records are nested rack R1, then box R1/A, then tube R1/A.
		recs.records.add(record(rack, dRack, "name", "R1"));
		recs.records.get(0).subrecord.add(record(box, dBox, "rack", "R1", "pos", "A"));
		recs.records.get(0).subrecord.get(0).subrecord.add(record(tube, dTube, "rack", "R1", "pos", "A"));
		DocumentWindow w = window(client, "Racks", recs);
		// The first visible line edit is the rack's name field. Typing R2 there must rewrite rack
		// in the box and, one level further down, in the tube.
		find(section(w, 0), QLineEdit.class, null).setText("R2");
		LimsTableRecord rec = ((DocumentObjectLimsInsertRecords) section(w, 0).getDocumentObject()).records.get(0);
		assertEquals("R2", rec.subrecord.get(0).get(r).toString());
		assertEquals("R2", rec.subrecord.get(0).subrecord.get(0).get(r).toString());
	}
}
