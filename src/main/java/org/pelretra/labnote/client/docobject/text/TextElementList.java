/*
 * Represents one list marker in a text run as a ListType, converted to and from a TupleFormat
 * tagged "list" that carries the type's short code.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementList implements TextElement{
	public ListType value;

	public static enum ListType {
		/**
		 * Each constant's code is the string that toTuple writes and that the tuple constructor
		 * accepts, so changing a code means changing the matching branch below.
		 */
		ORDERED("ol"), UNORDERED("ul"), NEWELEMENT("n"), ENDLIST("e");
		private String code;
		ListType(String code){
			this.code = code;
		}
	}
	public TextElementList(ListType enabled){
		this.value=enabled;
	}
	public TextElementList(TupleFormat tf){
		String s = tf.getString(1);
		// Unknown codes throw a RuntimeException instead of falling back to a default, so a bad
		// tuple stops parsing here.
		if(s.equals("ul"))
			value = ListType.UNORDERED;
		else if(s.equals("ol"))
			value = ListType.ORDERED;
		else if(s.equals("n"))
			value = ListType.NEWELEMENT;
		else if(s.equals("e"))
			value = ListType.ENDLIST;
		else
			throw new RuntimeException("Unable to parse listtype");
	}
	public TupleFormat toTuple(){
		return new TupleFormat("list", value.code.toString());
	}
	public String toString(){
		return "(list "+value.code+")";
	}
	public boolean equals(Object obj){
		if(obj instanceof TextElementList){
			if(value == ((TextElementList)obj).value)
				return true;
			else
				return false;
		}else
			return false;
	}
	public int hashCode(){
		return 23;
	}
	public boolean isContent(){
		return true;
	}
}
