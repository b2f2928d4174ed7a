/*
 * Moves a LIMS result set across the wire as an in-memory table. serializeMessage runs the query,
 * then writes column references, column types, the row count and, per row, the flagged values
 * followed by one record reference per column; unserializeMessage reads the same layout into a
 * fresh LimsResultSetMemory through addRow. getMessage returns that in-memory set on the receiving
 * side.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class MessageLimsQueryAnswer extends Message {
	private LimsResultSetMemory q;
	
	public void setMessage(LimsResultSet q) throws IOException {
		// The given set is held as a LimsResultSetMemory built from it, so serializeMessage can
		// use getNumRows and getType on it.
		this.q = new LimsResultSetMemory(q);
	}

	public LimsResultSet getMessage() {
		return q;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		// this messages caches
		q.performQuery();
		
		List<LimsAttributeReference> columns = q.getColumns();
		
		dos.writeInt(columns.size());
		for(int i=0;i<columns.size();++i)
			columns.get(i).toStream(dos);
		for(int i=0;i<columns.size();++i)
			q.getType(i).toStream(dos); // write types
		
		// The reader loops exactly this many times, so getNumRows must equal the number of rows
		// the next loop below yields.
		dos.writeInt(q.getNumRows());
		while(q.next()) {
			for(int i=0;i<columns.size();++i) {
				LimsAttributeValue v = q.getValue(i);
				if(v==null)
					dos.writeBoolean(false);
				else {
					dos.writeBoolean(true);
					v.toStream(dos);
				}
			}
			for(int i=0;i<columns.size();++i) {
				LimsRecordReference r = q.getRecordReference(i);
				// The wire form has no null marker for references; a reference with an empty
				// document ID and record 0 stands for null and is turned back into null on
				// reading.
				if(r==null) // insert dummy
					r = new LimsRecordReference(new DocumentID(""), 0);
				r.toStream(dos);
			}
		}
			
		q.close();
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int numCol = is.readInt();
		LinkedList<LimsAttributeReference> columns = new LinkedList<LimsAttributeReference>();
		for(int i=0;i<numCol;++i)
			columns.add(LimsAttributeReference.fromStream(is));
		LinkedList<LimsAttributeType> columnTypes = new LinkedList<LimsAttributeType>();
		for(int i=0;i<numCol;++i)
			columnTypes.add(LimsAttributeType.typeFromStream(is));
		
		LimsResultSetMemory memq = new LimsResultSetMemory(columns,columnTypes);
		
		int numRow = is.readInt();
		for(int i=0;i<numRow;++i) {
			LimsAttributeValue[] rowValues = new LimsAttributeValue[columns.size()];
			for(int j=0;j<numCol;++j) {
				boolean b = is.readBoolean();
				if(b) {
					LimsAttributeType type = columnTypes.get(j);
					rowValues[j] = type.instanceFromStream(is);
				} else
					rowValues[j] = null;
			}
			
			LimsRecordReference[] rowRefs = new LimsRecordReference[columns.size()];
			for(int j=0;j<numCol;++j) {
				LimsRecordReference r = LimsRecordReference.fromStream(is);
				// Any reference whose document ID prints as empty becomes null here, matching the
				// placeholder written for missing references.
				if(r.getDocumentID().toString().equals(""))
					r = null;
				
				rowRefs[j] = r;
			}
			
			
			memq.addRow(rowValues,rowRefs);
		}
		
		this.q = memq;
	}

	@Override
	public boolean equalContent(Message msg) {
		try {
			MessageLimsQueryAnswer o = (MessageLimsQueryAnswer)msg;
			// IOException from the comparison is rethrown unchecked because equalContent cannot
			// throw it.
			return LimsResultSetUtil.equals(this.q,o.q);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void randomContent() throws IOException {
		q = new LimsResultSetMemory(new LinkedList<LimsAttributeReference>(),
				new LinkedList<LimsAttributeType>());
	}
}
