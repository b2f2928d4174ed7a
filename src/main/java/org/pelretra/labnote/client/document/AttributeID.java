package org.pelretra.labnote.client.document;

import java.io.Serializable;

import org.pelretra.labnote.client.favourite.FavouriteObject;

/**
 * The key of a document attribute. The text form is the key itself, which parseID reads back.
 */
public class AttributeID implements Serializable, Comparable<AttributeID>, FavouriteObject<AttributeID>{
	private String id;
	
	public AttributeID(String id) {
		this.id=id;
	}
	
	public String toString() {
		return id;
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof AttributeID)
			return id.equals(((AttributeID)obj).id);
		else
			return false;
	}
	
	public int hashCode() {
		return id.hashCode();
	}

	public int compareTo(AttributeID o) {
		return id.compareTo(o.id);
	}

	public static AttributeID parseID(String text) {
		return new AttributeID(text);
	}
}
