/*
 * A document object that signs a chosen set of other objects in the same document with an author's
 * key, and later checks that signature. Signing and verifying both build the same byte stream. It
 * holds the document's author, title and creation date, then each signed object's name and tuple
 * text in ascending index order, then the hash method and value of every blob those objects
 * reference, sorted by ID string. The signed indices, timestamp and author are stored beside the
 * signature in the tuple so verification can rebuild the stream. Any change to how the stream is
 * laid out makes stored signatures fail to verify.
 */
package org.pelretra.labnote.client.docobject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.crypto.Signature;
import org.pelretra.labnote.util.JoinedInputStream;

public class DocumentObjectSignature
        extends DocumentObject
        implements Serializable {
	/**
	 * Indices of the signed objects, as looked up by doc.getObjectByIndex.
	 */
	public Set<Integer> signedObjects = new HashSet<Integer>();
    public Signature signature;
    private AuthorID author;
    /**
     * Milliseconds since the epoch, taken when the signature was created.
     */
    private long timestamp;
    
    public DocumentObjectSignature() {
    }

    
    /** Returns true if there is a signature. */
    public boolean hasSignature() {
        if (this.signature != null) {
            return true;
        } else
            return false;
    }

    public void fromTuple(TupleFormat tf) {
    	TupleFormat eSig = tf.findTuple("signature");
    	// The other three tuples are read only when a signature tuple exists, and then each is
    	// required. findTuple returns null when a tuple is absent, so a missing one throws
    	// NullPointerException.
    	if (eSig != null) {
    		signature = Signature.fromTuple(tf.findTuple("signature"));

    		String oblist = tf.findTuple("signedobjects").getString(1);
    		// StringTokenizer skips empty tokens between commas, so an empty list adds no indices.
    		StringTokenizer stok = new StringTokenizer(oblist, ",");
    		while (stok.hasMoreTokens()) {
    			int oid = Integer.parseInt(stok.nextToken());
    			signedObjects.add(oid);
    		}

    		timestamp = tf.findTuple("timestamp").getLong(1);
    		author = AuthorID.parseID(tf.findTuple("author").getString(1));
    	}
    }
    public void toTuple(TupleFormat tf) {
    	if (signature != null) {
    		StringBuilder soblist = new StringBuilder();
    		boolean first = false;
    		for (int id : this.signedObjects) {
    			if (first)
    				first = false;
    			else
    				soblist.append(",");
    			soblist.append(id);
    		}
    		// The indices are stored as one comma-joined string, which fromTuple splits again.
    		tf.addElement(new TupleFormat("signedobjects", soblist.toString()));
    		
    		TupleFormat eSignature = signature.toTuple();
    		tf.addElement(eSignature);
    		
    		tf.addElement(new TupleFormat("timestamp", this.timestamp));
    		tf.addElement(new TupleFormat("author", this.author.toString()));
    	}
    }

    
    
    public boolean createSignature(AuthorProfile ai, LabstoryDocument doc, String pass, Collection<Integer> objectIDs) {
    	// Cleared first so that a failed attempt leaves hasSignature false instead of keeping an
    	// older signature.
    	signature = null;
    	try {
    		// Copied into a TreeSet, so the stored indices are sorted and free of duplicates.
    		this.signedObjects = new TreeSet<Integer>(objectIDs);
    		this.author = ai.authorID;
    		this.timestamp = System.currentTimeMillis();
    		
    		
    		
    		InputStream is = createSignatureStream (ai, timestamp, doc, objectIDs);
			// The author's key, unlocked with pass, signs the whole stream. A null result is
			// reported as false.
			signature = ai.key.signData(is,pass);
			if (signature != null)
				return true;						
    		return false;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 
    }

    
    
    
    
    /** Constructs an input stream for signature validation. */
    private static InputStream createSignatureStream(AuthorProfile ai, long timestamp, LabstoryDocument doc, Collection<Integer> objectIDs) throws IOException {
        // JoinedInputStream reads the parts one after another in the order they are added. Signing
        // and verifying depend on that order.
        JoinedInputStream is = new JoinedInputStream();
        {
        	ByteArrayOutputStream bosInfo = new ByteArrayOutputStream();
        	DataOutputStream dos = new DataOutputStream( bosInfo );
        	LabnoteUtil.writeString(dos, doc.info.author.toString());
        	LabnoteUtil.writeString(dos, doc.info.title );
        	dos.writeLong( doc.info.dateCreate );
        	dos.close();
        	is.addStream( new ByteArrayInputStream(bosInfo.toByteArray()) );
        }

        Set<Integer> signedObjectsSet;
        // Sorting makes the order fixed whatever the caller passes: {7, 2, 5} is streamed as 2, 5,
        // 7.
        signedObjectsSet = new TreeSet<Integer>(objectIDs);
        HashSet<BlobID> blobrefs = new HashSet<BlobID>();
        for (int id : signedObjectsSet) {
        	DocumentObject ob = doc.getObjectByIndex(id);
        	// Collects every blob this object references, so their hashes are signed in the last
        	// part.
        	ob.getBlobReferences(blobrefs);
        	TupleFormat xml = new TupleFormat();
        	ob.toTuple(xml);
        	ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
        	DataOutputStream dos2 = new DataOutputStream( bos2 );
        	LabnoteUtil.writeString(dos2, ob.name);
        	String tfstring = xml.toString();
        	// writeChars writes each char as two bytes with no length prefix.
        	dos2.writeChars( tfstring );
        	dos2.flush();
        	
        	is.addStream( new ByteArrayInputStream(bos2.toByteArray()) );
        }

        {
        	ByteArrayOutputStream bosBH = new ByteArrayOutputStream();
        	DataOutputStream dosBH = new DataOutputStream( bosBH );

        	// Blob IDs are ordered by their string form, so the hash part does not depend on
        	// HashSet iteration order.
        	TreeSet<String> blobrefsS = new TreeSet<String>();
        	for (BlobID id : blobrefs)
        		blobrefsS.add( id.toString() );

        	for (String s : blobrefsS) {
        		DocumentBinaryBlob blob = doc.getObjectBlob( new BlobID(s) );
        		// Each blob's stored hash method and value are signed, not its bytes, so blob
        		// content is covered through its hash.
        		dosBH.writeChars(blob.getHashmethod().toString());
        		dosBH.writeChars(blob.getHashvalue().toString());
        	}

        	dosBH.flush();
        	is.addStream( new ByteArrayInputStream(bosBH.toByteArray()) );
        }
       
        return is;
    }
    
	/** Verifies integrity of the document. A signature for this object must exist. 
	 * @throws IOException if no signature exists, the author's key is unavailable or verification fails technically. */
	public boolean verifySignature( Client client, LabstoryDocument doc ) throws IOException {
		if (hasSignature()) {
			// The verifying key comes from this client's stored profile for the author recorded
			// with the signature.
			AuthorProfile ai = client.authorStorage.getProfile(author);
			if (ai == null )
				throw new IOException("Author information could not be obtained");
			if (ai.key == null)
				throw new IOException("Author exists in system, but no key is assigned");

			try {
				// The stream is rebuilt from the stored indices. A changed object, title, document
				// author, creation date or blob hash makes verifyData return false.
				InputStream is = createSignatureStream( ai, timestamp, doc, signedObjects );
				boolean b = signature.verifyData( ai.key, is );
				is.close();
				return b;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building or checking the stream is rethrown as an IOException
				// carrying the original message.
				throw new IOException("Technical problem verifying stream, " + e.getMessage());
			}
		}
		else {
			throw new IOException("No signature exists");
		}
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
		if (hasSignature()) {			    
			sb.append(author.toString());
		}
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	/**
	 * Reports no blobs of its own. Blobs of the signed objects are covered through their hashes in
	 * the signature stream.
	 */
	public void getBlobReferences(Set<BlobID> refs) {
		
	}

	public AuthorID getAuthor() {
		return author;
	}

	public long getTimestamp() {
		return timestamp;
	}


	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// No operation.
	}
	
	@Override
	public boolean equals(Object obj) {
		if (documentObjectEquals(obj)) {
			DocumentObjectSignature o = (DocumentObjectSignature)obj;
			// Equal only when author, signature, timestamp and the set of signed indices all
			// match.
			if (LabnoteUtil.equalsNull(
					author, o.author) &&
					LabnoteUtil.equalsNull(
							signature,o.signature) &&
							timestamp == o.timestamp &&
							signedObjects.equals(o.signedObjects) 
							)
				return true;
			return false;
		}
		return false;
	}
}
