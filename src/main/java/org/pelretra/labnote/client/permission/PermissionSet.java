/*
 * Keeps a sorted set of PermissionBits that can be merged, queried and toggled; the sort follows
 * PermissionBit order, so every listing comes out in the same order.
 */
package org.pelretra.labnote.client.permission;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.LabnoteUtil;

/** Represents a set of permission bits. */
public class PermissionSet implements Serializable {
	private TreeSet<PermissionBit> bits=new TreeSet<PermissionBit>();
	
	public PermissionSet() {
	}
	
	/**
	 * Copies the bits into this instance's own TreeSet, while the PermissionBit objects themselves
	 * are shared.
	 */
	public PermissionSet(PermissionSet other) {
		add(other);
	}

	public void add(PermissionSet p) {
		bits.addAll(p.bits);
	}
	public void add(PermissionBit bit) {
		bits.add(bit);
	}

	/**
	 * A read-only live view, so later changes to this set show through it; iteration is sorted,
	 * for example E, r, v for the bits r, v and E.
	 */
	public Set<PermissionBit> getAllBits() {
		return Collections.unmodifiableSet(bits);
	}

	public boolean isSet(PermissionBit bit) {
		return bits.contains(bit);
	}
	
	public void set(PermissionBit bit, boolean present) {
		if (present)
			bits.add(bit);
		else
			bits.remove(bit);
	}
	
	@Override
	public int hashCode() {
		return bits.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PermissionSet) {
			PermissionSet o=(PermissionSet)obj;
			return bits.equals(o.bits);
		}
		return false;
	}

	public void remove(PermissionBit bit) {
		bits.remove(bit);
	}

	public String toString() {
		return LabnoteUtil.commaSeparateOrNone(bits);
	}

	public PermissionSet clone() {
		return new PermissionSet(this); 
	}
}
