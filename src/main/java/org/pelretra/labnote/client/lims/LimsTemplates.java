/*
 * Loads named table templates from the text resource templates.txt found beside this class. Each
 * line starting with "== " begins a new template named by the rest of the line, and empty lines
 * are skipped. Every other line, trimmed, becomes a non-null text attribute of the current
 * template, keyed by that text. For example, "== Sample" followed by "  Weight" gives template
 * "Sample" with the attribute "Weight".
 */
package org.pelretra.labnote.client.lims;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;

public class LimsTemplates {

	public static class TableTemplate {
		public TreeMap<String,LimsAttributeDeclaration> attr = new TreeMap<String,LimsAttributeDeclaration>();
	}
	
	public TreeMap<String,TableTemplate> templates = new TreeMap<String,TableTemplate>();
	
	public TableTemplate getTemplate(String name) {
		return templates.get(name);
	}

	/**
	 * Read the resource "templates.txt" located next to this class
	 */
	public LimsTemplates() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("templates.txt")));
		TableTemplate curtable = null;
		for(String line;(line = reader.readLine()) != null;) {
			// A repeated template name replaces the earlier template in the map.
			if(line.startsWith("== ")) {
				line = line.substring("== ".length());
				// : table name
				curtable = new TableTemplate();
				templates.put(line,curtable);
			} else if(line.equals("")) {
				// blank line, skip
			} else {
				// this is an attribute
				line = line.trim();
				LimsAttributeDeclaration decl = new LimsAttributeDeclaration();
				decl.longName = line;
				decl.type = LimsAttributeTypeText.getInstance();
				decl.allowNull = false;
				// A repeated attribute name in one template keeps only the last declaration.
				curtable.attr.put(decl.longName,decl);
			}
		}
		reader.close();
	}
}
