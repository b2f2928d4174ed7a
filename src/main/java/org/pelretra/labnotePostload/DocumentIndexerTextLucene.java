/*
 * Maintains an on-disk Lucene full-text index of lab documents and answers searches against it.
 * Each document becomes one Lucene Document with an analyzed field per metadata item, plus a "has"
 * field per known object type set to yes or no. Every write opens a new IndexWriter, applies
 * deletes and adds, then closes it; closing the writer commits the changes and also drops the
 * cached reader, so the next search reopens the index and sees them. A search converts the
 * client's DocumentQuery tree recursively into a Lucene query, and the synchronized search methods
 * share one lazily opened reader and searcher.
 */
package org.pelretra.labnotePostload;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.ClassicAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIndexerText;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.ScoredDocument;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryAnd;
import org.pelretra.labnote.client.document.query.DocumentQueryAttribute;
import org.pelretra.labnote.client.document.query.DocumentQueryAuthor;
import org.pelretra.labnote.client.document.query.DocumentQueryDate;
import org.pelretra.labnote.client.document.query.DocumentQueryDocumentID;
import org.pelretra.labnote.client.document.query.DocumentQueryGroup;
import org.pelretra.labnote.client.document.query.DocumentQueryHas;
import org.pelretra.labnote.client.document.query.DocumentQueryIsTemplate;
import org.pelretra.labnote.client.document.query.DocumentQueryNot;
import org.pelretra.labnote.client.document.query.DocumentQueryOr;
import org.pelretra.labnote.client.document.query.DocumentQueryProject;
import org.pelretra.labnote.client.document.query.DocumentQuerySignedState;
import org.pelretra.labnote.client.document.query.DocumentQueryTag;
import org.pelretra.labnote.client.document.query.DocumentQueryTextcontent;
import org.pelretra.labnote.client.document.query.DocumentQueryTitle;

public class DocumentIndexerTextLucene implements DocumentIndexerText {
	
	/**
	 * Indexing and query parsing share this version and the analyzer below, so a query string is
	 * split into terms the same way as the stored text.
	 */
	private final Version version = Version.LUCENE_40;
	
	private Analyzer analyzer = new ClassicAnalyzer(version);
	/**
	 * Set only by the private constructor; the public no-arg constructor leaves it null.
	 */
	private Directory dir;
	/**
	 * Null means the next search must open a fresh reader; closeReader resets it after each
	 * commit.
	 */
	private IndexReader ireader;
	private IndexSearcher search;
	/**
	 * Non-null only for instances built by createInFile; used to detect a missing index folder and
	 * to create it before writing.
	 */
	private File location = null;
	
	/**
	 * The indexing and query code spell these field names as literals, so renaming one here alone
	 * changes nothing.
	 */
	private static final String FIELD_ID = "id";
	private static final String FIELD_CREATED = "created";
	private static final String FIELD_AUTHOR = "author";
	private static final String FIELD_LASTEDIT = "lastedit";
	private static final String FIELD_PROJECTS = "projects";
	private static final String FIELD_GROUPS = "groups";
	private static final String FIELD_TAGS = "tags";
	private static final String FIELD_TITLE = "title";
	private static final String FIELD_STATE = "state";
	private static final String FIELD_ATTRIBUTES = "attributes";
	private static final String FIELD_ISTEMPLATE = "istemplate";
	
	
	/**
	 * Leaves dir and location null; init does not configure this object but builds a separate
	 * file-backed instance and registers that one.
	 */
	public DocumentIndexerTextLucene() {
	}
	
	private DocumentIndexerTextLucene(Directory dir) {
		this.dir = dir;
	}

	public static DocumentIndexerTextLucene createInFile(File f) throws IOException{
		DocumentIndexerTextLucene index = new DocumentIndexerTextLucene(FSDirectory.open(f));
		// Keeping the folder lets openReader skip a folder that does not exist yet and lets
		// openWriter create it.
		index.location = f;
		return index;
	}
	
	public void init(Client client) throws IOException {
		File oldLucene = new File(new File(LocalConfigDir.getDataDir(), "localstore"), "lucene");
		File localstoreBasedir = new File(LocalConfigDir.getDataDir(), "lucene");
		// An index still at the older localstore/lucene path is moved to the data directory's
		// lucene folder before it is opened.
		if(oldLucene.exists()) oldLucene.renameTo(localstoreBasedir);
		
		DocumentIndexerTextLucene searchIndex = createInFile(localstoreBasedir);
		client.textIndexer = searchIndex;
	}

	/**
	 * Returns false without touching Lucene while a file-backed index folder is absent, so search
	 * can return an empty list instead of failing; once opened, the reader is reused until
	 * closeReader.
	 */
	private synchronized boolean openReader() throws IOException {
		if(ireader == null) {
			if(location != null) {
				if(!location.exists()) {
					return false;
				}
			}
			ireader = DirectoryReader.open(dir);
			search = new IndexSearcher(ireader);
		}
		return true;
	}
	
	/**
	 * The searcher still refers to the closed reader, but openReader replaces it together with
	 * ireader.
	 */
	private synchronized void closeReader() throws IOException {
		if(ireader != null) {
			ireader.close();
			ireader = null;
		}
	}
	
	/**
	 * CREATE_OR_APPEND makes the first write create the index and later writes add to it; the
	 * caller must end the writer through commitChanges or rollback.
	 */
	private IndexWriter openWriter() throws IOException {
		if(location != null) {
			location.mkdirs();
		}
		IndexWriterConfig config = new IndexWriterConfig(version, analyzer);
		config.setOpenMode(OpenMode.CREATE_OR_APPEND);
		IndexWriter w = new IndexWriter(dir, config);
		return w;
	}

	public void addDocument(LabstoryDocument doc) throws IOException {
		addDocument(Arrays.asList(doc));
	}

	public void addDocument(Collection<LabstoryDocument> docs) throws IOException {
		System.out.println("---- lucene index "+docs.size());
		
		IndexWriter w = openWriter();
		boolean ok = false;
		try {
			//remove docs before adding so we dont have duplicates
			for (LabstoryDocument doc : docs) {
				removeDocumentFromIndex(w, doc.info.documentID);
			}
			for (LabstoryDocument doc : docs) {
				addDocumentToIndex(w, doc);
			}
			ok = true;
		} finally {
			// Rollback discards the buffered changes and closes the writer; the exception then
			// propagates, so commitChanges is skipped.
			if(!ok) w.rollback();
		}
		commitChanges(w);
	}
	
	public void removeDocument(DocumentID id) throws IOException {
		removeDocument(Arrays.asList(id));
	}

	public void removeDocument(Collection<DocumentID> docs) throws IOException {
		IndexWriter w = openWriter();
		boolean ok = false;
		try {
			for (DocumentID id : docs) {
				removeDocumentFromIndex(w, id);
			}
			ok = true;
		} finally {
			if(!ok) w.rollback();
		}
		commitChanges(w);
	}

	/**
	 * The id field is a StringField holding one untokenized term, so this deletes exactly the
	 * entries with that id.
	 */
	private void removeDocumentFromIndex(IndexWriter w, DocumentID id) throws IOException {
		try {
			w.deleteDocuments(new Term("id", id.toString()));
		} catch(Exception ee) {
			ee.printStackTrace();
			throw new IOException(ee);
		}
	}
	
	/**
	 * Closing the writer commits and releases its lock; closing the reader makes the next search
	 * reopen it and see the committed state.
	 */
	private void commitChanges(IndexWriter w) throws IOException {
		w.close();
		closeReader();
	}

	private void addDocumentToIndex(IndexWriter w, LabstoryDocument ldoc) throws IOException {
		Document doc = new Document();
		// Not stored: the text can be searched but not read back from a hit; search reads back
		// only the stored id.
		doc.add(new TextField("contents", ldoc.getSearchFullText(), Store.NO));
		DocumentInfo info = ldoc.info;
		doc.add(new StringField("id", info.documentID.toString(), Store.YES));
		// DateTools at SECOND resolution gives a fixed-width, digits-only string whose text order
		// equals time order, which the range query on "created" relies on.
		doc.add(new TextField("created", DateTools.dateToString(new Date(info.dateCreate), DateTools.Resolution.SECOND), Store.YES));
		doc.add(new TextField("author", info.author.toString(), Store.YES));
		// Raw number text, not the DateTools format, so the date range conversion cannot be
		// applied to this field.
		doc.add(new TextField("lastedit", ""+info.dateLastEdit, Store.YES));
		// Elements are joined with spaces, so the analyzer yields one or more tokens per element
		// and a query on any one token matches.
		doc.add(new TextField("projects", collectionToSearchString(info.projects), Store.YES));
		doc.add(new TextField("groups", collectionToSearchString(info.group), Store.YES));
		doc.add(new TextField("tags", collectionToSearchString(info.tags), Store.YES));
		doc.add(new TextField("title", info.title, Store.YES));
		doc.add(new TextField("state", info.revstatus.getSignedState().toString(), Store.YES));
		doc.add(new TextField("attributes", collectionToSearchString(info.attributes.keySet()), Store.YES));
		// The istemplate query searches for the term "yes" in this field.
		doc.add(new TextField("istemplate", info.isTemplate ? "yes" : "no", Store.YES));
		//object types
		Set<String> obtypes = new HashSet<String>();
		for (DocumentObject dob : ldoc.getObjects() ) {
			String type = DocumentObject.getTypeForClass(dob.getClass());
			obtypes.add(type);
		}
		// Every known type gets a field, yes or no; DocumentQueryHas builds the same "has"+type
		// name when querying.
		for (String s : DocumentObject.getTypeNames()) {
			doc.add(new TextField("has"+s, obtypes.contains(s) ? "yes" : "no", Store.YES));
		}
		
		System.err.println("adding lucene "+doc);
		w.addDocument(doc);
	}

	/**
	 * Each element is followed by a space; an empty collection gives an empty string.
	 */
	private static <E> String collectionToSearchString(Collection<E> c) {
		StringBuilder sb = new StringBuilder();
		for (E e : c) {
			sb.append(e.toString());
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * A parse failure is reported as an IOException carrying the pretty-printed query; an
	 * unsupported clause escapes as a RuntimeException.
	 */
	public synchronized List<ScoredDocument> search(int numResult, DocumentQuery q) throws IOException {
		try {
			return search(numResult, convertLabnoteQuery(q));
		} catch(ParseException e) {
			System.out.println(e.getMessage());
			throw new IOException("Parse error for query " + q.prettyPrint());
		}
	}
	
	public synchronized List<ScoredDocument> search(int numResult, Query q) throws IOException {
		LinkedList<ScoredDocument> list = new LinkedList<ScoredDocument>();
		
		if(! openReader())  {
			return list;
		}
		
		
		// -1 asks for the default cap of 500 hits; any other value goes to Lucene as it is.
		if(numResult == -1) numResult = 500;
		TopDocs docs = search.search(q,numResult);
		for (ScoreDoc sdoc : docs.scoreDocs) {
			Document doc = search.doc(sdoc.doc);
			ScoredDocument res = new ScoredDocument();
			// The result holds only the stored id and the hit's score, in Lucene's rank order.
			res.id = new DocumentID(doc.get("id"));
			res.score = sdoc.score;
			list.add(res);
		}
		return list;
	}
	
	
	/**
	 * Recursive translation: each And, Or or Not node becomes a two-clause BooleanQuery around its
	 * converted children, and each leaf becomes a field query.
	 */
	private Query convertLabnoteQuery(DocumentQuery q) throws ParseException {
		if(q instanceof DocumentQueryAnd) {
			BooleanQuery bq = new BooleanQuery();
			bq.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryAnd)q).getA()), Occur.MUST));
			bq.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryAnd)q).getB()), Occur.MUST));
			return bq;
		} else if(q instanceof DocumentQueryOr) {
			BooleanQuery bq = new BooleanQuery();
			// With no MUST clause beside them, at least one SHOULD clause has to match, which
			// gives OR.
			bq.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryOr)q).getA()), Occur.SHOULD));
			bq.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryOr)q).getB()), Occur.SHOULD));
			return bq;
		} else if(q instanceof DocumentQueryNot) {
			BooleanQuery bq = new BooleanQuery();
			// A BooleanQuery made only of MUST_NOT clauses matches nothing, so all documents are
			// matched first and then the child's matches are excluded.
			bq.add(new MatchAllDocsQuery(), Occur.MUST);
			bq.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryNot)q).getA()), Occur.MUST_NOT));
			return bq;
		} else if(q instanceof DocumentQueryAuthor) {
			return createTerm("author", ((DocumentQueryAuthor)q).getSearchString());
		} else if(q instanceof DocumentQueryGroup) {
			return createTerm("groups", ((DocumentQueryGroup)q).getSearchString());
		} else if(q instanceof DocumentQueryProject) {
			return createTerm("projects", ((DocumentQueryProject)q).getSearchString());
		} else if(q instanceof DocumentQueryTag) {
			return createTerm("tags", ((DocumentQueryTag)q).getSearchString());
		} else if(q instanceof DocumentQueryAttribute) {
			return createTerm("attributes", ((DocumentQueryAttribute)q).getSearchString());
		} else if(q instanceof DocumentQueryTextcontent) {
			return createTerm("contents", ((DocumentQueryTextcontent)q).getSearchString());
		} else if(q instanceof DocumentQueryTitle) {
			return createTerm("title", ((DocumentQueryTitle)q).getSearchString());
		} else if(q instanceof DocumentQueryIsTemplate) {
			return createTerm("istemplate", "yes");
		} else if(q instanceof DocumentQueryHas) {
			return createTerm("has"+((DocumentQueryHas)q).getSearchString(), "yes");
		} else if(q instanceof DocumentQuerySignedState) {
			return createTerm("state", ((DocumentQuerySignedState)q).getSearchString());
		} else if(q instanceof DocumentQueryDocumentID) {
			// Bypasses createTerm so the whole id stays one exact term matching the untokenized
			// StringField.
			return new TermQuery(new Term("id", ((DocumentQueryDocumentID)q).getSearchString()));
		} else if(q instanceof DocumentQueryDate) {
			DocumentQueryDate d = (DocumentQueryDate)q;
			BytesRef bfrom = datetoBytes(d.dateFrom);
			BytesRef bto = datetoBytes(d.dateTo);
			// A null bound becomes an open end with its flag false; for example, only dateFrom
			// gives created >= dateFrom with no upper limit.
			return new TermRangeQuery("created",bfrom,bto,(bfrom!=null),(bto!=null));
		} else {
			throw new RuntimeException("Not supported clause " + q.getClass());
		}
	}
	
	private static BytesRef datetoBytes(Date date) {
		if(date == null) return null;
		// Must use the same resolution as addDocumentToIndex, or the bytes would not compare
		// against the stored strings.
		return new BytesRef(DateTools.dateToString(date, DateTools.Resolution.SECOND).getBytes());
	}

	/**
	 * Characters other than letters, digits and @-_. become spaces, so query syntax such as : ( )
	 * * or quotes never reaches the parser; "foo:bar" is parsed as the two terms foo and bar in
	 * the given field.
	 */
	private Query createTerm(String field, String search) throws ParseException {
		//replace everything except letters, digits and @-_. with spaces
		StringBuilder sb = new StringBuilder();
		for (char c : search.toCharArray()) {
			if( Character.isLetter(c) || Character.isDigit(c) || "@-_.".indexOf(c)!=-1) {
				sb.append(c);
			} else {
				sb.append(' ');
			}
		}
		return new QueryParser(version, field, analyzer).parse(sb.toString());
	}
	
	/**
	 * Standalone check that prints what the classic parser makes of a range expression; the
	 * indexer never calls it.
	 */
	public static void main(String[] args) {
		Version version = Version.LUCENE_40;
		Analyzer analyzer = new ClassicAnalyzer(version);
		QueryParser p = new QueryParser(version, "foo", analyzer);
		
		try {
			Query q = p.parse("date:[13/13/2000 TO 10/1/2000] ");
			System.out.println(q.getClass());
			System.out.println("-"+q+"-");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void eventConnectedToServer() throws IOException {
		
	}
	
	/**
	 * deleteAll followed by close commits an empty index; the cached reader is dropped as for
	 * other writes.
	 */
	public void clearIndex() throws IOException {
		IndexWriter w = openWriter();
		w.deleteAll();
		commitChanges(w);

	}

}
