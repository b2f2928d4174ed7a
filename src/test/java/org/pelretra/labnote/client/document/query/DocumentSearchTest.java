/*
 * Checks document search over a local store filled once before the class with four documents by
 * two authors. Each document has a title, creation day, template flag, tag and one text section.
 * Queries go through DocumentQueryParser and Client.searchLocally, and titles gathers the matched
 * titles into a sorted set, so results compare regardless of order. Other tests print queries with
 * prettyPrint and parse them again, expect each parser's own exception on unbalanced input, and
 * call matchesInfo directly on a DocumentInfo.
 */
package org.pelretra.labnote.client.document.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.client.profile.AuthorProfile;

/**
 * Query-language and full-text searches over the local store, through the Lucene indexer
 * that PostloaderQT installs
 */
public class DocumentSearchTest {
	/**
	 * All the documents stay in this one store for every test in the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static Client client;

	@BeforeClass
	public static void store() throws Exception {
		client = TestClients.start(tmp.getRoot());
		AuthorProfile ada = TestClients.newAuthor(client, "Ada Lab");
		AuthorProfile bob = TestClients.newAuthor(client, "Bob O'Bench"); // its ids split into words
		add(ada, "Buffer recipe", "01/15/2010", false, "ph buffer", "chem");
		add(ada, "Western blot", "03/10/2011", false, "antibody incubation", "bio");
		add(bob, "Cloning plan", "02/20/2010", true, "plasmid ligation", "bio");
		add(bob, "Buffer check", "06/01/2012", false, "ph meter", "lab");
	}

	private static void add(AuthorProfile author, String title, String day, boolean template, String text, String tag)
			throws Exception {
		// The pause of two milliseconds puts each createNewDocumentInfo call in a later
		// millisecond than the previous one.
		Thread.sleep(2);
		DocumentInfo info = author.createNewDocumentInfo();
		info.title = title;
		// The day is parsed at midnight; one hour (3600000 ms) is added so the creation time lies
		// inside the day, which the range ending on a document's own day relies on.
		info.dateCreate = new SimpleDateFormat("MM/dd/yyyy").parse(day).getTime() + 3600000;
		info.isTemplate = template;
		info.tags.add(new TagID(tag));
		LabstoryDocument doc = new LabstoryDocument(info);
		DocumentObjectText ob = new DocumentObjectText();
		ob.text.add(new TextElementString(text));
		doc.addObject(ob);
		// Documents are stored but never committed or signed, so all four match state:unsigned.
		client.storeDocumentLocally(doc);
	}

	@AfterClass
	public static void stop() throws Exception {
		client.shutdown();
	}

	/**
	 * The TreeSet sorts the titles and collapses any duplicate hits.
	 */
	private static Set<String> titles(String query) throws Exception {
		Set<String> set = new TreeSet<String>();
		for (DocumentSearchResultEntry e : client.searchLocally(DocumentQueryParser.parse(query)))
			set.add(e.doc.title);
		return set;
	}

	private static Set<String> set(String... s) {
		return new TreeSet<String>(java.util.Arrays.asList(s));
	}

	@Test
	public void queriesFindTheRightDocuments() throws Exception {
		// The author query uses the address form of the author ID, matching only the first
		// author's two documents.
		assertEquals(set("Buffer recipe", "Western blot"), titles("author:Ada.Lab@example.com"));
		assertEquals(set("Western blot", "Cloning plan"), titles("tag:bio"));
		assertEquals(set("Buffer recipe", "Buffer check"), titles("title:buffer"));
		assertEquals(set("Cloning plan"), titles("istemplate"));
		assertEquals(set("Buffer recipe", "Western blot", "Cloning plan", "Buffer check"), titles("state:unsigned"));
		// A range over the first year finds the two documents created then; an open "from" range
		// finds only the latest document.
		assertEquals(set("Buffer recipe", "Cloning plan"), titles("date:[01/01/2010 to 12/31/2010]"));
		assertEquals(set("Buffer check"), titles("date:[from 01/01/2012]"));
		// A bare word searches the content and matches the two texts containing it.
		assertEquals(set("Buffer recipe", "Buffer check"), titles("ph"));
		assertEquals(set("Cloning plan"), titles("content:ligation"));
		// NOT over the grouped OR removes the chem-tagged document and the template, leaving two.
		assertEquals(set("Western blot", "Buffer check"), titles("NOT (tag:chem OR istemplate)"));
		assertEquals(set("Buffer recipe"), titles("title:buffer AND NOT tag:lab"));
	}

	@Test
	public void groupFollowedByAndKeepsTheRest() throws Exception {
		// The bracketed OR alone matches three documents; the AND after the group must still apply
		// and narrow them to one.
		assertEquals(set("Western blot"), titles("(tag:bio OR tag:lab) AND author:Ada.Lab@example.com"));
	}

	@Test
	public void printedDateQueryParsesBack() throws Exception {
		DocumentQuery q = DocumentQueryParser.parse("date:[02/01/2010 to 03/31/2011]");
		// The printed query must parse to one that prints the same, and it must still find the two
		// documents in the range.
		DocumentQuery back = DocumentQueryParser.parse(q.prettyPrint());
		assertEquals(q.prettyPrint(), back.prettyPrint());
		assertEquals(set("Cloning plan", "Western blot"), titles(q.prettyPrint()));
	}

	/**
	 * A printed query parses back to the same query: NOT before AND keeps its grouping, and a
	 * title with quotes and a backslash keeps them
	 */
	@Test
	public void printedQueriesParseBack() throws Exception {
		// Built directly, NOT applies only to the tag query; the printed form must keep that
		// grouping so the parsed query still finds exactly one document.
		DocumentQuery q = new DocumentQueryAnd(new DocumentQueryNot(new DocumentQueryTag("lab")), new DocumentQueryTitle("buffer"));
		assertEquals(set("Buffer recipe"), titles(q.prettyPrint()));
		// Printing must escape the quotes and the backslash so that parsing gives back the same
		// title.
		q = new DocumentQueryTitle("5\" tube \"A\\B\"");
		assertEquals(q.prettyPrint(), DocumentQueryParser.parse(q.prettyPrint()).prettyPrint());
	}

	@Test
	public void storingOneDocumentKeepsTheAuthorsOthersFound() throws Exception {
		// Storing the found document again must not drop the index entries of its author's other
		// documents, which the search below still finds.
		for (DocumentSearchResultEntry e : client.searchLocally(DocumentQueryParser.parse("title:check")))
			client.storeDocumentLocally(client.getDocument(e.doc.documentID));
		assertEquals(set("Cloning plan", "Buffer check"), titles("ligation OR meter"));
	}

	@Test
	public void dateRangeEndingOnTheDocumentsDayFindsIt() throws Exception {
		// Both bounds on the document's own day still find it, so the upper bound covers the whole
		// day.
		assertEquals(set("Buffer check"), titles("date:[06/01/2012 to 06/01/2012]"));
	}

	@Test
	public void unmatchedBracketOrQuoteGivesTheParsersOwnException() {
		// An unclosed bracket in a document query, and an unclosed bracket or quote in a LIMS
		// query, each raise that parser's own exception type.
		assertThrows(DocumentQueryParseException.class, () -> titles("(tag:bio OR tag:lab"));
		assertThrows(LimsQueryParser.QueryParseError.class, () -> LimsQueryParser.parse("(name = \"A\""));
		assertThrows(LimsQueryParser.QueryParseError.class, () -> LimsQueryParser.parse("name = \"abc"));
	}

	@Test
	public void titleAndIdQueriesMatchTheirField() throws Exception {
		DocumentInfo info = new DocumentInfo();
		info.title = "Buffer recipe";
		info.tags.add(new TagID("other"));
		assertEquals(true, new DocumentQueryTitle("buffer recipe").matchesInfo(info));
		assertEquals(false, new DocumentQueryTitle("other").matchesInfo(info));
		info.documentID = new DocumentID("doc-17");
		// A document ID query matches only the document ID field, not the author's text.
		assertEquals(true, new DocumentQueryDocumentID("doc-17").matchesInfo(info));
		assertEquals(false, new DocumentQueryDocumentID(info.author.toString()).matchesInfo(info));
	}
}
