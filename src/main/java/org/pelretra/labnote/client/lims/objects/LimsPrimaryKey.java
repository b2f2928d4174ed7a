/*
 * Holds a primary key as a sorted set of attribute IDs and converts it to and from a tuple of
 * their short names.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsPrimaryKey
		implements
			Serializable {

	/**
	 * A TreeSet keeps the IDs ordered, so toTuple writes the names in a stable order; it needs the
	 * IDs to be mutually comparable.
	 */
	private Set<LimsAttributeID> keys = new TreeSet<LimsAttributeID>();

	public LimsPrimaryKey(Set<LimsAttributeID> fromToMap) {
		keys.addAll(fromToMap);
	}

	public Set<LimsAttributeID> getFromKeys() {
		return Collections.unmodifiableSet(keys);
	}

	public int hashCode() {
		return keys.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof LimsPrimaryKey) {
			LimsPrimaryKey o = (LimsPrimaryKey) obj;
			return keys.equals(o.keys);
		} else {
			return false;
		}
	}

	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat();
		for (LimsAttributeID attr : this.getFromKeys()) {
			tf.addElement(attr.getShortName());
		}
		return tf;
	}

	public static LimsPrimaryKey fromTuple(TupleFormat tf) {
		// Starts from an empty set, and the loop then adds each name the tuple yields as an
		// attribute ID.
		LimsPrimaryKey k = new LimsPrimaryKey(new HashSet<LimsAttributeID>());
		for (String key : tf.iterator(String.class)) {
			k.keys.add(new LimsAttributeID(key));
		}
		return k;
	}

	/**
	 * Draws three random IDs; duplicates collapse in the set, so the key may hold fewer.
	 */
	public static LimsPrimaryKey randomInstance() {
		HashSet<LimsAttributeID> set = new HashSet<LimsAttributeID>();
		for (int i = 0; i < 3; i++)
			set.add(LimsAttributeID.randomInstance());
		return new LimsPrimaryKey(set);
	}
}
