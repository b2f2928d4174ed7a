/*
 * Records a set of LIMS record deletions, grouped by the document that holds each record. delete
 * adds one reference to a sorted map from document ID to a sorted set of record numbers. fromTuple
 * sends every parsed entry through delete, so duplicates collapse. toTuple writes one "record"
 * tuple per document, and getRecords flattens the same map back into references.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectLimsDeleteRecords extends DocumentObject implements Serializable
{
	/**
	 * Keyed by document ID; a set is only created by delete, which then adds a number to it, so no
	 * stored set is left empty.
	 */
	private TreeMap<DocumentID, TreeSet<Integer>> recs=new TreeMap<DocumentID, TreeSet<Integer>>();
	
	public void delete(LimsRecordReference r)
	{
		// The per-document set is created on the first deletion for that document; adding a number
		// that is already there leaves the set unchanged.
		TreeSet<Integer> subobs=recs.get(r.getDocumentID());
		if(subobs==null)
		{
			subobs=new TreeSet<Integer>();
			recs.put(r.getDocumentID(), subobs);
		}
		subobs.add(r.getRecordNum());
	}

	
	@Override
	public void fromTuple(TupleFormat tf)
	{
		for(TupleFormat tfDocument:tf.iterator(TupleFormat.class))
		{
			// Entries not tagged "record" are skipped; element 1 is the document ID and elements
			// from index 2 on are record numbers, so ("record", id, 4, 7) yields deletions 4 and
			// 7.
			if(tfDocument.getString(0).equals("record"))
			{
				DocumentID docID=DocumentID.parse(tfDocument.getString(1));
				for(int i=2;i<tfDocument.numElement();i++)
				{
					delete(new LimsRecordReference(docID, tfDocument.getInt(i)));
				}
			}
		}
	}

	@Override
	public void toTuple(TupleFormat tf)
	{
		for(DocumentID id:recs.keySet())
		{
			// Each tuple holds the tag, the document ID string, then the record numbers in
			// ascending order, which is the layout fromTuple reads.
			TupleFormat tfDoc=new TupleFormat("record",id.toString());
			TreeSet<Integer> subobs=recs.get(id);
			for(int subobid:subobs)
			{
				tfDoc.addElement(subobid);
			}
			tf.addElement(tfDoc);
		}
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
	

	public Collection<LimsRecordReference> getRecords()
	{
		LinkedList<LimsRecordReference> list=new LinkedList<>();
		// Documents come in key order and record numbers ascending, the same order toTuple writes
		// them.
		for(DocumentID doc:recs.keySet())
		{
			TreeSet<Integer> subObjects=recs.get(doc);
			for(int subobid:subObjects)
				{
					list.add(new LimsRecordReference(doc, subobid));
				}
		}
		return list;
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException
	{
	
		for(int i=0;i<10;i++)
		{
			delete(LimsRecordReference.randomInstance());
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if(documentObjectEquals(obj))
		{
			DocumentObjectLimsDeleteRecords o = (DocumentObjectLimsDeleteRecords) obj;
			// The whole map is compared, so two objects are equal when the same numbers are
			// deleted for the same documents, whatever order delete was called in.
			return recs.equals(o.recs);
		}
		else
			return false;
	}
}
