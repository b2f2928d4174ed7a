/*
 * Plugin install step that registers three LIMS document section kinds with DocSectionRegistry.
 * Each registration pairs a document object class with the section class that displays it, a label
 * translated in the "docsec" context and an icon. Table declarations and record inserts are
 * registered with the leading flag true and record deletion with false; the registry decides what
 * that flag means.
 */
package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.qtclient.document.DocSectionRegistry;
import org.pelretra.labnote.qtclient.lims.section.DocSectionLimsDeleteRecords;
import org.pelretra.labnote.qtclient.lims.section.DocSectionLimsInsertRecords;
import org.pelretra.labnote.qtclient.lims.section.decl.DocSectionLimsTableDeclaration;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class LimsSectionsPlugin implements PluginDef {

	public void install() {
		DocSectionRegistry.register(
				true,
				DocumentObjectLimsTableDeclaration.class,
				DocSectionLimsTableDeclaration.class, 
				QCoreApplication.translate("docsec","LIMS Table declaration"),
				QtLabstoryResource.obLimsTable);
		DocSectionRegistry.register(
				true,
				DocumentObjectLimsInsertRecords.class,
				DocSectionLimsInsertRecords.class, 
				QCoreApplication.translate("docsec","LIMS Insert records"),
				QtLabstoryResource.obLimsRecordInsert);
		DocSectionRegistry.register(
				false,
				DocumentObjectLimsDeleteRecords.class,
				DocSectionLimsDeleteRecords.class, 
				QCoreApplication.translate("docsec","LIMS Delete records"),
				QtLabstoryResource.obLimsRecordDelete);
	}

}
