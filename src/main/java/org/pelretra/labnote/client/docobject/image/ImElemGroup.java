/*
 * A container of child elements with one transform matrix that starts as identity; it serializes
 * as a "group" tuple with the transform first and then each child's tuple, and it collects blob
 * references through nested images and groups.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.revfile.BlobID;

public class ImElemGroup extends ImElemShape
{
	public List<ImElem> children = new LinkedList<ImElem>();
	public ImMatrix transform = new ImMatrix();

	public ImElemGroup()
	{
		transform.setIdentity();
	}

	@Override
	public TupleFormat toTuple()
	{
		TupleFormat ge = new TupleFormat("group", transform.toTuple());
		for (ImElem e : children)
			ge.addElement(e.toTuple());
		return ge;
	}

	@Override
	public void fromTuple(TupleFormat re)
	{
		transform = ImMatrix.fromTuple(re.findTuple("transform"));
		// Parsed children are appended to the current list, so this expects a freshly built group.
		children.addAll(DocumentObjectImage.parseElementList(re));
	}

	@Override
	public int hashCode()
	{
		// Uses only the child count, which equal groups share, so it stays consistent with equals.
		return transform.hashCode() + children.size();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImElemGroup) || !super.equals(obj))
			return false;
		final ImElemGroup other = (ImElemGroup) obj;
		if (!(transform.equals(other.transform) && children.equals(other.children)))
			return false;
		return true;
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs)
	{
		super.getBlobReferences(refs);
		// Only image children and nested groups are visited; recursing into groups reaches images
		// at any depth.
		for (ImElem e : children)
			if (e instanceof ImElemImage)
				((ImElemImage) e).getBlobReferences(refs);
			else if (e instanceof ImElemGroup)
				((ImElemGroup) e).getBlobReferences(refs);
	}

	@Override
	public void randomContent()
	{
		transform.randomContent();
	}
}
