/*
 * Stores an AttributeID as its toString text, written with LabnoteUtil.writeString or held as a
 * one-field tuple. Stream reads limit the text to 100 and go through AttributeID.parseID, while
 * tuple reads build the ID with the constructor from field 0.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.TupleFormat;

public class FavouriteSerializerAttributeID implements FavouriteSerializer<AttributeID> {

    @Override
    public void toFavouriteStream(AttributeID ob, DataOutputStream dos)
	    throws IOException {
	LabnoteUtil.writeString(dos, ob.toString());
    }

    @Override
    public FavouriteObject<AttributeID> fromFavouriteStream(DataInputStream dis)
	    throws IOException {
	return AttributeID.parseID(LabnoteUtil.readStringN(dis, 100));
    }

    @Override
    public TupleFormat toFavouriteTuple(AttributeID ob) {
	return new TupleFormat(ob.toString());
    }

    @Override
    public FavouriteObject<AttributeID> fromFavouriteTuple(TupleFormat tf) {
	return new AttributeID(tf.getString(0));
    }


}
