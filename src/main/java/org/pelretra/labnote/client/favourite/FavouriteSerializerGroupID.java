/*
 * Stores a GroupID as its toString text, either on the stream via LabnoteUtil.writeString or as
 * field 0 of a tuple. Both reads rebuild it with GroupID.parseID, and the stream read is bounded
 * by GroupID.maxLength.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.TupleFormat;

public class FavouriteSerializerGroupID  implements FavouriteSerializer<GroupID>{

	@Override
	public void toFavouriteStream(GroupID ob, DataOutputStream dos)
			throws IOException {
		LabnoteUtil.writeString(dos, ob.toString());
	}

	@Override
	public FavouriteObject<GroupID> fromFavouriteStream(DataInputStream dis)
			throws IOException {
		return GroupID.parseID(LabnoteUtil.readStringN(dis, GroupID.maxLength));
	}

	@Override
	public TupleFormat toFavouriteTuple(GroupID ob) {
		return new TupleFormat(ob.toString());
	}

	@Override
	public FavouriteObject<GroupID> fromFavouriteTuple(TupleFormat tf) {
		return GroupID.parseID(tf.getString(0));
	}

}
