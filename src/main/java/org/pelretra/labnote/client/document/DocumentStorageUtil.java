package org.pelretra.labnote.client.document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Utility to manipulate document storage
 */
public class DocumentStorageUtil {

	
	/**
	 * Move all documents, at their latest revision, from one document storage to another.
	 * Return true if a document was found to move.
	 */
	public static boolean moveDocuments(DocumentStorage from, DocumentStorage to) throws IOException {
		boolean ret=false;
		// The ID list is copied first because removeDocument below changes the source storage
		// while the loop is still running.
		for(DocumentID documentID:new LinkedList<DocumentID>(from.getDocumentIDs())) {
			System.out.println("-- Copying document: "+documentID);
			
			/*===== Commit any changes ==== */
			from.commitChanges(new AuthorID("automatic", "noemail@localhost"), "", documentID);
			
			/*===== Make target repo ==== */			
			to.createDocument(documentID);
				
			/*===== Get all blobs ==== */
			for(BlobID blobID:from.getBlobIDs(documentID)) {
				// Each blob is read fully into memory so its byte length is known before
				// storeBlob, which takes the length up front.
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				InputStream is = from.getBlobInputStream(documentID, blobID);
				try {
					LabnoteUtil.streamToStream(is, bos);
				} finally {
					is.close();
				}
				
				byte[] arr = bos.toByteArray();
				ByteArrayInputStream bis=new ByteArrayInputStream(arr);
				
				to.storeBlob(documentID, blobID, arr.length, bis);
				bis.close();
			}

			/*===== Check out last revision ==== */
			BlobID currentRev = from.getRevisionStatus(documentID).getRevision();
			// Runs only after every blob is copied, since the revision being checked out may refer
			// to any of them.
			to.checkoutRevision(documentID, currentRev);

			/*===== Delete old document ==== */
			from.removeDocument(documentID);
			
			// This is set only inside the loop, so an empty source returns false.
			ret=true;
		}
		return ret;
	}
	
}
