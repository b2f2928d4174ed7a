/*
 * Describes one LIMS table: its attribute declarations, foreign keys, primary keys and label
 * designs. Attributes live in two structures that must be kept in step: a sorted map for lookup by
 * ID and a list that fixes the column order. putAttribute, removeAttribute and clearContent update
 * both, while the move methods reorder only the list. toTuple writes attributes in list order, so
 * that order is what survives a round trip through fromTuple, and getAttribute(int) also indexes
 * by it.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectLimsTableDeclaration extends DocumentObject implements Serializable
{
	
	/**
	 * Sorted by ID, so toString lists attribute names alphabetically rather than in column order.
	 */
	private TreeMap<LimsAttributeID,LimsAttributeDeclaration> attributes=new TreeMap<>();
	public HashSet<LimsForeignKey> foreignKeys=new HashSet<>();
	public HashSet<LimsPrimaryKey> primaryKeys=new HashSet<>();
	/**
	 * Column order; each ID here is expected to be a key of attributes.
	 */
	private LinkedList<LimsAttributeID> attrList=new LinkedList<LimsAttributeID>();
	public LinkedList<LimsLabelDesign> labelDesigns=new LinkedList<>();
	
	public LinkedList<LimsLabelDesign> getLabels() 
	{
		return labelDesigns;
	}
	
	public List<LimsAttributeID> getAttributeList()
	{
		// Read-only view; reorder through the move methods so that the map and the list stay
		// consistent.
		return Collections.unmodifiableList(attrList);
	}
	public LimsAttributeDeclaration getAttribute(LimsAttributeID shortName)
	{
		return attributes.get(shortName);
	}
	

	public void fromTuple(TupleFormat tf)
	{

		// Entries are added to what is already held rather than replacing it, and unknown tags are
		// ignored. An attribute entry reads ("attribute", shortName, declarationTuple).
		for(TupleFormat atf:tf.getTuples())
		{
			String type=atf.getString(0);
			if(type.equals("attribute"))
			{
				LimsAttributeID shortName=new LimsAttributeID(atf.getString(1));
			
				LimsAttributeDeclaration decl=LimsAttributeDeclaration.fromTuple(atf.getTuple(2));
				attributes.put(shortName,decl);
				// If the same short name appears twice, the map keeps the later declaration while
				// the list receives the ID twice.
				attrList.add(shortName);
			}
			else if(type.equals("foreignkey"))
			{
				foreignKeys.add(LimsForeignKey.fromTuple(atf.getTuple(1)));
			}
			else if(type.equals("primarykey"))
				primaryKeys.add(LimsPrimaryKey.fromTuple(atf.getTuple(1)));
			else if(type.equals("labeldesign"))
			{
				LimsLabelDesign des=new LimsLabelDesign();
				des.fromTuple(atf.getTuple(1));
				labelDesigns.add(des);
			}
		}
	}

	public void toTuple(TupleFormat tf)
	{
		for(LimsAttributeID attributeID:getAttributeList())
		{
			// Each listed ID is looked up in the map, so every ID in the list needs a declaration
			// there.
			tf.addElement(new TupleFormat("attribute",attributeID.getShortName(),attributes.get(attributeID).toTuple()));
		}
		// Keys come from HashSets, so their written order follows hash iteration, not insertion
		// order.
		for(LimsForeignKey k:foreignKeys)
			tf.addElement(new TupleFormat("foreignkey",k.toTuple()));
		for(LimsPrimaryKey k:primaryKeys)
			tf.addElement(new TupleFormat("primarykey",k.toTuple()));
		for(LimsLabelDesign des:labelDesigns)
			tf.addElement(new TupleFormat("labeldesign",des.toTuple()));
	}

	
	

	public void getSearchFullText(StringBuilder sb)
	{
		
	}

	public DocumentObjectMerger<? extends DocumentObject> getMerger()
	{
		return null;
	}

	public void getBlobReferences(Set<BlobID> refs)
	{
		
	}
	
	public String toString()
	{
		return new StringBuilder("table w attributes ").append(attributes.keySet()).toString();
	}

	public void removeAttribute(LimsAttributeID shortName)
	{
		attributes.remove(shortName);
		attrList.remove(shortName);
		
	}

	public void putAttribute(LimsAttributeID shortName,
			LimsAttributeDeclaration decl)
	{
		attributes.put(shortName, decl);
		// Replacing an existing declaration keeps its column position; a new ID goes to the end.
		if(!attrList.contains(shortName))
			attrList.add(shortName);
	}

	public void moveAttributeOneStepEarlier(LimsAttributeID shortName)
	{
		// Example: for [a,b,c], moving c finds index 2, removes it and reinserts it at 1, giving
		// [a,c,b]. Index 0 or a missing ID (-1) leaves the list unchanged.
		int i=attrList.indexOf(shortName);
		if(i>0)
		{
		attrList.remove(i);
		attrList.add(i-1, shortName);
		}
	}

	public void moveAttributeOneStepLater(LimsAttributeID shortName)
	{
		int i;
		i=attrList.indexOf(shortName);
		// The following neighbour is moved in front: for [a,b,c], moving a removes b at index 1
		// and inserts it at 0, giving [b,a,c]. The last element or a missing ID is left alone.
		if(i>=0 && i<attrList.size()-1)
		{
			LimsAttributeID other=attrList.remove(i+1);
			attrList.add(i,other);
		}
	}

	public int getNumAttributes()
	{
		return attributes.size();
	}

	public void randomContent(LabstoryDocument document) throws IOException
	{
		primaryKeys.add(LimsPrimaryKey.randomInstance());
	}

	@Override
	public boolean equals(Object obj)
	{
		if(documentObjectEquals(obj))
		{
			DocumentObjectLimsTableDeclaration o=(DocumentObjectLimsTableDeclaration) obj;
			// Attribute order and label designs are not compared, so tables that differ only in
			// column order or labels count as equal.
			if(attributes.equals(o.attributes) &&
					foreignKeys.equals(o.foreignKeys) &&
					primaryKeys.equals(o.primaryKeys))
			return true;
			else return false;
		}
		else return false;
	}

	public LimsAttributeDeclaration getAttribute(int col)
	{
	    // An out-of-range col makes the list's get throw IndexOutOfBoundsException.
	    return attributes.get(attrList.get(col));
	}
	
	public void clearContent()
	{
		// Label designs are not cleared here.
		attributes.clear();
		attrList.clear();
		foreignKeys.clear();
		primaryKeys.clear();
	}

	

	
}
