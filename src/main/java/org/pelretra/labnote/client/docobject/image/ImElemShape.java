/*
 * Base for shape elements, holding an opacity that starts at 1; its equality compares opacity
 * only, subclasses chain to it, and its blob reference collector adds nothing.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;
import java.util.Set;

import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Common base class for image elements that are shapes.
 */
public abstract class ImElemShape implements ImElem, Serializable
{
	public float opacity = 1;

	@Override
	public int hashCode()
	{
		// Adding 0.0 maps -0.0 to 0.0 so the hash matches the == comparison in equals.
		return Double.valueOf(opacity + 0.0).hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImElemShape))
			return false;
		final ImElemShape other = (ImElemShape) obj;
		if (!(this.opacity == other.opacity))
			return false;
		return true;
	}

	/**
	 * @see ImElem#getBlobReferences(Set)
	 */
	public void getBlobReferences(Set<BlobID> refs)
	{
	}
}
