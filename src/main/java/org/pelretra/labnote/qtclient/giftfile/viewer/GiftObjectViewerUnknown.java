/*
 * Fallback labels for an entry with no specific viewer: the type "Unknown", an empty description
 * and no action on open.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;

public class GiftObjectViewerUnknown implements GiftObjectViewer {

	public String getType(GiftObject go) {
		return "Unknown";
	}

	public void open(Client client, GiftObject go) {
	}

	public String getDesc(GiftObject go) {
		return "";
	}

}
