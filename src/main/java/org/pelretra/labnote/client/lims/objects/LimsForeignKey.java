/*
 * Describes a foreign key: a referenced table plus a map from this table's attribute IDs to the
 * matching IDs in the referenced table. The constructor copies the given map's entries, and the
 * getters hand out read-only views of the map. toTuple writes a "table" entry followed by one
 * "key" entry per mapped pair. fromTuple starts from an empty key with no table and fills both
 * from those entries in whatever order they come.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsForeignKey implements Serializable
{
	private LimsTableReference referencedTable;
	/**
	 * Key is the attribute in the declaring table, value the attribute it points to in the
	 * referenced table.
	 */
	private Map<LimsAttributeID,LimsAttributeID> keyMap=new HashMap<LimsAttributeID,LimsAttributeID>();

	public LimsForeignKey(LimsTableReference toTable,Map<LimsAttributeID,LimsAttributeID> fromToMap)
	{
		this.referencedTable=toTable;
		keyMap.putAll(fromToMap);
	}

	public Map<LimsAttributeID, LimsAttributeID> getKeyMap()
	{
		return Collections.unmodifiableMap(keyMap);
	}

	public Set<LimsAttributeID> getFromKeys() {
	    return Collections.unmodifiableSet(keyMap.keySet());
	}
	public LimsAttributeID getToKey(LimsAttributeID shortName)
	{
		return keyMap.get(shortName);
	}

	public LimsTableReference getReferencedTable()
	{
		return referencedTable;
	}
	
	@Override
	public int hashCode()
	{
		// The hash uses only the map; equals also checks the table, which still keeps equal
		// objects at equal hashes.
		return keyMap.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof LimsForeignKey)
		{
			LimsForeignKey o=(LimsForeignKey)obj;
			if(keyMap.equals(o.keyMap) && referencedTable.equals(o.referencedTable)) return true;
			else return false;
		}
		else return false;
	}

	
	
	public TupleFormat toTuple()
	{
		TupleFormat tf=new TupleFormat();
		tf.addElement(new TupleFormat("table",this.referencedTable.toTuple()));
		// Iteration follows HashMap order, so key entries can come out in any order; fromTuple
		// does not depend on it.
		for(LimsAttributeID attrID:this.getFromKeys())
			tf.addElement(new TupleFormat("key",attrID.getShortName(),this.getToKey(attrID).getShortName()));
		return tf;
	}
	public static LimsForeignKey fromTuple(TupleFormat tf)
	{
		// The referenced table stays null unless a "table" entry is present.
		LimsForeignKey k=new LimsForeignKey(null, new HashMap<LimsAttributeID,LimsAttributeID>());
		for(TupleFormat t:tf.iterator(TupleFormat.class))
		{
			String type=t.getString(0);
			if(type.equals("key"))
				k.keyMap.put(new LimsAttributeID(t.getString(1)),new LimsAttributeID(t.getString(2)));
			else if(type.equals("table")) 
				k.referencedTable=LimsTableReference.fromTuple(t.getTuple(1));
		}
		return k;
	}


	public Collection<LimsAttributeID> getToKeys()
	{
		// A read-only view of the target IDs; it can hold repeats when two source attributes map
		// to the same target.
		return Collections.unmodifiableCollection(keyMap.values());
	}
}
