/*
 * Connects LimsView to favourites storage by passing each direction to the view's own stream and
 * tuple methods. Reading creates a fresh LimsView and fills it, and the view itself is returned as
 * the FavouriteObject.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.favourite.FavouriteSerializer;

public class FavouriteSerializerLimsView implements
		FavouriteSerializer<LimsView>
{

	public void toFavouriteStream(LimsView ob, DataOutputStream dos)
			throws IOException
	{
		ob.toStream(dos);
	}

	public FavouriteObject<LimsView> fromFavouriteStream(DataInputStream dis)
			throws IOException
	{
		// Each read starts from a new empty view, so nothing carries over between loads.
		LimsView v=new LimsView();
		v.fromStream(dis);
		return v;
	}

	public TupleFormat toFavouriteTuple(LimsView ob)
	{
		return ob.toTuple();
	}

	public FavouriteObject<LimsView> fromFavouriteTuple(TupleFormat tf)
	{
		LimsView v=new LimsView();
		v.fromTuple(tf);
		return v;
	}

	

}
