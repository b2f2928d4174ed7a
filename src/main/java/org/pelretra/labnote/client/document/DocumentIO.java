package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RevisionFile;

/**
 * Reads and writes documents as tuple text, with blob contents stored in a revision file.
 */
public class DocumentIO {

	/**
	 * serialize a document into a tuple format
	 */
	private static TupleFormat makeDocumentBody(LabstoryDocument doc) {
		TupleFormat roote = new TupleFormat("labstory");

		doc.markSignedObjects();

		roote.addElement(new TupleFormat("documentinfo", doc.info.toTuple()));

		for (DocumentObject o : doc.getObjects()) {

			// Objects read from a file keep their section tuple and write it back as read. This
			// lets unknown types round-trip without being re-serialized.
			if (o.originalData != null) {

				roote.addElement(o.originalData);
			} else {

				roote.addElement(tfForObject(o));
			}
		}

		// Each blob entry records only the id, hash method, hash value and size. The blob data
		// itself goes into the revision file in saveDocument.
		for (BlobID blobID : doc.objectBlobs.keySet()) {
			DocumentBinaryBlob blob = doc.objectBlobs.get(blobID);

			TupleFormat e = new TupleFormat("blob", new TupleFormat("blobID", blobID.toString()), new TupleFormat(
					"hashmethod", blob.getHashmethod()), new TupleFormat("hashvalue", blob.getHashvalue()),
					new TupleFormat("size", blob.getSize()));
			roote.addElement(e);
		}

		return roote;
	}

	/**
	 * convert an object to a tuple entry
	 */
	public static TupleFormat tfForObject(DocumentObject o) {
		HashSet<BlobID> blobrefs = new HashSet<BlobID>();
		o.getBlobReferences(blobrefs);
		// Sorting the ids as strings makes the blobrefs list come out in the same order every
		// time, whatever the HashSet iteration order.
		TreeSet<String> blobrefsS = new TreeSet<String>();
		for (BlobID id : blobrefs)
			blobrefsS.add(id.toString());
		TupleFormat tfBlobrefs = new TupleFormat("blobrefs");
		for (String s : blobrefsS)
			tfBlobrefs.addElement(s);

		TupleFormat econtent = new TupleFormat("content");
		o.toTuple(econtent);

		// An unknown section is written back under the type it was read with.
		String type = o instanceof DocumentObjectUnknown ? ((DocumentObjectUnknown) o).type
				: DocumentObject.getTypeForClass(o.getClass());
		TupleFormat eob = new TupleFormat("section",
				new TupleFormat("type", type), tfBlobrefs,
				new TupleFormat("extraID", o.objectMergeID), new TupleFormat("name", o.name), econtent);

		return eob;
	}

	/**
	 * convience function which returns any head; if only one head then it will return that, for more than 1 head it
	 * will return an arbitrary one, and null if there are no heads
	 */
	public static BlobID findHead(RevisionFile revfile) throws IOException {
		// check heads

		Collection<BlobID> heads = revfile.getHeads();
		// When there are several heads, the first one from getHeads is returned.
		if (heads.isEmpty())
			return null;
		else
			return heads.iterator().next();
	}

	public static File createTempFile(String ext) throws IOException {
		// The file is created empty and removed when the JVM exits normally. If ext is null, the
		// suffix ".tmp" is used.
		File outf = File.createTempFile("labstory_temp-", ext);
		outf.deleteOnExit();
		return outf;

	}

	public static String serializeObjectClipboard(DocumentObject dob) {
		TupleFormat econtent = new TupleFormat("content");
		dob.toTuple(econtent);
		String dobType = DocumentObject.getTypeForClass(dob.getClass());
		// An unregistered class has no type name, so its clipboard text could not be turned back
		// into an object.
		if (dobType == null)
			throw new RuntimeException("Object " + dob + " not registered as a type");
		TupleFormat eob = new TupleFormat("labnoteobject", new TupleFormat("type", dobType), new TupleFormat("name",
				dob.name), econtent);
		System.out.println(econtent);
		return eob.toString();
	}

	/**
	 * @param s
	 * @return null if the object cannot be parsed
	 */
	public static DocumentObject unserializeClipboardObject(String s) {
		try {
			TupleFormat roote = TupleFormat.parseString(s);
			if (roote == null)
				return null;
			String sectionType = roote.findTuple("type").getString(1);
			// An unregistered type name yields a DocumentObjectUnknown instead of failing.
			DocumentObject o = DocumentObject.getClassInstanceForType(sectionType);
			o.fromTuple(roote.findTuple("content"));
			TupleFormat tfName = roote.findTuple("name");
			if (tfName != null)
				o.name = tfName.getString(1);
			return o;
		} catch (Throwable e1) {
			e1.printStackTrace();
			return null;
		}

	}

	/**
	 * Reads a document; its blobs are read from the revision file
	 * 
	 * @param revfile
	 *            the revision file to read blobs from
	 * @return the document
	 */
	public static LabstoryDocument readDocument(InputStream is, final RevisionFile revfile) throws IOException {
		return readDocument(is, new BlobDataSourceFactory() {
			public BlobDataSource getSource(DocumentID id, final BlobID blobID) {
				return new BlobDataSourceRevfile(revfile, blobID);
			}
		});
	}

	/**
	 * writes any blobs missing from the revfile into it and writes the document text to out.
	 * 
	 * precondition: all the blobs in doc have already been created.
	 * 
	 * @param sources
	 *            gives the data sources that read the written blobs back from the revision file
	 */
	public static void saveDocument(LabstoryDocument doc, final RevisionFile revfile, OutputStream out,
			BlobDataSourceFactory sources) throws IOException {
		for (final BlobID blobID : doc.objectBlobs.keySet()) {
			DocumentBinaryBlob blob = doc.getObjectBlob(blobID);
			// Blobs already present in the revision file are not written again.
			if (!revfile.hasObject(blobID)) {

				// need to create this file object

				InputStream is = blob.getInputStream();
				try {
					revfile.writeObject(blobID, (int) blob.getSize(), is);
				} finally {
					is.close();
				}

				// The old data source is released, and from now on reads come from the revision
				// file. The new source's cleanup does nothing because the revision file holds the
				// data.
				blob.datasource.cleanup();
				blob.datasource = sources.getSource(doc.info.documentID, blobID);

			}

		}

		// The text is written only after every blob has been stored, so the saved body never names
		// a blob that was not written.
		TupleFormat xmldoc = makeDocumentBody(doc);
		String xmldocString = xmldoc.toString();
		// The writer is flushed but not closed, so the caller still owns out.
		PrintWriter pw = new PrintWriter(out);
		pw.print(xmldocString);
		pw.flush();

	}

	/**
	 * reads a document, taking the blob data sources from the given factory
	 * 
	 * @param is
	 * @param blobDataSourceFactory
	 * @throws IOException
	 */
	public static LabstoryDocument readDocument(InputStream is, BlobDataSourceFactory blobDataSourceFactory)
			throws IOException {
		// The whole stream is held in memory before parsing.
		String sbdis = LabnoteUtil.readStreamToString(is);
		// parse into a tuple

		TupleFormat root = TupleFormat.parseString(sbdis);

		DocumentInfo info = new DocumentInfo();
		LabstoryDocument doc = new LabstoryDocument(info);

		// iterate through the tuples

		for (TupleFormat e : root.iterator(TupleFormat.class)) {
			String ename = e.getString(0);

			if (ename.equals("documentID")) {
				info.documentID = new DocumentID(e.getString(1));
				continue;
			}

			if (ename.equals("author")) {
				info.author = AuthorID.parseID(e.getString(1));
				continue;
			}

			if (ename.equals("title")) {
				info.title = e.getString(1);
				continue;
			}

			if (ename.equals("dateCreate")) {
				info.dateCreate = e.getLong(1);
				continue;
			}

			if (ename.equals("group")) {
				info.group.add(GroupID.parseID(e.getString(1)));
				continue;
			}

			if (ename.equals("project")) {
				info.projects.add(ProjectID.parseID(e.getString(1)));
				continue;
			}

			if (ename.equals("tag")) {
				info.tags.add(new TagID(e.getString(1)));
				continue;
			}

			if (ename.equals("attribute")) {
				info.attributes.put(AttributeID.parseID(e.getString(1)), e.getString(2));
				continue;
			}
			if (ename.equals("documentinfo")) {
				info.fromTuple(e.getTuple(1));
				continue;
			}

			if (ename.equals("section")) {
				// create all the sections

				String sectionType = e.findTuple("type").getString(1);
				long extraID = e.findTuple("extraID").getLong(1);
				HashSet<BlobID> blobrefs = new HashSet<BlobID>();
				TupleFormat tfRefs = e.findTuple("blobrefs");
				// Element 0 is the tuple name, so the ids start at index 1.
				for (int i = 1; i < tfRefs.numElement(); i++)
					blobrefs.add(new BlobID(tfRefs.getString(i)));

				DocumentObject o;
				try {
					o = DocumentObject.getClassInstanceForType(sectionType);
					// Keeping the raw tuple means makeDocumentBody writes this section back
					// unchanged.
					o.originalData = e;
					o.objectMergeID = extraID;

					o.fromTuple(e.findTuple("content"));

					doc.addObject(o);
					// An unknown type cannot derive blob references from its content, so they are
					// taken from the stored list.
					if (o instanceof DocumentObjectUnknown)
						((DocumentObjectUnknown) o).blobReferences.addAll(blobrefs);
				} catch (Exception e1) {
					throw new IOException("Unable to parse " + sectionType, e1);
				}

				TupleFormat tfName = e.findTuple("name");
				if (tfName != null)
					o.name = tfName.getString(1);

				continue;
			}

			if (ename.equals("blob")) {
				BlobID blobID = new BlobID(e.findTuple("blobID").getString(1));
				long size = e.findTuple("size").getInt(1);
				String hashmethod = e.findTuple("hashmethod").getString(1);
				String hashvalue = e.findTuple("hashvalue").getString(1);

				// files written by makeDocumentBody put documentinfo before the blobs, so the
				// document id is already set here.
				BlobDataSource datasource = blobDataSourceFactory.getSource(info.documentID, blobID);

				DocumentBinaryBlob blob = new DocumentBinaryBlob(blobID, hashmethod, hashvalue, size, datasource);

				doc.setObjectBlob(blobID, blob);
				continue;
			}

		}

		// Signed flags are recomputed only after all objects and blobs have been loaded.
		doc.markSignedObjects();
		// LIMS records read back were numbered in this document, so they keep their numbers
		for (DocumentObject o : doc.getObjects())
			if (o instanceof DocumentObjectLimsInsertRecords)
				setFromDocument(((DocumentObjectLimsInsertRecords) o).records, info.documentID);
		return doc;

	}

	private static void setFromDocument(Collection<LimsTableRecord> records, DocumentID id) {
		for (LimsTableRecord r : records) {
			if (r.recordNumber != -1)
				r.fromDocument = id;
			setFromDocument(r.subrecord, id);
		}
	}

}
