/*
 * Identifies one attribute within one table by pairing a table reference with an attribute ID.
 * Equality, hashing and ordering all combine both parts, ordering by table first and then by
 * attribute name. It converts to a two-element tuple and to a stream, in both cases table first,
 * and fromTuple and fromStream read back in that same order.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsAttributeReference implements Comparable<LimsAttributeReference>,Serializable
{
	private LimsTableReference table;
	private LimsAttributeID keyName;
	
	public LimsAttributeReference(LimsTableReference table,LimsAttributeID keyName)
	{
		this.table=table;
		this.keyName=keyName;
	}

	@Override
	public String toString()
	{
		return new StringBuilder(table.toString()).append(" : ").append(keyName).toString();
	}

	@Override
	public int hashCode()
	{
		return table.hashCode()+keyName.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof LimsAttributeReference)
		{
			LimsAttributeReference o=(LimsAttributeReference)obj;
			if(table.equals(o.table) && keyName.equals(o.keyName)) return true;
			else return false;
		}
		else return false;
	}

	public int compareTo(LimsAttributeReference o)
	{
		// Example: two references to the same table with attributes "a" and "b" compare by
		// attribute only, giving a negative result.
		int c=table.compareTo(o.table);
		if(c==0) 
			return keyName.compareTo(o.keyName);
		else return c;
	}

	
	public TupleFormat toTuple()
	{
		// Element 0 is the table's tuple and element 1 the attribute ID, the positions fromTuple
		// reads.
		return new TupleFormat(table.toTuple(),keyName);
	}
	public static LimsAttributeReference fromTuple(TupleFormat tuple)
	{
		return new LimsAttributeReference(LimsTableReference.fromTuple(tuple.getTuple(0)), new LimsAttributeID(tuple.getString(1)));
	}

	public LimsAttributeID getAttribute()
	{
		return keyName;
	}

	public LimsTableReference getTable()
	{
		return table;
	}

	public static LimsAttributeReference fromStream(DataInputStream is) throws IOException
	{
		LimsTableReference table=LimsTableReference.fromStream(is);
		LimsAttributeID keyName=LimsAttributeID.fromStream(is);
		return new LimsAttributeReference(table, keyName);
	}

	public void toStream(DataOutputStream dos) throws IOException
	{
		// The table is written first because fromStream reads it first.
		table.toStream(dos);
		keyName.toStream(dos);
		
	}
	
	
}
