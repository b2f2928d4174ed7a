/*
 * A document object holding at most one sound, stored as a blob in the document and referenced by
 * a single blob ID that is null when empty. Uploading deletes any previous blob before allocating
 * the new one. The ID is saved as an optional "id" tuple. Content checks, downloads and streams
 * all go through the document's blob for that ID. No filename or description is kept, and nothing
 * is added to full-text search.
 */
package org.pelretra.labnote.client.docobject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectSound extends DocumentObject implements Serializable {
    private BlobID fileID = null; 

    public void fromTuple(TupleFormat xml) {
        TupleFormat t2;
        t2 = xml.findTuple("id");
        // A missing id tuple leaves fileID unchanged, which is null on a new object.
        if (t2 != null)
            this.fileID = new BlobID(t2.getString(1));
    }

    public void toTuple(TupleFormat xml) {
            if ( fileID != null)
                xml.addElement(new TupleFormat("id", fileID.toString() ) );
    }
    
    /** Deletes the file blob from the document. */
    public void deleteFile(LabstoryDocument document) throws IOException {
    	if (this.fileID != null) {
    		// This removes the blob from the document as well. The ID is cleared so it is not used
    		// again.
    		document.deleteObjectBlob(fileID);
    		this.fileID = null;
    	}
    }

    public void uploadFile(LabstoryDocument document, File f, boolean deleteLater) throws IOException {
    	// The old blob is deleted first, so replacing a sound leaves no unreferenced blob behind.
    	deleteFile(document);
    	this.fileID = allocateFile(document, f, deleteLater);    		
    }

    public boolean hasFile(LabstoryDocument document) {
        // Asks the document rather than testing fileID, so an ID whose blob no longer exists
        // counts as no file.
        DocumentBinaryBlob blob = document.getObjectBlob(this.fileID);
        if (blob != null)
            return true;
        else
            return false;
    }

    public void downloadFile( LabstoryDocument document,
    		File toFile) throws IOException {
        DocumentBinaryBlob blob = document.getObjectBlob(this.fileID);
        blob.download(toFile);
    }

    
	public InputStream getContent(LabstoryDocument document) throws IOException {
        DocumentBinaryBlob blob = document.getObjectBlob(this.fileID);
        if (blob != null)
        	return blob.getInputStream();
        // Thrown when the document returns no blob for the current ID.
        throw new IOException("No sound in object");        
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
        
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	public void getBlobReferences(Set<BlobID> refs) {
		if ( this.fileID != null) 
			refs.add(fileID);		
	}

	
	
	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		File fTemp = File.createTempFile("foo", "bar");
		LabnoteUtil.writeStringToFile(fTemp, "bla"+Math.random());
		this.uploadFile(document, fTemp, false);
		
	}

	@Override
	public boolean equals(Object obj) {
		if (documentObjectEquals(obj)) {
			DocumentObjectSound o = (DocumentObjectSound)obj;
			// Two sound objects are equal when documentObjectEquals accepts them and they
			// reference the same blob ID.
			return LabnoteUtil.equalsNull(fileID, o.fileID);
		}
		return false;
	}


}
