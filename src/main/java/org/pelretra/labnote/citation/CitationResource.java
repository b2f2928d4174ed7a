package org.pelretra.labnote.citation;

import org.pelretra.citeproclight.io.CslStyle;

/**
 * The citation style the client formats references with
 */
public class CitationResource {
	private static CslStyle style;

	public static synchronized CslStyle getStyle() {
		if (style == null)
			style = new CslStyle();
		return style;
	}
}
