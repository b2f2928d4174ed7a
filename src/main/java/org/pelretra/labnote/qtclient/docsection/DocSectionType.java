package org.pelretra.labnote.qtclient.docsection;

import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.document.DocSection;

/**
 * A kind of section: its name and icon for the menus, the widget class and the document object
 * class it edits.
 */
public class DocSectionType {
	/** Null if there is no icon */
	public final QIcon icon;
	public final String name;
	/** Description shown as status tip */
	public String desc;
	public final Class<? extends DocSection> clwidget;
	public final Class<? extends DocumentObject> clob;

	public DocSectionType(QPixmap pix, String name, Class<? extends DocSection> clwidget, Class<? extends DocumentObject> clob) {
		this.icon=pix==null ? null : new QIcon(pix);
		this.name=name;
		this.clwidget=clwidget;
		this.clob=clob;
	}
}
