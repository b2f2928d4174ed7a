/*
 * Keeps each locally stored document as one row of the labstory_documents1 table plus two files in
 * a data directory: a revision file with blobs and committed revisions, and a working-copy file.
 * The row maps the document ID to an integer that names both files. It also caches the revision
 * status (current revision, derived-from revisions, compressed revision graph, signers) and the
 * serialized document info. Operations look up that integer, open the revision file for the length
 * of one call, and after a change rewrite the row by deleting and reinserting it. A current
 * revision of null means no revision, BlobID.ZERO means the working copy is current, and any other
 * ID is a committed revision; init must run before any other method.
 */
package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RandomAccessibleFile;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.RevisionFile;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;

public class DocumentStorageSQL implements DocumentStorage, Serializable {

	/**
	 * Directory "docfiles" under the data dir, set by init; it holds "<n>.revfile" and "<n>.wc",
	 * where n is the documentfile integer from the document's row.
	 */
	private File localstoreBasedir = null;
	/**
	 * Supplies the db used by every table query; it stays null until init sets it.
	 */
	private Client client;

	@Override
	public void init(Client client) throws IOException {
		this.client = client;
		localstoreBasedir = new File(LocalConfigDir.getDataDir(), "docfiles");
		if (!localstoreBasedir.exists()) {
			localstoreBasedir.mkdirs();
		}

		// The table is created only when missing; documentid is the primary key, so a document has
		// at most one row, and updateSQL changes a row by deleting and reinserting it.
		if (!client.db.tableExists("labstory_documents1")) {
			try {
				client.db
						.execOneStatement("CREATE TABLE labstory_documents1 ("
								+ "documentid              VARCHAR(32768) PRIMARY KEY,"
								+ "documentfile            INTEGER NOT NULL,"
								+ "derivesrevision         VARCHAR(32768) NOT NULL,"
								+ "availablerevisions      VARCHAR(32768) NOT NULL,"
								+ "currentrevision         VARCHAR(32768),"
								+ "documentinfo            VARCHAR(32768),"
								+ "documentsigners         VARCHAR(32768) NOT NULL" + ");");
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}

		// ad hoc upgrade
		try {
			// Rows whose availablerevisions string lacks the "1 " prefix are in the older format
			// (getRevisionStatus uses an empty graph for them); one such row makes every document
			// go through finishDocument, which rebuilds its row from the revision file.
			boolean needRedo = false;
			PreparedStatement st = client.db
					.prepareStatement("SELECT availablerevisions FROM labstory_documents1;");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				if (!rs.getString(1).startsWith("1 ")) {
					needRedo = true;
					System.out.println("Need redo docstore sql index");
				}
			}
			rs.close();
			st.close();

			if (needRedo) {
				for (DocumentID id : getDocumentIDs()) {
					finishDocument(id);
				}
			}
		} catch (SQLException e) {
			// SQL errors in the upgrade are printed rather than thrown, so init still completes.
			e.printStackTrace();
		}
	}

	@Override
	public DocumentInfo getDocumentInfo(DocumentID id) {
		// Returns null when no row matches or on an SQL error; the revision status comes from a
		// second query on the same row, so a found row should also yield a status.
		try {
			PreparedStatement st = client.db
					.prepareStatement("SELECT documentid,documentinfo FROM labstory_documents1 WHERE documentid=?;");
			st.setString(1, id.toString());
			ResultSet rs = st.executeQuery();

			DocumentInfo info = null;

			while (rs.next()) {
				String s = rs.getString(2);
				info = new DocumentInfo();
				info.fromTuple(TupleFormat.parseString(s));
				info.documentID = id;
				info.revstatus = getRevisionStatus(id);
				if (info.revstatus == null) {
					throw new RuntimeException("No revstatus for document " + id);
				}
			}

			rs.close();
			st.close();
			return info;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	// return documentfile if present
	@SuppressWarnings("resource")
	private Integer getDocumentInt(DocumentID id) throws IOException {
		// SQL errors become IOException; a null result is how the other methods detect that a
		// document is not stored.
		try {
			PreparedStatement st = client.db
					.prepareStatement("SELECT documentid,documentfile FROM labstory_documents1 WHERE documentid=?;");
			st.setString(1, id.toString());
			ResultSet rs = st.executeQuery();

			Integer i = null;
			while (rs.next()) {
				i = rs.getInt(2);
			}

			rs.close();
			st.close();
			return i;
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** Return input stream for the given document and blob ID. Reads working copy if id=0 */
	@SuppressWarnings("resource")
	@Override
	public InputStream getBlobInputStream(DocumentID did, BlobID rid) throws IOException {
		// Existence is checked through the row first; for ZERO the caller gets a plain stream on
		// the working copy file, otherwise a stream that owns its own RevisionFile handle, and the
		// caller must close either one.
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null) {
			throw new IOException("Document does not exist");
		}
		if (rid.equals(BlobID.ZERO)) {
			File fWC = getWcFile(did);
			return new FileInputStream(fWC);
		} else {
			return openBlobStream(fRevfile, rid);
		}
	}

	@SuppressWarnings("resource")
	private static RevisionFile openRevisionFile(File f) throws IOException {
		// Each call opens a new handle in "rw" mode, and every caller has to close the returned
		// RevisionFile itself.
		return new RevisionFile(new RandomAccessibleFile(f, "rw"));
	}

	/**
	 * A stream of one object of the revision file, which has the file open of its own and closes
	 * it when closed
	 */
	private static InputStream openBlobStream(File fRevfile, BlobID rid) throws IOException {
		// When the object stream cannot be opened, the handle is closed here before rethrowing; on
		// success ownership of the handle passes to the returned stream.
		final RevisionFile revfile = openRevisionFile(fRevfile);
		try {
			return new FilterInputStream(revfile.getInputStreamForObjectFile(rid)) {
				@Override
				public void close() throws IOException {
					// The object stream is closed before the revision file it reads from.
					super.close();
					revfile.close();
				}
			};
		} catch (IOException e) {
			revfile.close();
			throw e;
		}
	}

	/**
	 * Blobs of a document read from the revision file open the file again for each read, so the
	 * document does not keep it open
	 */
	private static BlobDataSourceFactory revfileSources(final File fRevfile) {
		// cleanup has nothing to release because each stream from getInputStream closes its own
		// revision file handle.
		return new BlobDataSourceFactory() {
			public BlobDataSource getSource(DocumentID id, final BlobID blobID) {
				return new BlobDataSource() {
					public InputStream getInputStream() throws IOException {
						return openBlobStream(fRevfile, blobID);
					}

					public void cleanup() throws IOException {
					}
				};
			}
		};
	}

	/** Return document for the given revID. Currentversion if revID=null. workingcopy if revID=0 */
	@Override
	public LabstoryDocument getDocument(DocumentID id) throws IOException {
		// Passing null selects the revision stored as current in the table.
		return getDocument(id, null);
	}

	/** Return document for the given revID. Currentversion if revID=null. workingcopy if revID=0 */
	public LabstoryDocument getDocument(DocumentID did, BlobID revid) throws IOException {
		// When revid is null or ZERO the status is read from the table and null is resolved to the
		// stored current revision; if the requested revision differs from the stored one the
		// cached status is dropped. Example: stored R1 and revid null gives revid R1 and the
		// cached status is kept; stored R1 and revid ZERO drops it.
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null) {
			return null;
		}
		@SuppressWarnings("resource")
		RevisionFile revfile = openRevisionFile(fRevfile);

		RevisionStatus st = null;
		if ((revid == null) || revid.equals(BlobID.ZERO)) {
			st = getRevisionStatus(did);
			System.err.println("GetDoc, Revision status says ver: " + st.getRevision()
					+ "   req ver " + revid);

			if (revid == null) {
				revid = st.getRevision();
			}
			// use cache
			if (!LabnoteUtil.equalsNull(revid, st.getRevision())) {
				st = null;
				System.err.println("not using cache");
			}
		}

		LabstoryDocument doc;
		// revid is still null only when the row has no current revision, so the result is an empty
		// document carrying just the ID.
		if (revid == null) {
			DocumentInfo info = new DocumentInfo();
			info.documentID = did;
			doc = new LabstoryDocument(info);
		}
		else if (revid.equals(BlobID.ZERO)) {
			// get working copy
			System.err.println("Getting working copy");
			// Blobs referenced by the working copy are read on demand from the revision file; on
			// failure revfile is closed before rethrowing, and the finally block closes the input
			// stream in every case.
			File fWC = getWcFile(did);
			FileInputStream is = null;
			try {
				is = new FileInputStream(fWC);
				doc = DocumentIO.readDocument(is, revfileSources(fRevfile));
			} catch (IOException | RuntimeException e) {
				revfile.close();
				throw e;
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} else {
			// The first file of a revision is the document body, the same order commitChanges uses
			// when writing revisions.
			Revision revision = revfile.getRevision(revid);
			@SuppressWarnings("resource")
			InputStream is = revfile.getInputStreamForObjectFile(revision.getFiles().get(0));
			try {
				doc = DocumentIO.readDocument(is, revfileSources(fRevfile));
			} catch (IOException | RuntimeException e) {
				revfile.close();
				throw e;
			}
			is.close();
		}
		// cache status

		if (st == null) {
			Revision revision = revfile.getRevision(revid);
			st = new RevisionStatus(revid, revision, revfile, doc.getSignedBy());
		}
		doc.info.revstatus = st;
		// The handle is closed only after the status is built, because the RevisionStatus
		// constructor reads from revfile.
		revfile.close();

		return doc;
	}

	/**
	 * Store the document locally as working copy.
	 */
	@Override
	public void storeDocumentLocally(LabstoryDocument doc) throws IOException {
		try {
			// A document without a row gets one through createDocument, which assigns the file
			// number used by both file paths.
			DocumentID did = doc.info.documentID;
			File fRevfile = getRevisionFile(did);
			if (fRevfile == null) {
				// try to create the document
				createDocument(doc.info.documentID);
				fRevfile = getRevisionFile(did);
				if (fRevfile == null) {
					throw new IOException("Failed to create document");
				}
			}
			RevisionFile revfile = openRevisionFile(fRevfile);

			File fWC = getWcFile(did);
			FileOutputStream out = new FileOutputStream(fWC);
			DocumentIO.saveDocument(doc, revfile, out, revfileSources(fRevfile));
			out.close();

			// cached status - no need to read it from the disk file
			RevisionStatus prevstat = doc.info.revstatus;
			if (prevstat == null) {
				revfile.close();
				throw new IOException("Missing revision information");
			}
			// The new status is always ZERO and modified. After a committed revision R the working
			// copy derives from exactly {R}; otherwise the earlier derives set is kept. Example:
			// saving a checkout of R5 gives derives {R5}, and saving again keeps {R5}.
			if (prevstat.getRevision() != null && !prevstat.getRevision().equals(BlobID.ZERO)) {
				// set previous revision as the one derived from
				HashSet<BlobID> derives = new HashSet<BlobID>();
				derives.add(prevstat.getRevision());
				doc.info.revstatus = new RevisionStatus(BlobID.ZERO, true,
						derives, new CompressedRevisionGraph(revfile), doc.getSignedBy());
			} else {
				doc.info.revstatus = new RevisionStatus(BlobID.ZERO, true,
						prevstat.getDerives(), new CompressedRevisionGraph(revfile),
						doc.getSignedBy());
			}
			revfile.close();
			// The revision graph was computed while revfile was open; the row is then rewritten
			// with the new status.
			updateSQL(doc.info);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** Convert a collection to a tuple of the elements' string forms. */
	private static String tupleSeparate(Collection<?> set) {
		// An empty collection gives an empty tuple; element order follows the collection's
		// iteration order.
		TupleFormat tf = new TupleFormat();
		for (Object x : set) {
			tf.addElement(x.toString());
		}
		return tf.toString();
	}

	private static Collection<BlobID> getBlobsFromTuple(String s) {
		// Parses the tuples written by tupleSeparate; the set collapses duplicate IDs.
		Set<BlobID> set = new HashSet<BlobID>();
		TupleFormat tf = TupleFormat.parseString(s);

		for (String x : tf.iterator(String.class)) {
			set.add(new BlobID(x));
		}
		return set;
	}

	private static Collection<AuthorID> getAuthorsFromTuple(String s) {
		Set<AuthorID> set = new HashSet<AuthorID>();
		TupleFormat tf = TupleFormat.parseString(s);

		for (String x : tf.iterator(String.class)) {
			set.add(AuthorID.parseID(x));
		}
		return set;
	}

	private void deleteSQL(DocumentID id) throws SQLException {
		// A document without a row makes the DELETE affect no rows, without error.
		PreparedStatement stDelete = client.db
				.prepareStatement("DELETE FROM labstory_documents1 WHERE documentid=?;");
		stDelete.setString(1, id.toString());
		stDelete.execute();
		stDelete.close();
	}

	private void insertSQL(DocumentInfo info, Integer fileInt) throws SQLException {
		// Parameters follow the CREATE TABLE column order; info.revstatus must not be null.
		RevisionStatus rs = info.revstatus;

		System.err.println("Insert sql for " + info.title);
		System.err.println("Inserting: " + info.revstatus);

		PreparedStatement stInsert = client.db
				.prepareStatement("INSERT INTO labstory_documents1 VALUES(?,?,?,?,?,?,?);");

		stInsert.setString(1, info.documentID.toString());
		stInsert.setInt(2, fileInt);
		stInsert.setString(3, tupleSeparate(rs.getDerives()));
		stInsert.setString(4, rs.revgraph
				.getCompressedString());
		// A null current revision is stored as SQL NULL, which getRevisionStatus detects with
		// wasNull.
		if (rs.getRevision() == null) {
			stInsert.setString(5, null);
		} else {
			stInsert.setString(5, rs.getRevision().toString());
		}
		stInsert.setString(6, info.toTuple().toString());
		stInsert.setString(7, tupleSeparate(rs.getSignedBy()));

		stInsert.execute();
		stInsert.close();
	}

	private void updateSQL(DocumentInfo info) throws IOException, SQLException {
		// update sql
		Integer filei = getDocumentInt(info.documentID);
		if (filei == null) {
			throw new IOException("Document does not exist (internal)");
		}

		deleteSQL(info.documentID);
		insertSQL(info, filei);
		client.db.printTable("labstory_documents1");
	}

	@Override
	public RevisionStatus getRevisionStatus(DocumentID id) {

		try {
			// Returns null when no row matches; SQL errors are thrown as RuntimeException, while
			// most other methods throw IOException.
			PreparedStatement st = client.db
					.prepareStatement("SELECT documentid,derivesrevision,availablerevisions,currentrevision,documentsigners FROM labstory_documents1 WHERE documentid=?;");
			st.setString(1, id.toString());

			ResultSet rs = st.executeQuery();

			RevisionStatus revstat = null;

			while (rs.next()) {
				String sCurRev = rs.getString("currentrevision");
				BlobID currentRevision;
				if (rs.wasNull()) {
					currentRevision = null;
				} else {
					currentRevision = new BlobID(sCurRev);
				}
				// The modified flag is not stored: it is derived from whether the current revision
				// equals ZERO.
				boolean isModified = LabnoteUtil.equalsNull(currentRevision, BlobID.ZERO);
				Collection<BlobID> derives = getBlobsFromTuple(rs.getString("derivesrevision"));
				Collection<AuthorID> signers = getAuthorsFromTuple(rs
						.getString("documentsigners"));
				String avail = rs.getString("availablerevisions");
				CompressedRevisionGraph revgraph = new CompressedRevisionGraph();
				// Graph strings without the "1 " prefix use the empty graph; init applies the same
				// prefix test.
				if (avail.startsWith("1 ")) {
					revgraph = new CompressedRevisionGraph(avail);
				}
				revstat = new RevisionStatus(currentRevision, isModified, derives, revgraph,
						signers);
			}

			rs.close();
			st.close();
			return revstat;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Commit the working copy as a new revision and link it to the current revision.
	 * Returns true if commit was successful.
	 * TODO: split the method somehow.
	 */
	@SuppressWarnings("resource")
	@Override
	public boolean commitChanges(AuthorID committer, String deviceName, DocumentID id)
			throws IOException {
		// Acts only when the stored current revision is ZERO, otherwise returns false and writes
		// nothing.
		File fRevfile = getRevisionFile(id);
		if (fRevfile == null) {
			throw new IOException("The document is not stored locally: " + id.toString());
		}
		File fWC = getWcFile(id);

		boolean ret = false;
		RevisionStatus rstatus = getRevisionStatus(id);
		if (BlobID.ZERO.equals(rstatus.getRevision())) {
			try {

				// write document file
				RevisionFile revfile = openRevisionFile(fRevfile);
				// The working copy is parsed to learn its object blobs; getDocument opens its own
				// handle on the same file while revfile is open.
				LabstoryDocument doc = getDocument(id, BlobID.ZERO);
				// The raw bytes of the working copy file are stored as the body blob, which then
				// comes first in the revision's file list.
				BlobID idDocumentBody = revfile.writeObject(fWC, "bo");
				long timestamp = System.currentTimeMillis();

				LinkedList<BlobID> files = new LinkedList<BlobID>();
				files.add(idDocumentBody);
				files.addAll(doc.objectBlobs.keySet());

				// The working copy's derives set becomes the parents of the new revision.
				Revision rev = new Revision(null, timestamp, committer
						.toString(), deviceName, files, rstatus.getDerives());
				ret = revfile.writeRevision(rev);

				// createStatus throws when the written revision has a null or ZERO ID.
				doc.info.revstatus = createStatus(rev, revfile, doc);

				// update sql
				updateSQL(doc.info);

				// delete working copy
				fWC.delete();
				revfile.close();
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}

		return ret;
	}

	private RevisionStatus createStatus(Revision rev, RevisionFile revfile,
			LabstoryDocument doc) throws IOException {
		// A status may only point to a real committed revision, never to null or the working copy.
		if ((rev.getCurrentRevision() == null)
				|| rev.getCurrentRevision().equals(BlobID.ZERO)) {
			throw new IOException("zero or null revision");
		}
		return new RevisionStatus(rev.getCurrentRevision(), rev, revfile, doc.getSignedBy());
	}

	/**
	 * Move working directory to given revision Cannot move to working directory
	 */
	@SuppressWarnings("resource")
	@Override
	public void checkoutRevision(DocumentID did, BlobID revisionID)
			throws IOException {
		// Any existing working copy is deleted after the row is rewritten, without checking for
		// unsaved changes.
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null) {
			throw new IOException("The document is not stored locally: " + did.toString());
		}

		if (revisionID.equals(BlobID.ZERO)) {
			throw new IOException("Cannot checkout working copy");
		}
		try {
			RevisionFile revfile = openRevisionFile(fRevfile);
			Revision revision = revfile.getRevision(revisionID);
			if (revision == null) {
				revfile.close();
				throw new IOException("Revision " + revisionID + " does not exist");
			}

			// generate document to refresh documentinfo cache
			// TODO: Is this a bottleneck?
			LabstoryDocument doc = getDocument(did, revisionID);

			doc.info.revstatus = createStatus(revision, revfile, doc);
			// update sql
			updateSQL(doc.info);

			File fWC = getWcFile(did);
			if (fWC.exists()) {
				fWC.delete();
			}

			revfile.close();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Delete the given revision. If it is the current revision, a head is checked out.
	 * If rid is zero, will revertChanges. Will give error if the document does not exist.
	 */
	@SuppressWarnings({ "resource", "unchecked", "rawtypes" })
	@Override
	public void deleteRevision(DocumentID did, BlobID rid) throws IOException {
		// The blob is deleted before deciding what becomes current. A current revision that was
		// deleted is replaced by a head, or by no revision when none is left; otherwise the row
		// keeps its revision, derives and signers and only the graph is recomputed.
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null) {
			throw new IOException("The document is not stored locally: " + did.toString());
		}

		if (rid.equals(BlobID.ZERO)) {
			revertChanges(did);
		} else {
			// check current revstatus
			RevisionStatus st = getRevisionStatus(did);
			if (st == null) {
				throw new IOException("No revision status - reindex the database");
			}

			System.err.println("delete rev " + rid);
			System.err.println("cur rev before " + st.getRevision());
			// delete revision
			RevisionFile revfile = openRevisionFile(fRevfile);
			revfile.deleteObject(rid);

			try {
				// check if we deleted the current revision
				if (LabnoteUtil.equalsNull(st.getRevision(), rid)) {
					System.err.println("######## picking a new one");
					// delete current revision, checkout new one
					Collection<BlobID> heads = revfile.getHeads();
					if (!heads.isEmpty()) {
						// The head chosen is the first in the iteration order of the collection
						// getHeads returns.
						BlobID newrid = heads.iterator().next();
						checkoutRevision(did, newrid);
					} else {
						checkoutNullRevision(did, revfile);
					}

				} else {
					// The stored document info is reused so title and other info fields survive
					// the row rewrite.
					DocumentInfo curinfo = getDocumentInfo(did);
					// do not delete it, but fix the revision graph
					RevisionStatus newstat = curinfo.revstatus;
					newstat = new RevisionStatus(newstat.getRevision(), newstat
							.isModified(), newstat.getDerives(), new CompressedRevisionGraph(revfile),
							newstat.getSignedBy());
					curinfo.revstatus = newstat;

					// update sql
					updateSQL(curinfo);
					System.err.println("#########keeping  " + st.getRevision() + "     "
							+ curinfo.revstatus.getRevision());
				}

				System.err.println("############## cur rev after edit "
						+ getDocumentInfo(did).revstatus.getRevision());
			} catch (SQLException e) {
				throw new IOException(e);
			}

			revfile.close();
		}
	}

	private void checkoutNullRevision(DocumentID id, RevisionFile revfile) throws IOException,
			SQLException {
		// The row is reset to no revision, not modified, empty derives and signers, and the graph
		// of the remaining revisions; the documentinfo column becomes that of a fresh
		// DocumentInfo.
		DocumentInfo info = new DocumentInfo();
		info.documentID = id;
		info.revstatus = new RevisionStatus(null, false, new LinkedList<BlobID>(),
				new CompressedRevisionGraph(revfile), new HashSet<AuthorID>());
		updateSQL(info);
	}

	/** Deletes the document */
	@Override
	public void removeDocument(DocumentID id) throws IOException {
		try {
			// Both files are deleted if present, then the row; a missing file is skipped, but a
			// missing row is an error.
			File fRevFile = getRevisionFile(id);
			if (fRevFile == null) {
				throw new IOException("Document does not exist: " + id);
			}
			if (fRevFile.exists()) {
				fRevFile.delete();
			}
			File fWC = getWcFile(id);
			if (fWC.exists()) {
				fWC.delete();
			}

			// remove from sql
			deleteSQL(id);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	private File getRevisionFile(DocumentID id) throws IOException {
		// Only builds the path, so the file may not exist yet; null means no row, and any
		// exception is wrapped as IOException.
		try {
			Integer i = getDocumentInt(id);
			if (i == null) {
				return null;
			}
			return new File(localstoreBasedir, i + ".revfile");
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private File getWcFile(DocumentID id) throws IOException {
		// Uses the same file number as the revision file; callers look up the revision file first,
		// so the row exists here.
		Integer i = getDocumentInt(id);
		if (i != null) {
			return new File(localstoreBasedir, i + ".wc");
		} else {
			return null;
		}
	}

	/**
	 * Get map of revisionid => revision pairs for the given document. Does NOT
	 * include the working copy (0000...)!
	 */
	@Override
	public Map<BlobID, Revision> getIdRevisionMap(DocumentID id) throws IOException {
		// Without a row or a revision file the map is empty; the working copy never appears
		// because it is not stored in the revision file.
		Map<BlobID, Revision> map = new HashMap<BlobID, Revision>();
		File f = getRevisionFile(id);
		if ((f != null) && f.exists()) {
			RevisionFile rf = openRevisionFile(f);
			for (BlobID rid : rf.getRevisionIDs()) {
				map.put(rid, rf.getRevision(rid));
			}
			rf.close();
			return map;
		} else {
			return map;
		}
	}

	/**
	 * Revert any changes to the given document and checkout the head revision.
	 * Returns true if the revert was successful.
	 */
	@SuppressWarnings("resource")
	@Override
	public boolean revertChanges(DocumentID did) throws IOException {
		// Returns false and changes nothing when the document is not modified or has no head.
		// Example: a modified document with heads {R3} ends with current revision R3 and no
		// working copy, and returns true.
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null) {
			throw new IOException("The document is not stored locally: " + did.toString());
		}

		RevisionStatus st = getRevisionStatus(did);
		if (st.isModified()) {
			try {
				RevisionFile revfile = openRevisionFile(fRevfile);

				Collection<BlobID> heads = revfile.getHeads();
				boolean ret;
				if (!revfile.getHeads().isEmpty()) {
					BlobID rid = heads.iterator().next();
					LabstoryDocument doc = getDocument(did, rid);

					// update sql
					updateSQL(doc.info);

					// delete working copy
					File fWC = getWcFile(did);
					if (fWC.exists()) {
						fWC.delete();
					}

					ret = true;
				} else {
					// not reverted.
					ret = false;
				}
				revfile.close();
				return ret;
			} catch (SQLException e) {
				throw new IOException(e);
			}
		} else {
			return false;
		}
	}

	/**
	 * Check if the document has unsaved changes (i.e. the current revision is the working copy).
	 * Throws IOException if the document does not exist.
	 */
	@Override
	public boolean isModified(DocumentID id) throws IOException {
		try {
			PreparedStatement st = client.db
					.prepareStatement("SELECT documentid,currentrevision FROM labstory_documents1 WHERE documentid=?;");
			st.setString(1, id.toString());
			ResultSet rs = st.executeQuery();

			// found tells a missing row apart from a row whose currentrevision is SQL NULL, since
			// getString returns null for both.
			boolean found = false;
			String bid = null;
			while (rs.next()) {
				found = true;
				bid = rs.getString(2);
			}

			rs.close();
			st.close();

			if (!found) {
				throw new IOException("The document is not stored locally: " + id.toString());
			}

			// A document without a current revision has no working copy
			return bid != null && new BlobID(bid).equals(BlobID.ZERO);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	@SuppressWarnings("resource")
	@Override
	public Collection<BlobID> getBlobIDs(DocumentID id) throws IOException {
		// A document without a row yields an empty set instead of an error.
		File fRevfile = getRevisionFile(id);
		if (fRevfile != null) {
			RevisionFile revfile = openRevisionFile(fRevfile);
			Collection<BlobID> blobs = revfile.getAllObjectIDs();
			revfile.close();
			return blobs;
		} else {
			return Collections.emptySet();
		}
	}

	@SuppressWarnings("resource")
	@Override
	public void storeBlob(DocumentID id, BlobID rid, long length, InputStream is) throws IOException {
		// The blob is written under the given ID and length; this method does not close the input
		// stream.
		File fRevfile = getRevisionFile(id);
		if (fRevfile != null) {
			RevisionFile revfile = openRevisionFile(fRevfile);
			revfile.writeObject(rid, length, is);
			revfile.close();

			System.out.println("---- writing blob " + id + "\t" + rid);
		} else {
			throw new IOException("Document does not exist: " + id);
		}
	}

	@SuppressWarnings("resource")
	@Override
	public Revision getRevision(DocumentID id, BlobID rid) throws IOException {
		// checkoutRevision treats a null result from RevisionFile.getRevision as an unknown
		// revision.
		File fRevfile = getRevisionFile(id);
		if (fRevfile != null) {
			RevisionFile revfile = openRevisionFile(fRevfile);
			Revision rev = revfile.getRevision(rid);
			revfile.close();
			return rev;
		} else {
			throw new IOException("The document is not stored locally: " + id.toString());
		}
	}

	@Override
	public boolean documentExists(DocumentID id) throws IOException {
		// check if sql has entry
		if (getDocumentInt(id) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void createDocument(DocumentID id) throws IOException {
		// check if document exists - sql:
		Integer oldFileInt = getDocumentInt(id);
		if (oldFileInt == null) {
			try {
				HashSet<Integer> hasIDs = new HashSet<Integer>();
				PreparedStatement st = client.db
						.prepareStatement("SELECT documentfile FROM labstory_documents1;");
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					hasIDs.add(rs.getInt(1));
				}
				rs.close();
				st.close();

				int fileInt = 0;
				while (hasIDs.contains(fileInt)) {
					fileInt++;
				}

				// create info
				DocumentInfo info = new DocumentInfo();
				info.documentID = id;

				// create revision status
				info.revstatus = new RevisionStatus(null, false, new LinkedList<BlobID>(),
						new CompressedRevisionGraph(), new LinkedList<AuthorID>());

				insertSQL(info, fileInt);
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}
	}

	@Override
	public void finishDocument(DocumentID documentID) throws IOException {
		// Rebuilds the row from the revision file. A current revision that is null, or a committed
		// ID that is not a head, is replaced by the first head when heads exist. Example: stored
		// R2 with heads {R4} rewrites the row for R4.
		File fRevfile = getRevisionFile(documentID);
		if (fRevfile == null) {
			throw new IOException("The document does not exist: "
					+ documentID.toString());
		}

		RevisionFile revfile = openRevisionFile(fRevfile);
		RevisionStatus st = getRevisionStatus(documentID);
		BlobID currentRevision = st.getRevision();
		Collection<BlobID> heads = revfile.getHeads();

		// is the current revision valid?
		if ((currentRevision == null)
				|| (!LabnoteUtil.equalsNull(currentRevision, BlobID.ZERO) && !heads
						.contains(currentRevision))) {
			// no. switch to valid
			System.err.println("Switching revision");
			if (!heads.isEmpty()) {
				currentRevision = heads.iterator().next();
			}
		}

		try {
			// With no head left the row is reset to the null revision; ZERO keeps the stored
			// derives; a committed revision gets its status from that revision.
			if (currentRevision == null) {
				// stale rev of deleted file
				checkoutNullRevision(documentID, revfile);
				// TODO: make document
				DocumentInfo info = new DocumentInfo();
				@SuppressWarnings("unused")
				LabstoryDocument doc = new LabstoryDocument(info);
			} else if (currentRevision.equals(BlobID.ZERO)) {
				LabstoryDocument doc = getDocument(documentID, currentRevision);
				doc.info.revstatus = new RevisionStatus(BlobID.ZERO, true, st
						.getDerives(), new CompressedRevisionGraph(revfile), doc.getSignedBy());

				// update sql
				updateSQL(doc.info);
			} else {
				LabstoryDocument doc = getDocument(documentID, currentRevision);
				Revision rev = revfile.getRevision(currentRevision);
				doc.info.revstatus = createStatus(rev, revfile, doc);

				// update sql
				updateSQL(doc.info);
			}
		} catch (SQLException e) {
			throw new IOException(e);
		} finally {
			// The finally block closes the handle on every path, including exceptions.
			revfile.close();
		}
	}

	@Override
	public Set<DocumentID> getDocumentIDs() throws IOException {
		// Collects one parsed ID per table row; SQL errors become IOException.
		HashSet<DocumentID> set = new HashSet<DocumentID>();
		PreparedStatement st;
		try {
			st = client.db
					.prepareStatement("SELECT documentid FROM labstory_documents1;");

			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				set.add(DocumentID.parse(rs.getString(1)));
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			throw new IOException(e);
		}
		return set;
	}
}
