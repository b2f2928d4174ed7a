/*
 * Contract for turning one favourite type into a binary stream or a TupleFormat and back;
 * FavouriteRegistry chooses the implementation by type name.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.document.TupleFormat;

public interface FavouriteSerializer<T> {
 
    public void toFavouriteStream(T ob, DataOutputStream dos) throws IOException;
    public FavouriteObject<T> fromFavouriteStream(DataInputStream dis) throws IOException;
    public TupleFormat toFavouriteTuple(T ob);
    public FavouriteObject<T> fromFavouriteTuple(TupleFormat tuple);
}
