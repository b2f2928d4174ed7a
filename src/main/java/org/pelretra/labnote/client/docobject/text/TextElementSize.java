/*
 * Carries an integer text size that is serialized as an "h" tuple; the STYLE_ constants give 0 for
 * plain text and 1 to 3 for the heading levels.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementSize implements TextElement{
	public int size;

	public TextElementSize(int size){
		this.size=size;
	}
	public TextElementSize(TupleFormat tf){
		this(tf.getInt(1));
	}
	public TupleFormat toTuple(){
		return new TupleFormat("h",size);
	}
	public String toString(){
		return "(h "+size+")";
	}
	public boolean equals(Object obj){
		if(obj instanceof TextElementSize){
			if(size == ((TextElementSize)obj).size)
				return true;
			else
				return false;
		}else
			return false;
	}
	public int hashCode(){
		return size+66;
	}
	/**
	 * Reports false, as TextElementVAlign does, while the string, list, time, coordinate and value
	 * elements report true.
	 */
	public boolean isContent(){
		return false;
	}
	
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_HEADING1 = 1;
	public static final int STYLE_HEADING2 = 2;
	public static final int STYLE_HEADING3 = 3;
}
