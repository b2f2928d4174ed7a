/*
 * Stores a single long timestamp, round-trips it through a "time" tuple, and compares instances by
 * that value alone.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementTime implements TextElement{
	public long timestamp;

	public TextElementTime(long timestamp){
		this.timestamp=timestamp;
	}
	public TextElementTime(TupleFormat tf){
		this.timestamp = tf.getLong(1);
	}
	public TupleFormat toTuple(){
		return new TupleFormat("time",timestamp);
	}
	public String toString(){
		return "(time "+timestamp+")";
	}
	public boolean equals(Object obj){
		if(obj instanceof TextElementTime){
			if(timestamp == ((TextElementTime)obj).timestamp)
				return true;
			else
				return false;
		}else
			return false;
	}
	public int hashCode(){
		// The cast keeps only the low 32 bits, so equal timestamps still hash equally, as equals
		// requires.
		return (int) timestamp;
	}
	public boolean isContent(){
		return true;
	}
}
