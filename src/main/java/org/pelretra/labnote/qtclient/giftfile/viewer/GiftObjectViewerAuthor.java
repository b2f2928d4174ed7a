/*
 * Labels an author entry for the table with a fixed type name and the author ID held in the entry;
 * opening it does nothing.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;

public class GiftObjectViewerAuthor implements GiftObjectViewer {

	public String getType(GiftObject go) {
		return "Author";
	}

	public void open(Client client, GiftObject go) {
	}

	public String getDesc(GiftObject go) {
		GiftObjectAuthor o=(GiftObjectAuthor)go;
		
		return o.p.authorID.toString();
	}

}
