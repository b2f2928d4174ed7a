/*
 * Stores a ProjectID as its toString text, either on the stream via LabnoteUtil.writeString or as
 * field 0 of a one-field tuple. Both reads rebuild it with ProjectID.parseID, and the stream read
 * is bounded by ProjectID.maxLength.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TupleFormat;

public class FavouriteSerializerProjectID implements FavouriteSerializer<ProjectID>{

	@Override
	public void toFavouriteStream(ProjectID ob, DataOutputStream dos)
			throws IOException {
		LabnoteUtil.writeString(dos, ob.toString());
	}

	@Override
	public FavouriteObject<ProjectID> fromFavouriteStream(DataInputStream dis)
			throws IOException {
		return ProjectID.parseID(LabnoteUtil.readStringN(dis, ProjectID.maxLength));
	}

	@Override
	public TupleFormat toFavouriteTuple(ProjectID ob) {
		return new TupleFormat(ob.toString());
	}

	@Override
	public FavouriteObject<ProjectID> fromFavouriteTuple(TupleFormat tf) {
		return ProjectID.parseID(tf.getString(0));
	}

}
