/*
 * Wraps a plain string of text as an "s" tuple, taking equality and hashing from the string
 * itself.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementString implements TextElement{
	public String str;

	public TextElementString(String s){
		this.str=s;
	}
	public TextElementString(TupleFormat tf){
		this(tf.getString(1));
	}
	public TupleFormat toTuple(){
		return new TupleFormat("s",str);
	}
	public String toString(){
		return "(s \""+str+"\")";
	}
	public boolean equals(Object obj){
		if(obj instanceof TextElementString){
			// A null str throws NullPointerException here and in hashCode, so both constructors
			// expect a non-null value.
			return str.equals(((TextElementString)obj).str);
		}else
			return false;
	}
	public int hashCode(){
		return str.hashCode();
	}
	public boolean isContent(){
		return true;
	}
}
