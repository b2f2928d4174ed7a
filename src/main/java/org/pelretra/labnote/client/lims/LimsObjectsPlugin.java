/*
 * install registers three LIMS document object types and the "limsview" favourite type under fixed
 * names. FavouriteRegistry resolves stream records by name, so a "limsview" favourite can only be
 * read back once install has run.
 */
package org.pelretra.labnote.client.lims;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.FavouriteSerializerLimsView;
import org.pelretra.labnote.client.lims.objects.LimsView;

/**
 * This plugin makes LIMS objects available to the Document Model
 *
 */
public class LimsObjectsPlugin implements PluginDef {

	@Override
	public void install() {
		DocumentObject.registerType("limstabledeclaration",DocumentObjectLimsTableDeclaration.class);
		DocumentObject.registerType("limstableinsertion",DocumentObjectLimsInsertRecords.class);
		DocumentObject.registerType("limstabledeletion",DocumentObjectLimsDeleteRecords.class);
		
		// Adds LimsView to the registry's static tables next to the built-in favourite types.
		FavouriteRegistry.registerType("limsview", new FavouriteSerializerLimsView(), LimsView.class);
	}

}
