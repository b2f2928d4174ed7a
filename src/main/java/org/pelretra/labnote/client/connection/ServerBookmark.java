/*
 * Holds one server's connection details and converts collections of them to and from XML elements.
 * Each bookmark becomes one serverbookmark child with name, host, port and user attributes, plus
 * optional password and key attributes. loadBookmarks ignores children with any other name.
 * storeBookmarks appends to the given root without removing what is already there.
 */
package org.pelretra.labnote.client.connection;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.jdom2.Element;

/** Bookmark of a server including password for automatic login. Can be serialized. */
@SuppressWarnings("serial")
public class ServerBookmark implements Serializable {
	public String servername = "<Name not set>";
	public String host="";
	public int port=28100;
	public String user="";
	public String pass;
	public Key identifyingKey = null;
	
	public boolean hasPassword() {
		if (this.pass!=null)
			return true;
		return false;
	}

	public static Collection<ServerBookmark> loadBookmarks(Element roote) {
		LinkedList<ServerBookmark> list = new LinkedList<ServerBookmark>();
		for (Object o : roote.getChildren()) {
			Element oe = (Element)o;
			if (oe.getName().equals("serverbookmark")) {
				ServerBookmark b = new ServerBookmark();
				b.servername = oe.getAttributeValue("name");
				b.host = oe.getAttributeValue("host");
				// Integer.parseInt throws NumberFormatException if the port attribute is missing
				// or not a number, which aborts the whole load.
				b.port = Integer.parseInt(oe.getAttributeValue("port"));
				b.user = oe.getAttributeValue("user");
				b.pass = oe.getAttributeValue("password");
				String skey = oe.getAttributeValue("key");
				// The key attribute is optional. It holds a tuple string that is parsed and turned
				// back into a Key through KeyTypeRegistry.
				if (skey != null) {
					b.identifyingKey = KeyTypeRegistry.fromTuple(TupleFormat.parseString(skey));
				}
				list.add(b);
			}
		}
		return list;
	}

	public static void storeBookmarks(Element root, Collection<ServerBookmark> bookmarks) {
		for (ServerBookmark b : bookmarks) {
			Element e = new Element("serverbookmark");
			e.setAttribute("name", b.servername);
			e.setAttribute("host", b.host);
			e.setAttribute("port", ""+b.port);
			e.setAttribute("user", b.user);
			// A null password is written as no attribute at all, so after reloading,
			// getAttributeValue yields null and hasPassword stays false.
			if (b.pass!=null)
				e.setAttribute("password", b.pass);
			if (b.identifyingKey != null)
				e.setAttribute("key", b.identifyingKey.toTuple(true).toString());
			root.addContent(e);
		}
	}
}
