/*
 * Common type of text parts: a tuple form and a content-or-formatting flag.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public interface TextElement {

	public TupleFormat toTuple();
	public boolean isContent();
	
}
