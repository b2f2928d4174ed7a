/*
 * Marks the vertical alignment of text as middle, subscript or superscript, using each VAlign code
 * as the value that follows the "va" tag in its tuple.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementVAlign implements TextElement{
	public VAlign value;

	public static enum VAlign {
		MID("middle"), SUBSCRIPT("sub"), SUPERSCRIPT("super");
		private String code;
		VAlign(String code){
			this.code = code;
		}
	};
	public TextElementVAlign(VAlign enabled){
		this.value=enabled;
	}
	public TextElementVAlign(TupleFormat tf){
		// Only the three codes declared in VAlign are accepted and any other string throws, so a
		// new constant needs a branch here as well.
		String s = tf.getString(1);
		if(s.equals("middle"))
			value = VAlign.MID;
		else if(s.equals("sub"))
			value = VAlign.SUBSCRIPT;
		else if(s.equals("super"))
			value = VAlign.SUPERSCRIPT;
		else
			throw new RuntimeException("Unable to parse valign");
	}
	public TupleFormat toTuple(){
		return new TupleFormat("va",value.code.toString());
	}
	public String toString(){
		return "(va "+value.code+")";
	}
	public boolean equals(Object obj){
		if(obj instanceof TextElementVAlign){
			if(value == ((TextElementVAlign)obj).value)
				return true;
			else
				return false;
		}else
			return false;
	}
	/**
	 * Every instance returns the same number, which keeps hashCode consistent with the enum
	 * comparison in equals.
	 */
	public int hashCode(){
		return 4567546;
	}
	public boolean isContent(){
		return false;
	}
}
