/*
 * Embeds a LimsAttributeValue in text, handing its tuple conversion to LimsAttributeType and its
 * equality to the value's own equals.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class TextElementValue implements TextElement{
	public LimsAttributeValue value;

	public TextElementValue(LimsAttributeValue value){
		this.value=value;
	}
	public TextElementValue(TupleFormat tf){
		// Reads the nested tuple at index 1, which is what toTuple nests after the "value" tag, so
		// both directions go through LimsAttributeType.
		value = LimsAttributeType.fromTuple(tf.getTuple(1));
	}
	public TupleFormat toTuple(){
		return new TupleFormat("value",LimsAttributeType.toTuple(value));
	}
	public String toString(){
		return "(value "+value+")";
	}
	public boolean equals(Object obj){
		if(obj instanceof TextElementValue)
			return value.equals(((TextElementValue)obj).value);
		else
			return false;
	}
	public int hashCode(){
		// A fixed number, so any two equal instances hash alike whatever equals checks on the
		// wrapped value.
		return 2132;
	}
	public boolean isContent(){
		return true;
	}
}
