/*
 * A query term that accepts only the records whose info flags them as templates.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

/**
 * Records that are templates
 */
public class DocumentQueryIsTemplate extends DocumentQuery {

	public boolean matchesInfo(DocumentInfo info) {
		return info.isTemplate;
	}

	public String prettyPrint() {
		return "istemplate";
	}

}
