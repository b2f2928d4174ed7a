/*
 * Shows the regular, boolean and QR search editors as tabs and gives callers one place to read the
 * query. The tabs sit at positions 0, 1 and 2, and getQuery picks an editor by the current tab, so
 * the addTab order in the constructor must match those branches. Each editor's searched signal is
 * relayed through actionSearch to this widget's own searched signal, and a listener then calls
 * getQuery.
 */
package org.pelretra.labnote.qtclient.lims.search;

import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QTabWidget;

import java.io.IOException;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetDatabaseSearch extends QTabWidget {
	private WidgetDatabaseSearchBoolean filterBoolean;
	private WidgetDatabaseSearchRegular filterRegular;
	private WidgetDatabaseSearchQR filterQR;

	/**
	 * Carries no data; listeners fetch the query with getQuery after it fires.
	 */
	public final Signal0 searched = new Signal0(this);

	public WidgetDatabaseSearch(LimsTableManager limsManager) {
		filterBoolean = new WidgetDatabaseSearchBoolean();
		filterRegular = new WidgetDatabaseSearchRegular(limsManager);
		filterQR = new WidgetDatabaseSearchQR();
		this.addTab(filterRegular, null, tr("Regular search"));
		this.addTab(filterBoolean, null, tr("Boolean search"));
		this.addTab(filterQR, new QIcon(QtLabstoryResource.imgQR), tr("QR code"));

		filterBoolean.searched.connect(this, "actionSearch()");
		filterRegular.searched.connect(this, "actionSearch()");
		filterQR.searched.connect(this, "actionSearch()");

	}

	public LimsQuery getQuery() {
		if (currentIndex() == 0)
			return filterRegular.getQuery();
		else if (currentIndex() == 1)
			return filterBoolean.getQuery();
		else if (currentIndex() == 2)
			return filterQR.getQuery();
		else
			throw new RuntimeException("Undefined index");

	}

	public void eventDocumentListChanged() {
	}

	public void eventNotificationsChanged() {
	}

	public void eventConnectionChanged(IOException state) {
	}

	public void eventProfilesChanged() {
	}

	public void actionSearch() {
		searched.emit();
	}

	public void updateAvailableColumns(
			TreeMap<LimsAttributeReference, LimsAttributeDeclaration> map) {
		// Only the regular editor works with attribute columns; the boolean and QR editors take
		// free text.
		filterRegular.updateAvailableColumns(map);
	}

	public void setQRsearch(RecordRefQR ref) {
		filterQR.setQRsearch(ref);
		// Selects the QR tab so that later getQuery calls read the QR field instead of the tab the
		// user had open.
		this.setCurrentIndex(2);
	}
}
