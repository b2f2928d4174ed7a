/*
 * Holds one document in memory: its info, an ordered list of document objects and a map of binary
 * blobs keyed by blob ID. Adding or removing a blob notifies weakly held size listeners. The
 * signed marks on objects are recomputed from the signature objects' index sets by
 * markSignedObjects, which removeObject calls after the list shifts. The signers reported by
 * getSignedBy depend on the order of objects in the list.
 */
package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * A labstory document
 */
public class LabstoryDocument implements Serializable{
	public DocumentInfo info;
	public Map<BlobID,DocumentBinaryBlob> objectBlobs=new HashMap<BlobID, DocumentBinaryBlob>();
	private ArrayList<DocumentObject> oblist=new ArrayList<DocumentObject>();
	/**
	 * Transient, so it is not serialized and readObject rebuilds it; keys are held weakly and the
	 * values are unused.
	 */
	private transient WeakHashMap<DocumentSizeListener, Object> sizeListeners=new WeakHashMap<DocumentSizeListener, Object>();
	public File rootdir;
	
	public LabstoryDocument(DocumentInfo info) {
		this.info=info;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Deserialization leaves the transient listener map null, so it is recreated here before
		// any blob change can fire.
		in.defaultReadObject();
		sizeListeners=new WeakHashMap<DocumentSizeListener, Object>();
	}

	public void deleteObjectBlob(BlobID blobID) {
		objectBlobs.remove(blobID);
		fireSizeChanged();
	}

	public void setObjectBlob(BlobID blobID, DocumentBinaryBlob blob) {
		objectBlobs.put(blobID, blob);
		fireSizeChanged();
	}

	public DocumentBinaryBlob getObjectBlob(BlobID blobID) {
		return objectBlobs.get(blobID);
	}

	public List<DocumentObject> getObjects() {
		return oblist;
	}
	
	public int getObjectCount() {
		return oblist.size();
	}

	public DocumentObject getObjectByName(String name) {
		for(DocumentObject ob:oblist)
			if(name.equals(ob.name))
				return ob;
		return null;
	}
	
	/**
	 * Each referenced blob is deleted, firing one size event per blob. Signatures record objects
	 * by index, and the removal shifts later indices, so the signed marks are recomputed
	 * afterwards.
	 */
	public void removeObject(DocumentObject o) {
		oblist.remove(o);
		Set<BlobID> refs=new HashSet<BlobID>();
		o.getBlobReferences(refs);
		for(BlobID id:refs)
			deleteObjectBlob(id);
		
		markSignedObjects();
	}

	
	public String getSearchFullText() {
		StringBuilder sb=new StringBuilder();
		sb.append(info.title); sb.append(" ");
		for(DocumentObject o:oblist) {
			o.getSearchFullText(sb);
			sb.append(" ");
		}
		return sb.toString();
	}


	/**
	 * Calculate size of all attachments
	 */
	public long calculateAttachmentsSize() {
		long size=0;
		for(DocumentBinaryBlob blob:objectBlobs.values())
			size+=blob.getSize();
		return size;
	}

	/**
	 * Add a listener for size changes. Weakly referenced; no need to unregister
	 */
	public void addSizeListenerWeak(DocumentSizeListener l){
		sizeListeners.put(l, null);
	}

	/**
	 * Tell the size listeners that the attachments changed
	 */
	private void fireSizeChanged() {
		// Iterates over a copy, so a listener that registers another listener during the callback
		// does not break the loop.
		for(DocumentSizeListener l:new ArrayList<DocumentSizeListener>(sizeListeners.keySet()))
			l.documentSizeChanged(this);
	}

	
	
	/**
	 * Get the first document object with the given merge ID. Null if there is none
	 */
	public DocumentObject getOneObjectByMergeID(long id) {
		for(int i=0;i<oblist.size();i++)
			if(oblist.get(i).objectMergeID==id)
				return oblist.get(i);
		
		return null;
	}

	/**
	 * Get the set of all users that have signed this document
	 */
	public Set<AuthorID> getSignedBy() {
		HashSet<AuthorID> set=new HashSet<AuthorID>();
		// For [sigA, text, sigB] the result is {B}, because the text object clears A. Only
		// signatures after the last non-signature object count, so a list ending in a
		// non-signature object yields an empty set.
		for(DocumentObject ob:oblist) {
			if(ob instanceof DocumentObjectSignature) {
				DocumentObjectSignature sig=(DocumentObjectSignature)ob;
				AuthorID author=sig.getAuthor();
				if(author!=null)
					set.add(author);
			} else {
				//Any non-signature object discards the signatures before it
				set.clear();
			}
		}
		return set;
	}

	
	public void addObject(DocumentObject ob) {
		oblist.add(ob);
	}

	
	public void addObject(DocumentObject ob, int index) {
		oblist.add(index,ob);
	}

	public int getIndexOfObject(DocumentObject sigob) {
		return oblist.indexOf(sigob);
	}
	
	public DocumentObject getObjectByIndex(int id) {
		return oblist.get(id);
	}

	public void moveObjectUp(int index) {
		// Moving up from index 0 does nothing; otherwise the object trades places with its
		// predecessor.
		if(index!=0){
			DocumentObject ob=oblist.remove(index);
			oblist.add(index-1, ob);
		}
	}

	public void moveObjectDown(int index) {
		if(index!=oblist.size()-1){
			DocumentObject ob=oblist.remove(index);
			oblist.add(index+1, ob);
		}
	}

	public boolean equals(Object obj) {
		if(obj instanceof LabstoryDocument) {
			LabstoryDocument o=(LabstoryDocument)obj;
			if(info.equals(o.info) && objectBlobs.equals(o.objectBlobs) && oblist.equals(o.oblist))
				return true;
			else
				return false;
		} else 
			return false;
	}

	/**
	 * These checks run only when the JVM has assertions enabled.
	 */
	public void assertEquals(LabstoryDocument obj){
		assert info.equals(obj.info);
		assert objectBlobs.equals(obj.objectBlobs);
		assert oblist.equals(obj.oblist);
	}
	
	public static LabstoryDocument randomInstance() throws IOException {
		LabstoryDocument doc=new LabstoryDocument(DocumentInfo.randomInstance());
		// Yields 0 or 1 objects, since 2*Math.random() is always below 2.
		int numObject=(int) (2*Math.random());
		for(int i=0;i<numObject;i++) {
			LinkedList<String> types=new LinkedList<String>(DocumentObject.getTypeNames());
			int typeNum=(int) (Math.random()*types.size());
			DocumentObject ob = DocumentObject.getClassInstanceForType(types.get(typeNum));
			// Objects resolved to the unknown type are skipped, so a pick may add nothing.
			if(!(ob instanceof DocumentObjectUnknown)) {
				doc.addObject(ob);
				ob.randomContent(doc);
			}
		}
		return doc;
	}
	


	public void markSignedObjects() {
		Set<Integer> signedObjects=new HashSet<Integer>();
		for(DocumentObject ob:getObjects()) {
			if(ob instanceof DocumentObjectSignature) {
				DocumentObjectSignature sig=(DocumentObjectSignature)ob;
				signedObjects.addAll(sig.signedObjects);
			}
		}
		
		// Indices come from the union of all signatures' lists. Unsigned objects drop their saved
		// data. Signed ones keep any snapshot they already hold and take a new one from
		// DocumentIO.tfForObject only when none is held.
		for(int i=0;i<getObjectCount();i++) {
			DocumentObject ob=getObjectByIndex(i);
			
			if(!signedObjects.contains(i)){
				ob.originalData=null;
				ob.isSigned=false;
			} else {
				ob.isSigned=true;
				if(ob.originalData==null)
					ob.originalData=DocumentIO.tfForObject(ob);
			}
		}
	}
	
	

	public DocumentObjectID getDocumentObjectID(DocumentObject dob){
		// Uses the list position, so the ID changes when objects move, and the index is -1 for an
		// object not in the list.
		int index=getIndexOfObject(dob);
		DocumentObjectID obid=new DocumentObjectID(info.documentID, index);
		return obid;
	}
	
}
