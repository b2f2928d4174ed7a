/*
 * Describes a foreign key as a source table, a target table and a map from source attribute IDs to
 * target attribute IDs, and converts it to and from tuples and binary streams. The constructors
 * copy the given map, and each getter hands out a read-only view, so only the factories below
 * change the key map. toStream writes the source table, the target table, the pair count and then
 * each pair, and fromStream reads that same sequence back, so the two must change together.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsForeignKeyWithSource
		implements
			Serializable {

	private LimsTableReference fromTable;
	private LimsTableReference toTable;
	/**
	 * Pairs live in a HashMap, so toTuple and toStream emit them in no fixed order, and the
	 * readers rebuild the map instead of relying on position.
	 */
	private Map<LimsAttributeID, LimsAttributeID> keyMap = new HashMap<LimsAttributeID, LimsAttributeID>();

	/**
	 * Used only by the static factories, which fill the fields directly; any field they do not set
	 * stays null.
	 */
	private LimsForeignKeyWithSource() {
	}

	public LimsForeignKeyWithSource(LimsTableReference fromTable,
			LimsTableReference toTable,
			Map<LimsAttributeID, LimsAttributeID> fromToMap) {
		this.fromTable = fromTable;
		this.toTable = toTable;
		keyMap.putAll(fromToMap);
	}

	public LimsForeignKeyWithSource(LimsTableReference fromTable,
			LimsForeignKey foreignkey) {
		// Takes the referenced table and key map from the plain foreign key and adds the source
		// table given by the caller.
		this(fromTable, foreignkey.getReferencedTable(), foreignkey.getKeyMap());
	}

	public Map<LimsAttributeID, LimsAttributeID> getKeyMap() {
		return Collections.unmodifiableMap(keyMap);
	}

	public Set<LimsAttributeID> getFromKeys() {
		return Collections.unmodifiableSet(keyMap.keySet());
	}

	public LimsAttributeID getToKey(LimsAttributeID shortName) {
		return keyMap.get(shortName);
	}

	public Collection<LimsAttributeID> getToKeys() {
		return Collections.unmodifiableCollection(keyMap.values());
	}

	public LimsTableReference getFromTable() {
		return fromTable;
	}

	public LimsTableReference getToTable() {
		return toTable;
	}

	public int hashCode() {
		// Hashes only the key map; equals also compares both tables, so equal keys still share a
		// hash.
		return keyMap.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof LimsForeignKeyWithSource) {
			LimsForeignKeyWithSource o = (LimsForeignKeyWithSource) obj;
			if (keyMap.equals(o.keyMap) && fromTable.equals(o.fromTable)
					&& toTable.equals(o.toTable))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat();
		tf.addElement(new TupleFormat("from", fromTable.toTuple()));
		tf.addElement(new TupleFormat("to", toTable.toTuple()));
		for (LimsAttributeID shortName : this.getFromKeys()) {
			tf.addElement(new TupleFormat("key", shortName.getShortName(),
					this.getToKey(shortName).getShortName()));
		}
		return tf;
	}

	/**
	 * Each child is dispatched on its first string: "key" adds a pair from positions 1 and 2,
	 * while "from" and "to" set the tables from the nested tuple at position 1. Other tags are
	 * skipped, and a missing "from" or "to" leaves that table null.
	 */
	public static LimsForeignKeyWithSource fromTuple(TupleFormat tf) {
		LimsForeignKeyWithSource k = new LimsForeignKeyWithSource();
		for (TupleFormat t : tf.iterator(TupleFormat.class)) {
			String type = t.getString(0);
			if (type.equals("key")) {
				k.keyMap.put(new LimsAttributeID(t.getString(1)),
						new LimsAttributeID(t.getString(2)));
			} else if (type.equals("from")) {
				k.fromTable = LimsTableReference.fromTuple(t.getTuple(1));
			} else if (type.equals("to")) {
				k.toTable = LimsTableReference.fromTuple(t.getTuple(1));
			}
		}
		return k;
	}

	public static LimsForeignKeyWithSource randomInstance() {
		LimsForeignKeyWithSource s = new LimsForeignKeyWithSource();
		s.fromTable = LimsTableReference.randomInstance();
		s.toTable = LimsTableReference.randomInstance();
		for (int i = 0; i < 3; i++) {
			s.keyMap.put(LimsAttributeID.randomInstance(),
					LimsAttributeID.randomInstance());
		}
		return s;
	}

	public static LimsForeignKeyWithSource fromStream(DataInputStream dis)
			throws IOException {
		LimsForeignKeyWithSource s = new LimsForeignKeyWithSource();
		s.fromTable = LimsTableReference.fromStream(dis);
		s.toTable = LimsTableReference.fromStream(dis);
		// This is the count written by toStream, giving how many from/to pairs follow.
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			LimsAttributeID from;
			LimsAttributeID to;
			from = LimsAttributeID.fromStream(dis);
			to = LimsAttributeID.fromStream(dis);
			s.keyMap.put(from, to);
		}
		return s;
	}

	public void toStream(DataOutputStream dos) throws IOException {
		fromTable.toStream(dos);
		toTable.toStream(dos);
		dos.writeInt(keyMap.size());
		LimsAttributeID from;
		LimsAttributeID to;
		for (Iterator<LimsAttributeID> it = keyMap.keySet().iterator(); it
				.hasNext();) {
			from = it.next();
			to = keyMap.get(from);
			from.toStream(dos);
			to.toStream(dos);
		}
	}
}
