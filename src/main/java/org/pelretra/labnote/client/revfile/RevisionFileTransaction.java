/*
 * Stages writes and deletes against a RevisionFile without changing it until commit. New objects
 * are copied into temporary files held in overrideBlobs, and a null value marks a deletion. Reads,
 * existence checks and ID listings consult this overlay first and fall back to the underlying
 * file. commitTransaction replays the staged deletions and writes into the RevisionFile, then
 * deletes the temporary files.
 */
package org.pelretra.labnote.client.revfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;

public class RevisionFileTransaction extends RevisionFileView {
	private RevisionFile revfile;
	private HashMap<BlobID,File> overrideBlobs = new HashMap<BlobID, File>();
	private Map<BlobID,Revision> mapIdRevision = new HashMap<BlobID, Revision>();
	
	public RevisionFileTransaction(RevisionFile revfile) {
		this.revfile = revfile;
	}
	public InputStream getInputStreamForObjectFile(BlobID id) throws IOException {
		if (overrideBlobs.containsKey(id)) {
			File f = overrideBlobs.get(id);
			if (f!=null)
				return new FileInputStream(f);
			else
				throw new IOException("Blob does not exist: " + id);
		} else
			return revfile.getInputStreamForObjectFile(id);
		
	}

	public Revision getRevision(BlobID id) throws IOException {
		Revision rev = mapIdRevision.get(id);
		if (rev==null) {
			rev = new Revision(id, getInputStreamForObjectFile(id));
			mapIdRevision.put(id, rev);
		}
		return rev;
	}

	public boolean writeObject(BlobID id, long length, InputStream is) throws IOException {
		// An ID already in the base file drops any staged entry for it, including a deletion mark,
		// and reports that nothing was written.
		if (revfile.hasObject(id)) {
			overrideBlobs.remove(id);
			return false;
		} else
			if (!overrideBlobs.containsKey(id)) {
				File file = File.createTempFile("trans","trans");
				FileOutputStream os = new FileOutputStream(file);
				try {
					LabnoteUtil.streamToStream(is, os, length);
				} finally {
					os.close();
				}
				overrideBlobs.put(id, file);
				return true;
			} else 
				return false;
	}

	public void deleteObject(BlobID id) throws IOException {
		File f = overrideBlobs.get(id);
		if (f!=null)
			f.delete();
		// a null entry marks the object as deleted within the transaction
		overrideBlobs.put(id, null);
		mapIdRevision.remove(id);
	}

	public Collection<BlobID> getAllObjectIDs() throws IOException {
		HashSet<BlobID> set = new HashSet<BlobID>();
		set.addAll(revfile.getAllObjectIDs());
		// Staged files add IDs and deletion marks remove them, so a base ID deleted in the
		// transaction disappears from the result.
		for (BlobID id : overrideBlobs.keySet()) {
			if (overrideBlobs.get(id)!=null)
				set.add(id);
			else
				set.remove(id);
		}
		return set;
	}

	public boolean hasObject(BlobID blobID) {
		if (overrideBlobs.containsKey(blobID))
		{
			Object obj = overrideBlobs.get(blobID);
			if (obj!=null)
				return true;
			else
				return false;
		} else
			return revfile.hasObject(blobID);
		
	}

	
	public boolean commitTransaction() throws IOException {
		// HashMap order, so deletions and writes are applied in no defined order.
		for (BlobID id : overrideBlobs.keySet()) {
			File f = overrideBlobs.get(id);
			if (f==null) {
				revfile.deleteObject(id);
			} else {
				FileInputStream fis = new FileInputStream(f);
				try {
					revfile.writeObject(id, f.length(), fis);
				} finally {
					fis.close();
				}
			}
			
		}
		// Deletes the temporary files once their content has been copied into the revision file.
		abortTransaction();
		return true;
	}
	
	public void abortTransaction() {
		for (File f:overrideBlobs.values()) {
			if (f!=null)
				f.delete();
		}
	}
	
}
