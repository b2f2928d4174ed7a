package org.pelretra.labnote.client.document;

import java.io.Serializable;

import org.pelretra.labnote.client.favourite.FavouriteObject;

/**
 * A tag on a document. The text form is the tag itself, which parseID reads back.
 */
public class TagID implements Serializable, Comparable<TagID>, FavouriteObject<TagID>{
	public static final int maxLength=500;
	
	private String tag;
	
	public TagID(String tag) {
		this.tag=tag;
	}
	
	public String toString() {
		return tag;
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof TagID)
			return tag.equals(((TagID)obj).tag);
		else
			return false;
	}
	
	public int hashCode() {
		return tag.hashCode();
	}

	public int compareTo(TagID o) {
		return tag.compareTo(o.tag);
	}

	public static TagID parseID(String text) {
		return new TagID(text);
	}
}
