/*
 * Formatting marker that turns italic on or off and is not content. Its tuple is ("i", "true" or
 * "false"). The tuple constructor reads index 1 and treats any string other than "true" as off.
 * equals and hashCode both depend only on enabled.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementItalic implements TextElement {

	public boolean enabled;
	
	public TextElementItalic(boolean enabled) {
		this.enabled=enabled;
	}
	
	public TextElementItalic(TupleFormat tf) {
		this(tf.getString(1).equals("true"));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("i", ""+enabled);
	}
	
	public String toString() {
		return "(i "+enabled+")";
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof TextElementItalic) {
			return enabled==((TextElementItalic) obj).enabled;
		} else {
			return false;
		}
	}

	public int hashCode() {
		return enabled?34523:2377;
	}
	
	@Override
	public boolean isContent() {
		return false;
	}
	
}
