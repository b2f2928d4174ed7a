/*
 * Wraps any Java object as an R value with a type name given by the caller. Cloning returns the
 * same instance, so the wrapped object is shared.
 */
package org.pelretra.r.value;

public class RValueJava extends RValue {

	private Object ob;
	private String humanReadableType;

	
	
	public RValueJava(Object ob, String humanReadableType) {
		this.ob=ob;
		this.humanReadableType=humanReadableType;
	}
	
	public String toString() {
		return ob.toString();
	}
	
	
	public String getHumanReadbleType() {
		return humanReadableType;
	}
	
	@Override
	public RValue cloneValue() {
		return this;
	}
	
	
	/**
	 * Returns the object cast to the requested class, or throws naming both classes when it is not
	 * an instance.
	 */
	public <E> E getObject(Class<E> cl) {
		if(cl.isInstance(ob))
			return (E) ob;
		else
			throw new RuntimeException("Java object not type "+cl.getName()+" but "+ob.getClass());
	}
	
	
}
