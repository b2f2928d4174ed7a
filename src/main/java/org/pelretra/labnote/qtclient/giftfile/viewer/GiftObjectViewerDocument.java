/*
 * Labels a document entry for the table with a fixed type name and the document's title; opening
 * it from the table does nothing.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectDocument;

public class GiftObjectViewerDocument implements GiftObjectViewer {

	public String getType(GiftObject go) {
		return "Document";
	}

	public void open(Client client, GiftObject go) {
	}

	public String getDesc(GiftObject go) {
		GiftObjectDocument o=(GiftObjectDocument)go;
		
		return o.getTitle();
	}
}
