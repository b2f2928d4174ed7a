/*
 * Stores an AuthorID as its toString text, written with LabnoteUtil.writeString or held as a
 * one-field tuple. Both reads rebuild it with AuthorID.parseID, the stream read bounded by
 * AuthorID.maxLength, so a round trip needs parseID to accept what toString produces.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;

public class FavouriteSerializerAuthorID implements FavouriteSerializer<AuthorID>{

	@Override
	public void toFavouriteStream(AuthorID ob, DataOutputStream dos)
			throws IOException {
		LabnoteUtil.writeString(dos, ob.toString());
	}

	@Override
	public FavouriteObject<AuthorID> fromFavouriteStream(DataInputStream dis)
			throws IOException {
		return AuthorID.parseID(LabnoteUtil.readStringN(dis, AuthorID.maxLength));
	}

	@Override
	public TupleFormat toFavouriteTuple(AuthorID ob) {
		return new TupleFormat(ob.toString());
	}

	@Override
	public FavouriteObject<AuthorID> fromFavouriteTuple(TupleFormat tf) {
		return AuthorID.parseID(tf.getString(0));
	}

}
