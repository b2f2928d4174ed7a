package org.pelretra.labnote.client.docobject.image;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The element types that can be created on their own. Image elements are left out: they need a
 * blob in the document.
 */
public class ImElemRegistry {
	public static final Set<Class<? extends ImElem>> set;

	static {
		Set<Class<? extends ImElem>> s = new LinkedHashSet<Class<? extends ImElem>>();
		s.add(ImElemLineSegment.class);
		s.add(ImElemPointset.class);
		s.add(ImElemPolygon.class);
		s.add(ImElemEllipse.class);
		s.add(ImElemText.class);
		s.add(ImElemGroup.class);
		set = Collections.unmodifiableSet(s);
	}
}
