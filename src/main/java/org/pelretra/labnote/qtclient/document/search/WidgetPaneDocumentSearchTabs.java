/*
 * Groups the three search modes as tabs and answers getQuery from whichever tab is showing. All
 * three tabs share the same client and listener.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.gui.QTabWidget;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.query.DocumentQuery;

public class WidgetPaneDocumentSearchTabs extends QTabWidget
{
	private WidgetTabMinimalSearchFilter	filterMinimal;
	private WidgetTabExtendedSearchFilter	filterExtended;
	private WidgetTabAdvancedSearch			filterAdvanced;

	public WidgetPaneDocumentSearchTabs(Client client, SearchParametersListener listener)
	{
		filterMinimal = new WidgetTabMinimalSearchFilter(client, listener);
		filterExtended = new WidgetTabExtendedSearchFilter(client, listener);
		filterAdvanced = new WidgetTabAdvancedSearch(client, listener);

		addTab(filterMinimal, null, tr("Search"));
		addTab(filterExtended, null, tr("Extended search"));
		addTab(filterAdvanced, null, tr("Boolean search"));
	}

	public DocumentQuery getQuery()
	{
		// The indices follow the addTab order above: 0 is minimal, 1 is extended and 2 is boolean.
		// A tab added without a matching branch here would reach the exception.
		if (currentIndex() == 0)
			return filterMinimal.getQuery();
		else if (currentIndex() == 1)
			return filterExtended.getQuery();
		else if (currentIndex() == 2)
			return filterAdvanced.getQuery();
		else
			throw new RuntimeException("Undefined index");
	}

}
