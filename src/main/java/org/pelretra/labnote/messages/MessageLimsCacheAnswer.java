/*
 * Carries a LIMS cache update: column types and rows to insert, rows to remove, a hasTable flag
 * and a copy time. serializeMessage and unserializeMessage walk the same fixed order (flag, insert
 * column types, insert rows, remove rows, copy time), so any field added must go into both at the
 * same position. Every cell passes through writeValue or readValue, so it travels as a presence
 * flag followed, when present, by the value in the form of its type.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class MessageLimsCacheAnswer extends Message {
	/**
	 * Types of the values of a deleted row: deleting document, source document, record number
	 */
	public static final LimsAttributeType[] removeTypes = {LimsAttributeTypeText.getInstance(),
			LimsAttributeTypeText.getInstance(), LimsAttributeTypeInteger.getInstance()};
	public LinkedList<LimsAttributeType> insertTypes = new LinkedList<LimsAttributeType>();
	/**
	 * Each row must have one value per entry of insertTypes, since the reader reads exactly that
	 * many values per row.
	 */
	public LinkedList<LimsAttributeValue[]> rsInsert = new LinkedList<LimsAttributeValue[]>();
	public LinkedList<LimsAttributeValue[]> rsRemove = new LinkedList<LimsAttributeValue[]>();
	
	
	public boolean hasTable;
	public long copyTime;
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		// copy over insert rows
		
		dos.writeBoolean(hasTable);
		
		dos.writeInt(insertTypes.size());
		for(int i=0;i<insertTypes.size();++i)
			insertTypes.get(i).toStream(dos);
		
		dos.writeInt(rsInsert.size());
		for(LimsAttributeValue[] row : rsInsert)
			for(LimsAttributeValue v : row)
				writeValue(dos, v);
		
		dos.writeInt(rsRemove.size());
		for(LimsAttributeValue[] row : rsRemove)
			for(LimsAttributeValue v : row)
				writeValue(dos, v);
		
		dos.writeLong(copyTime);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		hasTable = is.readBoolean();
		
		// insert rows
		{
			int numCol = is.readInt();
			for(int i=0;i<numCol;++i)
				insertTypes.add(LimsAttributeType.typeFromStream(is));
			
			int numRow = is.readInt();
			for(int i=0;i<numRow;++i) {
				// Rows are read with the column types just read; for example, types (text,
				// integer) and 2 rows mean four flagged values in row-major order.
				LimsAttributeValue[] row = new LimsAttributeValue[insertTypes.size()];
				for(int j=0;j<numCol;++j)
					row[j] = readValue(is, insertTypes.get(j));
					
				rsInsert.add(row);
			}
		}
		
		// remove rows
		{
			int numRemoveRow = is.readInt();
			for(int i=0;i<numRemoveRow;++i) {
				LimsAttributeValue[] row = new LimsAttributeValue[removeTypes.length];
				for(int j=0;j<row.length;++j)
					row[j] = readValue(is, removeTypes[j]);
				
				rsRemove.add(row);
			}
		}
		
		copyTime = is.readLong();
	}

	/**
	 * A value goes after a flag telling whether it is there, so SQL nulls travel too
	 */
	private static void writeValue(DataOutputStream dos, LimsAttributeValue v) throws IOException {
		dos.writeBoolean(v != null);
		if(v != null)
			v.toStream(dos);
	}

	private static LimsAttributeValue readValue(DataInputStream is, LimsAttributeType type) throws IOException {
		return is.readBoolean() ? type.instanceFromStream(is) : null;
	}

	@Override
	public void randomContent() throws IOException {
		
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsCacheAnswer o = (MessageLimsCacheAnswer)msg;
		if(insertTypes.equals(o.insertTypes) && rsInsert.equals(o.rsInsert) 
				&& rsRemove.equals(o.rsRemove) && hasTable==o.hasTable
				&& copyTime==o.copyTime)
			return true;
		else
			return false;
	}
}
