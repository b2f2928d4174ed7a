/*
 * Receives queries chosen by search widgets and gives them back the currently active query.
 */
package org.pelretra.labnote.qtclient.document.search;

import org.pelretra.labnote.client.document.query.DocumentQuery;

public interface SearchParametersListener {
	public void searchParametersChanged(DocumentQuery query);
	public DocumentQuery getCurrentQuery();
}
