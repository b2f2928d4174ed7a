/*
 * Orders values that may be of different types. Values whose type is null sort first, values of
 * the same type are compared with equalTypeCompareto, and values of different types are ordered by
 * type name. Neither argument may itself be null.
 */
package org.pelretra.labnote.client.lims.types;

import java.util.Comparator;

import org.pelretra.labnote.client.LabnoteUtil;

public class LimsAttributeValueComparator implements Comparator<LimsAttributeValue> {
	public int compare(LimsAttributeValue a, LimsAttributeValue b) {
		LimsAttributeType typeA = a.getType();
		LimsAttributeType typeB = b.getType();
		if (typeA == null && typeB == null) {
			return 0;
		} else if (typeA == null) {
			return -1;
		} else if (typeB == null) {
			return 1;
		}
		// Type equality is by class, so two values share a type only when both type objects are of
		// the same subclass.
		if (LabnoteUtil.equalsNull(typeA, typeB)) {
			return a.equalTypeCompareto(b);
		} else {
			return typeA.getTypeName().compareTo(typeB.getTypeName());
		}
	}
}
