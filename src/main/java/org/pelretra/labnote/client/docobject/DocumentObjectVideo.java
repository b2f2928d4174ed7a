/*
 * A document object holding one video as a blob in the document. A free-text description and an
 * original filename are kept as plain fields. The three values are written as "description",
 * "filename" and an optional "id" tuple. Uploading deletes any previous blob first. Only the
 * description is offered to full-text search. The filename is not taken from the uploaded file;
 * the caller sets it separately.
 */
package org.pelretra.labnote.client.docobject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectVideo extends DocumentObject implements Serializable {
    public String description = "";
    public String originalFilename = "";
    private BlobID fileID = null;


    public void fromTuple(TupleFormat xml) {
        TupleFormat t2;
        t2 = xml.findTuple("description");
        // Unlike "id", the description and filename tuples are required. findTuple returns null
        // for an absent tuple, so a missing one throws NullPointerException here.
        this.description = t2.getString(1);

        t2 = xml.findTuple("filename");
        this.originalFilename = t2.getString(1);

        t2 = xml.findTuple("id");
        if (t2 != null)
            this.fileID = new BlobID(t2.getString(1));
    }

    public void toTuple(TupleFormat xml) {
        xml.addElement(new TupleFormat("description", this.description ) );
        xml.addElement(new TupleFormat("filename", this.originalFilename ) );
        if ( fileID != null)
            xml.addElement(new TupleFormat("id", fileID.toString() ) );
    }
    
    /** Deletes the file blob from the document. */
    public void deleteFile(LabstoryDocument document) throws IOException {
    	if (this.fileID != null) {
    		// The blob is removed from the document, not just detached from this object.
    		document.deleteObjectBlob(fileID);
    		this.fileID = null;
    	}
    }
    

    public void uploadFile(LabstoryDocument document, File file, boolean deleteLater) throws IOException {
    	deleteFile(document);
    	// originalFilename is left as it was. Callers set it themselves after uploading.
    	fileID = allocateFile(document,file,deleteLater);
    }

    public boolean hasFile(LabstoryDocument document) {
        // Checks the document for the blob instead of testing fileID, so a deleted blob counts as
        // no file.
        DocumentBinaryBlob blob = document.getObjectBlob(this.fileID);
        if (blob!=null)
        	return true;
        else
        	return false;
    }

    public String getFileName(LabstoryDocument document) {
    	return originalFilename;
    }

    public void downloadFile( LabstoryDocument document, File toFile) throws IOException {
        DocumentBinaryBlob blob = document.getObjectBlob(this.fileID);
        blob.download(toFile);
    }

    public void getSearchFullText(StringBuilder sb) {
    	// Only the description is searchable. The filename is not added.
    	sb.append(description);
    }

    public DocumentObjectMerger<? extends DocumentObject> getMerger() {
        return null;
    }

    @Override
    public void getBlobReferences(Set<BlobID> refs) {
    	if ( fileID != null )
			refs.add(fileID);    
    }

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// Random description and filename make generated objects differ both in equals and in
		// search text.
		this.description = ""+Math.random();
		this.originalFilename = ""+Math.random();
		
		File fTemp = File.createTempFile("foo", "bar");
		LabnoteUtil.writeStringToFile(fTemp, "bla"+Math.random());
		
		this.uploadFile(document, fTemp, false);
		
	}

	@Override
	public boolean equals(Object obj) {
		if (documentObjectEquals(obj)) {
			DocumentObjectVideo o = (DocumentObjectVideo)obj;		
			// All three fields must match. Calling description.equals and originalFilename.equals
			// needs both fields non-null on this object.
			if ( description.equals(o.description) &&
				 originalFilename.equals(o.originalFilename) &&
				 LabnoteUtil.equalsNull(fileID, o.fileID) )
				return true;
			return false;
		}
		return false;
		
	}

}
