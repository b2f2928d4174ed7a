/*
 * Stores a TagID as its toString text, on the stream via LabnoteUtil.writeString or as field 0 of
 * a tuple. Both reads rebuild it with TagID.parseID, and the stream read is bounded by
 * TagID.maxLength.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.TupleFormat;

public class FavouriteSerializerTagID implements FavouriteSerializer<TagID>{

	@Override
	public void toFavouriteStream(TagID ob, DataOutputStream dos)
			throws IOException {
		LabnoteUtil.writeString(dos, ob.toString());
	}

	@Override
	public FavouriteObject<TagID> fromFavouriteStream(DataInputStream dis)
			throws IOException {
		return TagID.parseID(LabnoteUtil.readStringN(dis, TagID.maxLength));
	}

	@Override
	public TupleFormat toFavouriteTuple(TagID ob) {
		return new TupleFormat(ob.toString());
	}

	@Override
	public FavouriteObject<TagID> fromFavouriteTuple(TupleFormat tf) {
		return TagID.parseID(tf.getString(0));
	}

}
