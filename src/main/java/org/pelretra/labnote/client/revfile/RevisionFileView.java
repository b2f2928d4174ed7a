package org.pelretra.labnote.client.revfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeSet;

public abstract class RevisionFileView {
	/*!
	 * Similar to RevisionFile but without the ability to edit content and such.
	 * This is used to give access to past versions of a revision file.
	 */
	public abstract InputStream getInputStreamForObjectFile(BlobID rev) throws IOException;
	public abstract Revision getRevision(BlobID rev) throws IOException;
	
	/*!
	 * Adds an arbitrary file as an object in the revision file
	 * @param f File to add as an object. Must exist in the local filesystem.
	 * @param objType The type code to assign to this object, eg. "re" for revision
	 * @return the ID of the added object
	 */
	public BlobID writeObject(File f, String objType) throws IOException {
		// The file is opened twice because the ID must be computed from the whole content before
		// writing, and a FileInputStream cannot be rewound for the second pass.
		InputStream is = new FileInputStream(f);
		BlobID rid = BlobID.computeFromData(objType, is);
		is.close();
		is = new FileInputStream(f);
		writeObject(rid, f.length(), is);
		is.close();
		return rid;
	}
	
	public boolean writeRevision(Revision rev) throws IOException {
		byte b[] = rev.toByteArray();
		// The revision is stored under the ID it already carries; no hash is computed from the
		// bytes here.
		return writeObject(rev.getCurrentRevision(), b.length, new ByteArrayInputStream(b));
	}

	public static final String TYPE_REVISION = "re";
	public abstract boolean writeObject(BlobID objid, long blobsize, InputStream is) throws IOException;
	public abstract void deleteObject(BlobID objid) throws IOException;
	public abstract Collection<BlobID> getAllObjectIDs() throws IOException;
	
	public Collection<BlobID> getRevisionIDs() throws IOException {
		LinkedList<BlobID> l = new LinkedList<BlobID>();
		for (BlobID id: getAllObjectIDs()) {
			if (id.getType().equals(TYPE_REVISION)) {
				l.add(id);
			}
		}
		return l;
	}
	
	/*! Returns the most recent revision(s) stored in the file */
	public Collection<BlobID> getHeads() throws IOException {
		// Start from every revision and remove each ID some revision derives from; what is left is
		// derived by no revision. An empty file gives an empty set.
		TreeSet<BlobID> allRevisions = new TreeSet<BlobID>(getRevisionIDs());
		for (BlobID id: getRevisionIDs()) {
			Revision rev = getRevision(id);
			for (BlobID d : rev.getDerives()) {
				allRevisions.remove(d);
			}
		}
	return allRevisions;
	}
	
	/*!
	 * Returns true if the given object exists in the revision file.
	 * On error, returns false.
	 */
	public abstract boolean hasObject(BlobID id);

}
