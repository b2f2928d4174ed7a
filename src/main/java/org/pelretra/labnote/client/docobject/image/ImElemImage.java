/*
 * An image element that refers to stored binary data by blob ID and places it with a matrix
 * holding a scale on each axis and a translation, while w and h give the unscaled size. Only those
 * four matrix entries, the size and the ID are written to the "image" tuple and read back.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.revfile.BlobID;

public class ImElemImage extends ImElemShape
{
	private static final long serialVersionUID = 1L;
	public BlobID blobID;
	public ImMatrix transformation = new ImMatrix();
	public int w, h;

	@Override
	public int hashCode()
	{
		return blobID.hashCode() + transformation.hashCode() + w + h;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImElemImage) || !super.equals(obj))
			return false;
		final ImElemImage other = (ImElemImage) obj;
		if (!(blobID.equals(other.blobID) && transformation.equals(other.transformation) && this.w == other.w && this.h == other.h))
			return false;
		return true;
	}

	public ImElemImage()
	{
		transformation.setIdentity();
	}

	public void setPos(float x, float y)
	{
		transformation.m02 = x;
		transformation.m12 = y;
	}

	/**
	 * Requires w and h to be set and nonzero; maps the w by h image onto the box from (x1,y1) to
	 * (x2,y2), so with w 100, h 50 and the box (10,20)-(210,70), scalex is 2 and scaley is 1.
	 */
	public void setTransformation(float x1, float y1, float x2, float y2)
	{
		float scalex = (x2 - x1) / w;
		float scaley = (y2 - y1) / h;

		transformation.setIdentity();
		transformation.m00 = scalex;
		transformation.m11 = scaley;
		transformation.m02 = x1;
		transformation.m12 = y1;
	}

	public TupleFormat toTuple()
	{
		TupleFormat e = new TupleFormat("image");
		e.addElement(new TupleFormat("blob", blobID.toString()));
		e.addElement(new TupleFormat("sx", transformation.m00));
		e.addElement(new TupleFormat("sy", transformation.m11));
		e.addElement(new TupleFormat("tx", transformation.m02));
		e.addElement(new TupleFormat("ty", transformation.m12));
		e.addElement(new TupleFormat("w", w));
		e.addElement(new TupleFormat("h", h));
		return e;
	}

	public void fromTuple(TupleFormat re)
	{
		blobID = new BlobID(re.findTuple("blob").getString(1));
		// Resetting to identity first clears matrix entries the tuple does not carry, since only
		// scale and translation are stored.
		transformation.setIdentity();
		transformation.m00 = re.findTuple("sx").getFloat(1);
		transformation.m11 = re.findTuple("sy").getFloat(1);
		transformation.m02 = re.findTuple("tx").getFloat(1);
		transformation.m12 = re.findTuple("ty").getFloat(1);
		w = re.findTuple("w").getInt(1);
		h = re.findTuple("h").getInt(1);
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs)
	{
		super.getBlobReferences(refs);
		refs.add(blobID);
	}

	public ImRect getBounds()
	{
		// The top-left corner is the translation and the opposite corner adds the scaled size; the
		// earlier example gives (10,20)-(210,70), and a negative scale yields x2 below x1.
		return new ImRect(transformation.m02, transformation.m12, transformation.m02 + w * transformation.m00,
				transformation.m12 + h * transformation.m11);
	}

	@Override
	public void randomContent()
	{
		transformation.randomContent();
		throw new RuntimeException("not implemented");
	}
}
