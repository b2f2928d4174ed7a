package org.pelretra.labnote.client.docobject;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * A section of a type this program does not know. Its content and blob references are kept as
 * read so that the section is written back unchanged.
 */
public class DocumentObjectUnknown extends DocumentObject implements Serializable {
	/** the type name the section was stored under */
	public String type;
	/** the blobs the stored section references; DocumentIO fills these from the section */
	public Set<BlobID> blobReferences = new HashSet<BlobID>();

	private TupleFormat content;

	@Override
	public void fromTuple(TupleFormat tuple) {
		content = tuple;
	}

	@Override
	public void toTuple(TupleFormat tuple) {
		// Element 0 is the tuple name, which the caller has already set.
		if (content != null)
			for (int i = 1; i < content.numElement(); i++)
				tuple.addElement(content.getUntyped(i));
	}

	@Override
	public void getSearchFullText(StringBuilder text) {
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	@Override
	public void getBlobReferences(Set<BlobID> blobIDs) {
		blobIDs.addAll(blobReferences);
	}

	/**
	 * Nothing is known about the content of an unknown type, so there is nothing to fill in.
	 */
	@Override
	public void randomContent(LabstoryDocument doc) throws IOException {
	}
}
