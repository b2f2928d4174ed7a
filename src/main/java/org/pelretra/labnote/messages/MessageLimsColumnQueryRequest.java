/*
 * Asks for the contents of one column of a LIMS table: setMessage fills the table reference and
 * column name, the serialize pair writes and reads them in that order, and query passes them to a
 * LimsTableIndexer to get the result set. setMessage or unserializeMessage must run before
 * serializeMessage or equalContent, since both use the fields directly.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

public class MessageLimsColumnQueryRequest extends Message {
	private LimsTableReference tableRef;
	private LimsAttributeID columnName;
	
	public void setMessage(LimsTableReference tableRef,LimsAttributeID columnName) {
		this.tableRef = tableRef;
		this.columnName = columnName;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		tableRef.toStream(dos);
		columnName.toStream(dos);
	}
	
	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		tableRef = LimsTableReference.fromStream(is);
		columnName = LimsAttributeID.fromStream(is);
	}

	@Override
	public boolean equalContent(Message msg) {
		// The cast assumes msg is of this class; any other message type throws ClassCastException.
		MessageLimsColumnQueryRequest o = (MessageLimsColumnQueryRequest)msg;
		if(tableRef.equals(o.tableRef) && columnName.equals(o.columnName))
			return true;
		else
			return false;
	}
	
	public LimsResultSet query(LimsTableIndexer indexer) throws IOException {
		return indexer.columnQuery(tableRef, columnName);
	}

	@Override
	public void randomContent() throws IOException {
		tableRef = LimsTableReference.randomInstance();
		columnName = LimsAttributeID.randomInstance();
	}
	
}
