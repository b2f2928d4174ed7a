package org.pelretra.labnote.qtclient.lims;

import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.LimsTableManagerOverlay;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

/**
 * Table manager for the sections of one document window: the client's base manager with the
 * window's own document laid over it, so tables declared in the open (maybe unsaved) document
 * can be used at once.
 */
public class LimsManagerQt extends LimsTableManagerOverlay
{
	public LimsManagerQt(DocumentWindow w)
	{
		super(LimsTableManagerBase.getBaseInstance(w.getClient()));
		// The live document is kept, so later edits of its declarations are seen as well.
		LabstoryDocument doc=w.getDocument();
		overlay.put(doc.info.documentID, doc);
	}
}
