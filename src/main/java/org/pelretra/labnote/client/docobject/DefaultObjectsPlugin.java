/*
 * Registers the built-in document object types with DocumentObject, each under the type name it is
 * known by, from plain files and text to LIMS records, chemical sketches and scripts. A static
 * flag is set before the first registration. As a result, the registrations run at most once for
 * the loaded class, and installing further instances of the plugin does nothing.
 */
package org.pelretra.labnote.client.docobject;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;

/** The default plugin containing the default objects. */
public class DefaultObjectsPlugin implements PluginDef {

	/**
	 * Static so that the guard covers every instance of the plugin, not just the one being
	 * installed.
	 */
	private static boolean installed = false;
	public DefaultObjectsPlugin() { 
		
	}

	@Override
	public void install() {
		// The flag is set before any registration, so a repeated call returns at once without
		// registering again.
		if (installed)
			return;
		
		installed = true;
		
    	// The string keys are the type names passed to registerType. Renaming one changes the name
    	// under which that class is registered.
    	DocumentObject.registerType("file", DocumentObjectFile.class);
    	DocumentObject.registerType("text", DocumentObjectText.class);
    	DocumentObject.registerType("table", DocumentObjectTable.class);
    	DocumentObject.registerType("image", DocumentObjectImage.class);
    	DocumentObject.registerType("signature", DocumentObjectSignature.class);
    	DocumentObject.registerType("sound", DocumentObjectSound.class);
    	DocumentObject.registerType("video", DocumentObjectVideo.class);
    	DocumentObject.registerType("limstabledeclaration", DocumentObjectLimsTableDeclaration.class);
    	DocumentObject.registerType("limstableinsertion", DocumentObjectLimsInsertRecords.class);
    	DocumentObject.registerType("limstabledeletion", DocumentObjectLimsDeleteRecords.class);
    	DocumentObject.registerType("chemsketch", DocumentObjectChemSketch.class);
    	DocumentObject.registerType("script", DocumentObjectScript.class);   			
	}

	
	
}
