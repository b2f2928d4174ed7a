/*
 * A document object holding any number of attached files. Each file lives as a blob in the
 * document and is recorded here only by blob ID and original filename. The map is written to and
 * read from tuples as ("file", name, id) entries. It feeds full-text search with the filenames and
 * reports its IDs as blob references. Three-way merging goes through DocumentMerging3way. File
 * sizes, downloads and lookups all go through the document's blobs rather than data held here.
 */
package org.pelretra.labnote.client.docobject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.MergeException;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectFile extends DocumentObject implements Serializable {
	
	/** Maps a file ref to the original filename. */
	private Map< BlobID,String > map = new HashMap<BlobID, String>();

	public Set<BlobID> getFileIDs() {
		// A read-only view backed by the live map, so later uploads or removals show through it.
		return Collections.unmodifiableSet(map.keySet());
	}
	public String getFileName(BlobID id) {
		return map.get(id);
	}
    public long getFileSize(LabstoryDocument document, BlobID id) {
    	return getBlob(document, id).getSize();
    }
	public void fromTuple(TupleFormat xml) {
		// Entries whose first field is not "file" are skipped. The map is added to without being
		// cleared first, so a repeated ID keeps the last name read.
		for (TupleFormat o : xml.getTuples()) {
			if (o.getString(0).equals("file")) {
				String name = o.getString(1);
				BlobID id = new BlobID(o.getString(2));
				map.put(id, name);
			}
		}
	}
	public void toTuple(TupleFormat xml) {
		for (BlobID id : map.keySet()) {
			// The ID is stored in its string form, which fromTuple turns back into a BlobID with
			// the string constructor.
			TupleFormat tf = new TupleFormat("file", map.get(id), ""+id);
			xml.addElement(tf);
		}
	}
	public void uploadFile(LabstoryDocument document, File file, boolean deleteLater) {
		
		BlobID id = allocateFile(document, file, deleteLater);
		// Only the file's last path component is kept as its name, not the full path.
		map.put(id, file.getName());
	}
	public void saveFile(LabstoryDocument document, BlobID id, File toFile) throws IOException {
		DocumentBinaryBlob blob = getBlob(document,id);
		blob.download(toFile);
	}
	
    
    public DocumentBinaryBlob getBlob(LabstoryDocument document, BlobID id) {
    	return document.getObjectBlob(id);
    }
	public void getSearchFullText(StringBuilder sb) {
		for (String n : map.values()) {
			sb.append(n);
			sb.append(" ");
		}
	}
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectFileMerger();
	}
	public void getBlobReferences(Set<BlobID> refs) {
		refs.addAll(map.keySet());
	}
	
	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// Attaches one small temporary file with random text. deleteLater is passed as false.
		File fTemp = File.createTempFile("foo", "bar");
		LabnoteUtil.writeStringToFile(fTemp, "bla"+Math.random());
		this.uploadFile(document, fTemp, false);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (documentObjectEquals(obj)) {		
			DocumentObjectFile o = (DocumentObjectFile)obj;
			// The cast relies on documentObjectEquals having accepted obj. Beyond that, both maps
			// must hold the same IDs with the same names.
			return map.equals(o.map);
		}
		return false;
	}
	
	public static class DocumentObjectFileMerger extends DocumentObjectMerger<DocumentObjectFile> {
		@Override
		public DocumentObject merge(MergeReport report, DocumentObjectFile obA,
				DocumentObjectFile obB, DocumentObjectFile obRoot) throws MergeException {
			// Merges the filename maps of A and B against their common ancestor obRoot, with
			// results noted in the report under "file". The merged map goes into a new object.
			Map<BlobID,String> newmap = DocumentMerging3way.mergeMaps( report, "file", obA.map, obB.map, obRoot.map );
			DocumentObjectFile mergeOb = new DocumentObjectFile();
			mergeOb.map.putAll(newmap);
			return mergeOb;
		}
		
	}
	
	public void removeFile(BlobID file) {
		map.remove(file);
	}
	/**
	 * Flags common image extensions, compared case-insensitively: "Scan.JPG" and "x.tiff" are
	 * unsuitable, "scan.pdf" is not.
	 */
	public static boolean isUnsuitableFile(File f) {
		String name = f.getName().toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg") ||
				name.endsWith(".tif") || name.endsWith(".tiff") || name.endsWith(".bmp"))
			return true;
		return false;
	}
}
