/*
 * Builds one shared set of LIMS tables on a local test client and checks them through queries. The
 * class setup commits three documents in order. The first declares a strain table and a sample
 * table whose strain column refers to strain names. The second inserts four strains and two
 * samples, and the third deletes strain C, so the live tables hold strains A, B and D. The tests
 * read these static fields, and one deletes D, then brings it back by removing its own deletion
 * document.
 */
package org.pelretra.labnote.client.lims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsIdGeneratorType;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.client.lims.resultset.ResultSetTree;
import org.pelretra.labnote.client.lims.resultset.ResultSetTreeItem;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.MessageLimsNaturalQueryRequest;

/**
 * Tables, queries and the FileMaker import through one Client: a declaring document, an inserting one and a deleting one,
 * then queries over the strain and sample tables.
 */
public class LimsModelTest {
	/**
	 * Folder for the client's files, made before the class setup and removed after the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Client client;
	static AuthorProfile author;
	static LimsTableManagerBase lims;
	/**
	 * References to the two declared tables, each made from the declaring document's ID and the
	 * same name set on its declaration.
	 */
	static LimsTableReference strain, sample;
	/**
	 * Sample of strain B with no volume, listed at top level rather than as a subrecord; its
	 * generated sid and its record reference are used by later tests.
	 */
	static LimsTableRecord sampleB;
	/**
	 * ID of the insert document, for reading its stored records back by index: 0 is strain A, 3 is
	 * C and 4 is D.
	 */
	static DocumentID insertDoc;

	/**
	 * Declares a nullable attribute under id, with id also as its long name, and returns the
	 * declaration so a caller can still set its ID generator.
	 */
	static LimsAttributeDeclaration attr(DocumentObjectLimsTableDeclaration decl, String id, LimsAttributeType type) {
		LimsAttributeDeclaration a = new LimsAttributeDeclaration();
		a.longName = id;
		a.type = type;
		a.allowNull = true;
		decl.putAttribute(new LimsAttributeID(id), a);
		return a;
	}

	static LabstoryDocument newDoc() throws InterruptedException {
		Thread.sleep(5);
		return new LabstoryDocument(author.createNewDocumentInfo());
	}

	/**
	 * Stores the document and commits it; a failed commit fails the calling test or the whole
	 * class setup.
	 */
	static void commit(LabstoryDocument doc) throws IOException {
		client.storeDocumentLocally(doc);
		assertTrue(client.commitChangesLocally(doc.info.documentID));
	}

	/** A strain record as the insert section makes it, then filled in */
	static LimsTableRecord strain(DocumentObjectLimsTableDeclaration decl, String... values) {
		// Values go to the declaration's attributes by position and are parsed by each attribute's
		// type. For strain the order is name, count, conc, ok, seen, dur, loc, so "3" becomes
		// count's integer and "(59.5,17.25)" the map coordinate. No generator is passed, since
		// strain has no generated attribute.
		LimsTableRecord r = LimsTableRecord.createRecord(strain, decl, null);
		for (int i = 0; i < values.length; i++) {
			LimsAttributeID id = decl.getAttributeList().get(i);
			r.valueTable.put(id, decl.getAttribute(id).type.instanceFromString(values[i]));
		}
		return r;
	}

	/**
	 * Sets only strain and vol; sid and n are not set here. A null vol stores a null value, which
	 * rows prints as null.
	 */
	static LimsTableRecord sample(DocumentObjectLimsTableDeclaration decl, LimsIdGenerator gen, String strainName, String vol) {
		LimsTableRecord r = LimsTableRecord.createRecord(sample, decl, gen);
		r.valueTable.put(new LimsAttributeID("strain"), LimsAttributeTypeText.getInstance().instanceFromString(strainName));
		r.valueTable.put(new LimsAttributeID("vol"), vol == null ? null : LimsAttributeTypeDecimal.getInstance().instanceFromString(vol));
		return r;
	}

	/**
	 * Runs once for the class: starts the client and author, then commits the declaration, insert
	 * and delete documents in that order, each needing the one before.
	 */
	@BeforeClass
	public static void declareInsertDelete() throws Exception {
		client = TestClients.start(tmp.newFolder("client"));
		author = TestClients.newAuthor(client, "Ada Lab");
		lims = LimsTableManagerBase.getBaseInstance(client);

		LabstoryDocument declDoc = newDoc();
		DocumentObjectLimsTableDeclaration dStrain = new DocumentObjectLimsTableDeclaration();
		dStrain.name = "strain";
		attr(dStrain, "name", LimsAttributeTypeText.getInstance());
		attr(dStrain, "count", LimsAttributeTypeInteger.getInstance());
		attr(dStrain, "conc", LimsAttributeTypeDecimal.getInstance());
		attr(dStrain, "ok", LimsAttributeTypeBoolean.getInstance());
		attr(dStrain, "seen", LimsAttributeTypeTime.getInstance());
		attr(dStrain, "dur", LimsAttributeTypeDuration.getInstance());
		attr(dStrain, "loc", LimsAttributeTypeMapcoord.getInstance());
		// name is the strain key that the sample table's foreign key below points to.
		dStrain.primaryKeys.add(new LimsPrimaryKey(Collections.singleton(new LimsAttributeID("name"))));
		strain = new LimsTableReference(new DocumentObjectID(declDoc.info.documentID, "strain"));

		DocumentObjectLimsTableDeclaration dSample = new DocumentObjectLimsTableDeclaration();
		dSample.name = "sample";
		// sid gets GUID text; n has the same generator setting on an integer column, which the
		// first test shows leaves it at 0.
		attr(dSample, "sid", LimsAttributeTypeText.getInstance()).idGenerator = LimsIdGeneratorType.GUID;
		attr(dSample, "strain", LimsAttributeTypeText.getInstance());
		attr(dSample, "vol", LimsAttributeTypeDecimal.getInstance());
		attr(dSample, "n", LimsAttributeTypeInteger.getInstance()).idGenerator = LimsIdGeneratorType.GUID;
		// Maps sample.strain to strain.name; views with implicit foreign keys join the two tables
		// through this key.
		dSample.foreignKeys.add(new LimsForeignKey(strain, Collections.singletonMap(new LimsAttributeID("strain"), new LimsAttributeID("name"))));
		sample = new LimsTableReference(new DocumentObjectID(declDoc.info.documentID, "sample"));
		declDoc.addObject(dStrain);
		declDoc.addObject(dSample);
		commit(declDoc);

		LabstoryDocument insDoc = newDoc();
		DocumentObjectLimsInsertRecords ins = new DocumentObjectLimsInsertRecords();
		ins.name = "records";
		// Generator tied to the insert section's object ID, shared by both samples.
		LimsIdGenerator gen = new LimsIdGenerator(new DocumentObjectID(insDoc.info.documentID, ins.name));
		// A's sample is a subrecord while sampleB is listed at top level; both show as rows of the
		// sample table.
		LimsTableRecord a = strain(dStrain, "A", "3", "1.25", "true", "1000", "60000", "(59.5,17.25)");
		a.subrecord.add(sample(dSample, gen, "A", "0.5"));
		sampleB = sample(dSample, gen, "B", null);
		LimsTableRecord c = strain(dStrain, "C", "9", "7", "false", "3000", "0", "(1,2)");
		// The tests read records by index, so this order matters: A, B, sampleB, C, D.
		ins.records.addAll(Arrays.asList(a, strain(dStrain, "B", "7", "2.5", "false", "2000", "5", "(-33.9,151.2)"), sampleB, c,
				strain(dStrain, "D", "1", "0.001", "true", "4000", "1", "(0,0)")));
		insDoc.addObject(ins);
		// Numbers the records before the commit; C's reference for the deletion below is taken
		// after this.
		LimsTableIndexer.assignRecordIDs(insDoc);
		commit(insDoc);

		LabstoryDocument delDoc = newDoc();
		DocumentObjectLimsDeleteRecords del = new DocumentObjectLimsDeleteRecords();
		// Removes strain C from every later query; C has no sample.
		del.delete(c.getRecordRef());
		delDoc.addObject(del);
		commit(delDoc);
		insertDoc = insDoc.info.documentID;
	}

	@AfterClass
	public static void shutdown() throws IOException {
		client.shutdown();
	}

	/** The rows of a view as text, one line per row, sorted */
	static String rows(LimsView view, String query) throws Exception {
		// A null query text passes a null query, so the whole view is returned, capped at 100
		// rows.
		return rows(lims.naturalQuery(view, query == null ? null : LimsQueryParser.parse(query), 100));
	}

	static String rows(LimsResultSet rs) throws Exception {
		// Running the query here lets one result set be read again by a second call.
		rs.performQuery();
		// The TreeSet sorts the rows, so their order in the result set does not matter, and rows
		// with equal text count once.
		TreeSet<String> rows = new TreeSet<String>();
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < rs.getNumColumns(); i++) {
				LimsAttributeValue v = rs.getValue(i);
				// String.matches tests the whole name, so only columns named exactly sid or n are
				// left out; sid holds a GUID that differs on each run.
				if (!rs.getAttribute(i).getAttribute().getShortName().matches("sid|n"))
					sb.append(v).append(' ');
			}
			// Trimming drops the trailing space; an empty result gives an empty string.
			rows.add(sb.toString().trim());
		}
		rs.close();
		return String.join("\n", rows);
	}

	/**
	 * outer keeps strains without a sample, with null in the sample columns, as D shows in the
	 * tests.
	 */
	static LimsView view(boolean outer, LimsTableReference... tables) {
		LimsView v = new LimsView();
		v.tables.addAll(Arrays.asList(tables));
		v.implicitForeignKeys = true;
		v.outerJoin = outer;
		return v;
	}

	/**
	 * C, deleted in setup, is absent; sample rows print only strain and vol, since sid and n are
	 * skipped.
	 */
	@Test
	public void tablesHoldTheLiveRecords() throws Exception {
		assertEquals("A 3 1.25 true 1000 60000 (59.5,17.25)\n" + "B 7 2.5 false 2000 5 (-33.9,151.2)\n"
				+ "D 1 0.001 true 4000 1 (0,0)", rows(view(false, strain), null));
		assertEquals("A 0.5\nB null", rows(view(false, sample), null));
		// the generated id is a GUID text; an integer column gets no GUID
		assertEquals(36, sampleB.get(new LimsAttributeID("sid")).toString().length());
		assertEquals("0", sampleB.get(new LimsAttributeID("n")).toString());
		// the stored insert section reads back with its map coordinate
		LimsTableRecord a = ((DocumentObjectLimsInsertRecords) client.getDocument(insertDoc).getObjects().get(0)).records.get(0);
		assertEquals("(59.5,17.25)", a.get(new LimsAttributeID("loc")).toString());
		// records read back keep the numbers their references (QR codes, deletions) were made with
		LabstoryDocument back = client.getDocument(insertDoc);
		LimsTableRecord c = ((DocumentObjectLimsInsertRecords) back.getObjects().get(0)).records.get(3);
		int number = c.recordNumber;
		LimsTableIndexer.assignRecordIDs(back);
		assertEquals(number, c.recordNumber);
	}

	@Test
	public void queriesViewsAndFavourites() throws Exception {
		// conc >= 1.25 keeps A (1.25) and B (2.5), and NOT (name = "B") drops B.
		assertEquals("A 3 1.25 true 1000 60000 (59.5,17.25) A 0.5", rows(view(false, strain, sample), "conc >= 1.25 AND NOT (name = \"B\")"));
		// count < 2.5 alone matches only D (count 1), which the inner join drops. LIKE "%b%"
		// matches B, so the pattern ignores case, and vol = 0.5 matches A.
		assertEquals("A 3 1.25 true 1000 60000 (59.5,17.25) A 0.5\nB 7 2.5 false 2000 5 (-33.9,151.2) B null",
				rows(view(false, strain, sample), "count < 2.5 OR name LIKE \"%b%\" OR vol = 0.5"));
		// A printed record reference in brackets works as a condition on that one record, here
		// sampleB joined to strain B.
		String qr = new RecordRefQR(sample, sampleB.getRecordRef()).formatRecRef(true);
		assertEquals("B 7 2.5 false 2000 5 (-33.9,151.2) B null", rows(view(false, strain, sample), "(" + qr + ")"));
		assertEquals("A 3 1.25 true 1000 60000 (59.5,17.25) A 0.5\nB 7 2.5 false 2000 5 (-33.9,151.2) B null\n"
				+ "D 1 0.001 true 4000 1 (0,0) null null", rows(view(true, strain, sample), null));
		// Only D has conc below 0.01 (0.001), and the outer join keeps it with null sample
		// columns.
		assertEquals("D 1 0.001 true 4000 1 (0,0) null null", rows(view(true, strain, sample), "conc < 0.01"));

		// as the foreign key value chooser reads it
		LimsResultSet col = lims.columnQuery(strain, new LimsAttributeID("name"));
		col.performQuery();
		TreeSet<String> names = new TreeSet<String>();
		while (col.next())
			names.add(col.getValue(0).toString());
		// C is absent from the column values, as from every other query.
		assertEquals("[A, B, D]", names.toString());
		// a query run again gives its rows again, up to its cap
		LimsResultSet twice = lims.naturalQuery(view(false, strain), null, 2);
		String first = rows(twice);
		assertEquals(2, first.split("\n").length);
		assertEquals(first, rows(twice));

		// the content window's tree: strains at the top, each with its samples
		LimsView v = view(true, strain, sample);
		// Built from an in-memory copy of the outer-join result, giving one root child for each of
		// A, B and D.
		ResultSetTree tree = new ResultSetTree();
		tree.updateContent(lims.getTableDeclarations(), v, new LimsResultSetMemory(lims.naturalQuery(v, null, 100)));
		assertEquals(3, tree.root.getNumChildren());
		for (ResultSetTreeItem item : tree.root.children) {
			assertEquals(strain, lims.getTableForInsert(item.reference));
			// D alone has a first child that is not real, since it has no sample.
			assertEquals(item.record.get(new LimsAttributeID("name")).toString().equals("D"), !item.getChild(0).isReal());
		}

		// The favourite must survive storing and reloading the author database and still compare
		// equal to the view.
		v.name = "strains with samples";
		author.addFavourite(v);
		client.storeProfile(author);
		client.authorStorage.loadDatabase();
		assertEquals(Collections.singletonList(v),
				new java.util.ArrayList<LimsView>(client.authorStorage.getProfile(author.authorID).getFavourites(LimsView.class)));
	}

	/** A record deleted by a document is back once that document is removed */
	@Test
	public void recordBackWhenItsDeletionIsRemoved() throws Exception {
		// Record 4 of the insert section is strain D.
		LimsTableRecord d = ((DocumentObjectLimsInsertRecords) client.getDocument(insertDoc).getObjects().get(0)).records.get(4);
		LabstoryDocument delDoc = newDoc();
		DocumentObjectLimsDeleteRecords del = new DocumentObjectLimsDeleteRecords();
		del.delete(d.getRecordRef());
		delDoc.addObject(del);
		commit(delDoc);
		assertEquals("", rows(view(false, strain), "name = \"D\""));
		// Removing the deletion document brings D back, which the other tests' expected rows need.
		client.removeDocumentLocally(delDoc.info.documentID);
		assertEquals("D 1 0.001 true 4000 1 (0,0)", rows(view(false, strain), "name = \"D\""));
	}

	/** A bracketed group goes on into * and / */
	@Test
	public void bracketedGroupTimes() throws Exception {
		// (count + 1) * 2 gives 8 for A and 16 for B, both >= 8, and 4 for D. If the bracket did
		// not carry into the multiplication, A would compare 3 + 2 = 5 and fail.
		assertEquals("A 3 1.25 true 1000 60000 (59.5,17.25)\nB 7 2.5 false 2000 5 (-33.9,151.2)",
				rows(view(false, strain), "(count + 1) * 2 >= 8"));
	}

	/** - and / group to the left, and an operator may stand right before a bracket */
	@Test
	public void arithmeticGroupsToTheLeft() throws Exception {
		// (3 - 1) - 1 = 1 picks A; grouped to the right, 3 - (1 - 1) = 3 would not.
		assertEquals("A 3 1.25 true 1000 60000 (59.5,17.25)", rows(view(false, strain), "count - 1 - 1 = 1"));
		// B gives 2.5 / 0.5 = 5, then 5 / 5 = 1; grouped to the right it would be 2.5 / 0.1 = 25.
		// A gives 0.5.
		assertEquals("B 7 2.5 false 2000 5 (-33.9,151.2)", rows(view(false, strain), "conc / 0.5 / 5 = 1"));
		// No spaces around = and the bracket; 1 + 2 = 3 matches A's count.
		assertEquals("A 3 1.25 true 1000 60000 (59.5,17.25)", rows(view(false, strain), "count=(1+2)"));
	}

	/** A query goes to the server as its printed text, and is parsed there */
	@Test
	public void queriesSentToTheServerParseBack() throws Exception {
		// sampleB's strain is B, so the reference selects the same rows as name = "B".
		String qr = new RecordRefQR(sample, sampleB.getRecordRef()).formatRecRef(true);
		LimsView v = view(false, strain, sample);
		MessageLimsNaturalQueryRequest msg = new MessageLimsNaturalQueryRequest();
		msg.setMessage(v, LimsQueryParser.parse("name = \"A\" OR (" + qr + ")"), 100);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The request goes through bytes and back; the received copy then runs its query against
		// the same tables.
		msg.serializeMessage(new DataOutputStream(bytes));
		MessageLimsNaturalQueryRequest received = new MessageLimsNaturalQueryRequest();
		received.unserializeMessage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(rows(v, "name = \"A\" OR name = \"B\""), rows(received.query(lims)));
	}

	@Test
	public void filemakerImport() throws Exception {
		// An XML export with two text fields and two rows; the second row leaves its second field
		// empty.
		File f = tmp.newFile("strains.xml");
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<FMPXMLRESULT xmlns=\"http://www.filemaker.com/fmpxmlresult\"><METADATA>"
				+ "<FIELD EMPTYOK=\"YES\" NAME=\"Strain name\" TYPE=\"TEXT\"/><FIELD EMPTYOK=\"YES\" NAME=\"Box no.\" TYPE=\"TEXT\"/>"
				+ "</METADATA><RESULTSET FOUND=\"2\">"
				+ "<ROW MODID=\"1\" RECORDID=\"1\"><COL><DATA>W303</DATA></COL><COL><DATA>4</DATA></COL></ROW>"
				+ "<ROW MODID=\"1\" RECORDID=\"2\"><COL><DATA>BY4741</DATA></COL><COL><DATA></DATA></COL></ROW>"
				+ "</RESULTSET></FMPXMLRESULT>").getBytes("UTF-8"));
		FilemakerImport fm = new FilemakerImport();
		fm.read(f);
		// as the structure import does
		DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
		for (LimsAttributeID id : fm.tableDecl.getAttributeList())
			decl.putAttribute(id, fm.tableDecl.getAttribute(id));
		// Attribute IDs drop the space and dot from the field names, while longName keeps the
		// field name as written.
		assertEquals("[Strainname, Boxno]", decl.getAttributeList().toString());
		assertEquals("Box no.", decl.getAttribute(1).longName);

		DocumentObjectTable table = new DocumentObjectTable();
		// getData takes row, then column: row 1 column 0 is the second row's strain name, and row
		// 0 column 1 is the first row's box.
		fm.toTable(table);
		assertEquals(2, table.getNumRows());
		assertEquals("BY4741", table.getData(1, 0).toString());
		assertEquals("4", table.getData(0, 1).toString());
	}
}
