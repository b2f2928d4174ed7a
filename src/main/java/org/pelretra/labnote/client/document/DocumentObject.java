package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * <p>
 * Document objects need only define how they are put to files. If they can reference blobs then they must be able to
 * say what blob they reference.
 */
public abstract class DocumentObject implements Serializable {

	// ===== static data about registered types

    private static Map<String, Class<? extends DocumentObject>> types;

    static {
    	// The registry is shared by the whole JVM. Types must be registered before reading, or
    	// their sections load as DocumentObjectUnknown.
    	types = new HashMap<String, Class<? extends DocumentObject>>();
    }

    public abstract DocumentObjectMerger<? extends DocumentObject> getMerger();

    public static Set<String> getTypeNames() {
        return Collections.unmodifiableSet(types.keySet());
    }

    private static Class<? extends DocumentObject> getClassForType(String type) {
        return types.get(type);
    }

    /** true when the object is part of the signed content of the document */
    public boolean isSigned;

    public boolean getIsSigned() {
    	return isSigned;
    }
    public static void registerType(String type, Class<? extends DocumentObject> cl) {
        // Registering a name again replaces its class. A class registered under two names gets
        // whichever name the HashMap yields first.
        types.put(type, cl);
    }

    public static DocumentObject getClassInstanceForType(String type) {
        try {
            Class<? extends DocumentObject> cl = getClassForType(type);

            if (cl == null) {// ignore unknown types as best as possible; in particular they will be echoed back to
                // the file when it is written out
                DocumentObjectUnknown o = new DocumentObjectUnknown();
                o.type = type;
                return o;
            }
            // The class needs an accessible no-argument constructor. Any failure here becomes a
            // RuntimeException.
            return cl.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to instanciate type " + type);
        }

    }

    /** returns the name the class is registered under, or null if it is not registered */
    public static String getTypeForClass(Class<? extends DocumentObject> cl) {
        for (String k : types.keySet()) {
            // Classes are compared by reference, so a subclass of a registered class is not found.
            if (types.get(k) == cl)
                return k;
        }
        return null;
    }

	/**
	 * a name which the user can optionally add to the element, purely for identification and to make it obvious what
	 * the blocks mean
	 */
	public String name = "";

	/**
	 * the object merge id is compared together with the type and name to identify objects for merging; it is
	 * stored as the extraID of the section
	 */
	public long objectMergeID = lastMergeID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));

	/** the last merge id made by this program; each new one is larger */
	private static final AtomicLong lastMergeID = new AtomicLong();

	// ======== code ======================

	/**
	 * the section tuple this object was read from; when not null it is written back unchanged when the document is
	 * saved
	 */
	public TupleFormat originalData;

	/**
	 * appends the searchable text of the object
	 */
	public abstract void getSearchFullText(StringBuilder text);

	public abstract void toTuple(TupleFormat tuple);

	public abstract void fromTuple(TupleFormat tuple);

	protected boolean documentObjectEquals(Object obj) {
		// The classes must match exactly, so a subclass instance is never equal.
		if (obj.getClass().equals(this.getClass())) {
			DocumentObject o = (DocumentObject) obj;

			if (objectMergeID != o.objectMergeID)
				return false;
			if (!name.equals(o.name))
				return false;

			return true;
		} else
			return false;
	}

	/**
	 * adds all the blobids that this object references to the given set
	 */
	public abstract void getBlobReferences(Set<BlobID> blobIDs);

	/** fills this object with random content, this is used only in testing */
	public abstract void randomContent(LabstoryDocument doc) throws IOException;

	protected BlobID allocateFile(LabstoryDocument document, File toCopy, boolean deleteLater) {
		// The blob must be registered with a document, so a null document is rejected before any
		// copying.
		if (document == null)
			throw new RuntimeException("Document is null");
		try {

			// create a blob for the file and register it with the document
			DocumentBinaryBlob blob = DocumentBinaryBlob.create(toCopy, deleteLater);
			BlobID id = blob.getID();
			document.setObjectBlob(id, blob);

			return id;

		} catch (IOException e) {

			e.printStackTrace();
			// The IOException is printed and rethrown unchecked, so callers need not declare it.
			throw new RuntimeException();
		}

	}
}
