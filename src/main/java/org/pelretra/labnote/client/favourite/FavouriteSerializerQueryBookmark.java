package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;

/**
 * A query bookmark is something can be clicked on and causes a particular query to be run
 * TODO: put in special package
 *
 */
public class FavouriteSerializerQueryBookmark implements FavouriteSerializer<DocumentQueryBookmark>{

	@Override
	public void toFavouriteStream(DocumentQueryBookmark ob, DataOutputStream dos)
			throws IOException {
		ob.toTuple().toStream(dos);
	}

	@Override
	public 	FavouriteObject<DocumentQueryBookmark> fromFavouriteStream(
			DataInputStream dis) throws IOException {
		// The stream is read as a whole tuple, capped at 10000 rather than the 100 or 500 used for
		// IDs.
		return DocumentQueryBookmark.fromTuple(TupleFormat.fromStream(dis, 10000));
	}

	@Override
	public TupleFormat toFavouriteTuple(DocumentQueryBookmark ob) {
		// The tuple form is the bookmark's own toTuple, and fromTuple reads it back.
		return ob.toTuple();
	}

	@Override
	public FavouriteObject<DocumentQueryBookmark> fromFavouriteTuple(
			TupleFormat tf) {
		return DocumentQueryBookmark.fromTuple(tf);
	}

	
	
}
