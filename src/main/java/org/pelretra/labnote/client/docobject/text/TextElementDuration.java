/*
 * Content element holding a duration as a long. It is written as ("duration", n) and read back
 * from index 1, and DocumentObjectText.fromTuple converts it to a value element on load. hashCode
 * takes the low 32 bits of duration, which stays consistent with equals.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementDuration implements TextElement {
	
	public long duration;
	
	public TextElementDuration(long duration) {
		this.duration=duration;
	}

	public TextElementDuration(TupleFormat tf) {
		this(tf.getLong(1));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("duration",duration);
	}

	public String toString() {
		return "(duration "+duration+")";
	}

	public boolean equals(Object obj) {
		if(obj instanceof TextElementDuration) {
			return duration==((TextElementDuration) obj).duration;
		} else {
			return false;
		}
	}
	public int hashCode() {
		return (int)duration;
	}

	@Override
	public boolean isContent() {
		return true;
	}
	
}
