/*
 * Formatting marker that turns bold on or off and is not content. Its tuple is ("b", "true" or
 * "false"). The tuple constructor reads index 1 and treats any string other than "true" as off.
 * equals and hashCode both depend only on enabled.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementBold implements TextElement {

	public boolean enabled;
	
	public TextElementBold(boolean enabled) {
		this.enabled=enabled;
	}
	
	public TextElementBold(TupleFormat tf) {
		this(tf.getString(1).equals("true"));
	}

	public TupleFormat toTuple() {
		return new TupleFormat("b", ""+enabled);
	}
	
	public String toString() {
		return "(b "+enabled+")";
	}

	public boolean equals(Object obj) {
		if(obj instanceof TextElementBold) {
			return enabled==((TextElementBold) obj).enabled;
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		return enabled?345:6877;
	}

	@Override
	public boolean isContent() {
		return false;
	}
	
}
