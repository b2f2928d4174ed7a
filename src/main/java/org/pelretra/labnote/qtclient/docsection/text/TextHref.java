/*
 * Turns a text element into a URL and display-text pair. A link element uses its link for both. A
 * value element gets its URL from TextAttrEncoder and its display text from a formatter chosen by
 * the runtime type of its value. Any other element type is rejected with an exception.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import org.pelretra.citeproclight.io.CslStyle;
import org.pelretra.labnote.citation.CitationResource;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementLink;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Represents a hyperlink  
 * 
 *
 */
public class TextHref {
	public String url;
	public String text;
	
	public TextHref(String url, String text) {
		this.url=url;
		this.text=text;
	}

	
	/**
	 * Element types are tested in order with instanceof. A null element fails every test and
	 * reaches the else branch, where e.getClass() throws NullPointerException. Any other subclass
	 * throws a RuntimeException naming its class.
	 */
	public static TextHref elementToHref(TextElement e) {
		if(e instanceof TextElementLink) {
			return new TextHref(((TextElementLink)e).link, ((TextElementLink)e).link);
		} else  if(e instanceof TextElementValue) {
			TextElementValue valueElement = ((TextElementValue)e);

			String showas;
			// Citations are shown in the in-text form of the shared style from CitationResource.
			// Times, map coordinates and durations use their own formatters. Any other value falls
			// back to toString(), which throws NullPointerException if the value is null.
			if(valueElement.value instanceof LimsAttributeValueCitation) {
				LimsAttributeValueCitation citation = (LimsAttributeValueCitation)valueElement.value;
				CslStyle style = CitationResource.getStyle();
				showas = style.formatIntext(citation.getValue());
			} else if(valueElement.value instanceof LimsAttributeValueTime) {
				showas = QTutil.formatDateTime(((LimsAttributeValueTime)valueElement.value).getValue());
			} else if(valueElement.value instanceof LimsAttributeValueMapcoord) {
				showas = TextAttrEncoder.formatCoordText((LimsAttributeValueMapcoord)valueElement.value);
			} else if(valueElement.value instanceof LimsAttributeValueDuration) {
				showas = LabnoteUtil.formatDuration(((LimsAttributeValueDuration)valueElement.value).getValue());
			} else {
				showas = valueElement.value.toString();
			}

			// The URL is encoded from the whole element, while the label is only the formatted
			// value.
			return new TextHref(TextAttrEncoder.formatURL((TextElementValue)e), showas);
		} else {
			throw new RuntimeException("Unhandled: "+e.getClass());
		}
	}
}
