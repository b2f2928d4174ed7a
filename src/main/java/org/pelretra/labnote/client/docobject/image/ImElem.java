package org.pelretra.labnote.client.docobject.image;

import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * An element of an image document object
 */
public interface ImElem
{
	public TupleFormat toTuple();

	/**
	 * Fills this element from a tuple laid out as its own toTuple writes.
	 */
	public void fromTuple(TupleFormat re);
	
	/**
	 * Adds the blobs this element uses to refs; adds nothing when it uses none.
	 */
	public void getBlobReferences(Set<BlobID> refs);
	
	/**
	 * Sets random content for this element.
	 */
	void randomContent();
}
