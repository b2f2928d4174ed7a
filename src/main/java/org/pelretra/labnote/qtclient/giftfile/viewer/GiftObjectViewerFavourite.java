/*
 * Labels a favourite entry for the table, taking its type name from FavouriteRegistry and its
 * description from the favourite's own string form; opening it does nothing.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectFavourite;

public class GiftObjectViewerFavourite implements GiftObjectViewer {

	public String getType(GiftObject go) {
		// Both getters cast first, so passing any other kind of entry throws ClassCastException.
		GiftObjectFavourite o=(GiftObjectFavourite)go;
		return FavouriteRegistry.getType(o.f);
	}

	public void open(Client client, GiftObject go) {
	}

	public String getDesc(GiftObject go) {
		GiftObjectFavourite o=(GiftObjectFavourite)go;
		return o.f.toString();
	}

}
