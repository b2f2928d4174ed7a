/*
 * Holds a list of LIMS table records to insert, each of which may carry nested subrecords.
 * fromTuple and toTuple wrap each top-level record in a "record" tuple. Records are numbered by a
 * depth-first pre-order walk over the whole tree: getSubrecordID maps a record object to its
 * number and getSubrecordByID maps a number back to the record. getAllEqualTableRef reports the
 * shared table only for a flat list whose records all target that one table.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.util.Mutable;

public class DocumentObjectLimsInsertRecords extends DocumentObject implements Serializable
{
	
	public LinkedList<LimsTableRecord> records=new LinkedList<>();
	
	
	@Override
	public void fromTuple(TupleFormat tf)
	{
		for(TupleFormat c:tf.iterator(TupleFormat.class))
		{
			// Only children tagged "record" are read; element 1 holds the record's own tuple.
			if(c.getString(0).equals("record"))
			records.add(LimsTableRecord.fromTuple(c.getTuple(1)));
		
		}
		
	}

	@Override
	public void toTuple(TupleFormat tf)
	{
		for(LimsTableRecord r:records)
			tf.addElement(new TupleFormat("record",r.toTuple()));
	}

	@Override
	public void getSearchFullText(StringBuilder sb)
	{
		
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger()
	{
		return null;
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs)
	{
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException
	{
		
	}

	@Override
	public boolean equals(Object obj)
	{
		if(documentObjectEquals(obj))
		{
			DocumentObjectLimsInsertRecords o=(DocumentObjectLimsInsertRecords)obj;
			return records.equals(o.records);
		}
		else return false;
	}

	public Integer getSubrecordID(LimsTableRecord rec)
	{
		// The counter is wrapped in a Mutable so every recursive call advances one shared count
		// rather than its own copy.
		Mutable<Integer> idcount=new Mutable<>();
		idcount.value=0;
		return getSubrecordID(rec, records, idcount);
	}
	private Integer getSubrecordID(LimsTableRecord searchForRec,
			LinkedList<LimsTableRecord> list, Mutable<Integer> idcount)
	{
		for(LimsTableRecord o:list)
		{
			// Matching is by identity, not equals, so an equal but distinct record is not found.
			// Numbering example: top-level A with children A1 and A2, then B, gives A=0, A1=1,
			// A2=2, B=3.
			if(o==searchForRec) 
				return idcount.value;
			idcount.value++;
			// The child list is walked before the next sibling, so the count runs on through the
			// whole subtree.
			Integer ret=getSubrecordID(searchForRec,o.subrecord,idcount);
			if(ret!=null) return ret; //stop the search.
		}
		return null;
	}

	public LimsTableRecord getSubrecordByID(int id)
	{
		Mutable<Integer> idcount=new Mutable<>();
		idcount.value=0;
		return getSubrecordByID(id, records, idcount);
	}
	private LimsTableRecord getSubrecordByID(int searchForRecID,
			LinkedList<LimsTableRecord> list, Mutable<Integer> idcount)
	{
		for(LimsTableRecord o:list)
		{
			// This uses the same pre-order count as getSubrecordID, so the two are inverses for an
			// unchanged tree; an id past the last record gives null.
			if(searchForRecID==idcount.value) 
				return o;
			idcount.value++;
			LimsTableRecord ret=getSubrecordByID(searchForRecID,o.subrecord,idcount);
			if(ret!=null) return ret; //stop the search.
		}
		return null;
	}


	public LimsTableReference getAllEqualTableRef()
	{
		LimsTableReference tableChoice=null;
		// An empty list makes get(0) throw IndexOutOfBoundsException, so callers need at least one
		// record.
		tableChoice=records.get(0).instanceForTable;
		for(int i=1;i<records.size();i++)
		{
			if(!records.get(i).instanceForTable.equals(tableChoice))
				return null;
		}
		// A record with subrecords makes the result null even when every table matches.
		for(int i=0;i<records.size();i++)
			if(!records.get(i).subrecord.isEmpty())
				return null;
		return tableChoice;
	}

	public Collection<LimsTableRecord> getAllRecordsRecursive()
	{
		LinkedList<LimsTableRecord> list=new LinkedList<>();
		for(LimsTableRecord r:records)
		{
			// Each top-level record appends into the one list passed down.
			r.getAllRecordsRecursive(list);
		}
		return list;
	}
	
}
