/*
 * An R list made of an array of value containers plus a container holding a character vector of
 * names. Lookup with get is 1-based, and iteration walks the array in order.
 */
package org.pelretra.r.value;

import java.util.Iterator;

public class RValueList extends RValue implements Iterable<RValueContainer> {
	public RValueContainer names;
	public RValueContainer[] list;
	
	
	
	/**
	 * The slots start as null, and the names vector has the same length as the list.
	 */
	public static RValueList allocate(int size) {
		RValueList v=new RValueList();
		v.names=new RValueContainer(RValueVector.allocate(RAtomicType.CHARACTER, size));
		v.list=new RValueContainer[size];
		return v;
	}
	
	public String getHumanReadbleType() {
		return "List";
	}
	

	public int size() {
		return list.length;
	}
	
	/**
	 * With size 3, get(1) returns list[0], while get(0) and get(4) return the shared NA container
	 * instead of throwing.
	 */
	public RValueContainer get(int i) {
		if(i<1 || i>size())
			return RValue.NA;
		else
			return list[i-1];
	}

	/**
	 * Each slot and the names are wrapped in a new RValueContainer built from the existing one.
	 */
	public RValue cloneValue() {
		RValueList newlist=new RValueList();
		newlist.list=new RValueContainer[size()];
		for(int i=0;i<size();i++)
			newlist.list[i]=new RValueContainer(list[i]);
		newlist.names=new RValueContainer(names);
		return newlist;
	}

	@Override
	public Iterator<RValueContainer> iterator() {
		return new Iterator<RValueContainer>() {

			int i=0;
			
			// Does nothing, so elements cannot be removed through the iterator.
			@Override
			public void remove() {
			}

			@Override
			public RValueContainer next() {
				RValueContainer con=list[i];
				i++;
				return con;
			}

			@Override
			public boolean hasNext() {
				if(i<size())
					return true;
				else
					return false;
			}
			
		};
	}
}
