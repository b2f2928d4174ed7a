package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;

/**
 * Renders one kind of GiftObject as a row in the gift-file table and opens it on request.
 */
public interface GiftObjectViewer {

	/**
	 * @return collumn 1 of table
	 */
	String getType(GiftObject go);
	
	/**
	 * @return collumn 2 of table
	 */
	String getDesc(GiftObject go);
	
	/**
	 * Open item for viewing
	 */
	void open(Client client, GiftObject go);
}
