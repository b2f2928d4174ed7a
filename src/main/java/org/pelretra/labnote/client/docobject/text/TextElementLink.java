/*
 * Content element holding a link string, written as ("link", link) and read back from index 1.
 * equals treats two null links as equal. hashCode is one constant for every link, which keeps it
 * consistent with equals.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementLink implements TextElement {
	
	public String link;
	
	public TextElementLink(String link) {
		this.link=link;
	}

	public TextElementLink(TupleFormat tf) {
		this(tf.getString(1));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("link", link);
	}

	public String toString() {
		return "(link "+link+")";
	}

	public boolean equals(Object obj) {
		if(obj instanceof TextElementLink) {
			String other=((TextElementLink) obj).link;
			return link==null ? other==null : link.equals(other);
		} else {
			return false;
		}
	}
	public int hashCode() {
		return 2132;
	}

	@Override
	public boolean isContent() {
		return true;
	}
	
}
