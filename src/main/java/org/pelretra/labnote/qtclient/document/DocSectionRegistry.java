package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.gui.QPixmap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.docsection.DefaultSectionsPlugin;
import org.pelretra.labnote.qtclient.docsection.DocSectionType;
import org.pelretra.labnote.qtclient.docsection.DocSectionUnknown;
import org.pelretra.labnote.qtclient.lims.LimsSectionsPlugin;

/**
 * Manages and constructs sections
 * 
 *
 */
public class DocSectionRegistry {

	/**
	 * Holds one widget class per object class. Registering an object class again replaces its
	 * widget, while the creatable list gains another entry.
	 */
	private static Map<Class<? extends DocumentObject>, Class<? extends DocSection>> mapObjectSection=new HashMap<Class<? extends DocumentObject>, Class<? extends DocSection>>();
	private static List<DocSectionType> types=new LinkedList<DocSectionType>();
	
	/**
	 * Get the type of sections that can be created by the user
	 */
	public static Collection<DocSectionType> getCreatableTypes() {
		// Read-only view in registration order.
		return Collections.unmodifiableList(types);
	}
	
	/**
	 * Register information about a specific class
	 * 
	 * @param userCreatable  True if this section type should be listed as something the user can create
	 * @param ob  Document object
	 * @param clwidget  Widget used to display this document object
	 * @param name  Name of the object
	 * @param pix  Icon of the object
	 */
	public static void register(boolean userCreatable, Class <? extends DocumentObject > ob, Class <? extends DocSection > clwidget, String name, QPixmap pix) {
		DocSectionType type=new DocSectionType(pix, name, clwidget, ob);
		type.desc=name;
		mapObjectSection.put(ob, clwidget);
		if(userCreatable) {
			types.add(type);			
		}
	}
	
	static {
		//Install our dynamic document sections
		DefaultSectionsPlugin defPlugin=new DefaultSectionsPlugin();
		// Runs when the class is first used. LIMS sections install after the defaults, so they
		// replace any default mapping for the same object class.
		defPlugin.install();
		LimsSectionsPlugin limsPlugin=new LimsSectionsPlugin();
		limsPlugin.install();
	}

	/**
	 * Get widget for a given object
	 */
	public static Class<? extends DocSection> getWidgetForObject(Class <? extends DocumentObject> ob) {
		// The lookup matches the exact class only, not subclasses. An unregistered class gets
		// DocSectionUnknown, never null.
		Class<? extends DocSection> cl=mapObjectSection.get(ob);
		if(cl==null) {
			return DocSectionUnknown.class;
		}
		return cl;
	}
	
}
