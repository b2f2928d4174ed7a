/*
 * Shows a content-view query result as a flat, sortable, spreadsheet-like grid. setResult wraps
 * the result set in a QResultSetTableModel behind a FilterProxyResultSetTableModel, so header
 * clicks sort by cell value. The embedded QTableView overrides the copy shortcut to put the
 * selected cells on the clipboard as tab-separated text. getSelectedRecords maps selected cells
 * back to record references through the model's UserRole data.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QClipboard;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * View the part of the lims content as a table... eg like a spreadsheet
 * 
 */
public class LimsContentWidgetTable extends QWidget
{
	/**
	 * The copy shortcut is handled here; every other key goes to the default handling.
	 */
	private QTableView													listTables			= new QTableView()
																							{
																								@Override
																								protected void keyPressEvent(
																								        QKeyEvent event)
																								{
																									if (event
																									        .matches(QKeySequence.StandardKey.Copy))
																									{
																										// Copied into a list because the selection is not
																										// necessarily in grid order.
																										ArrayList<QModelIndex> indexes = new ArrayList<QModelIndex>(
																										        selectionModel()
																										                .selectedIndexes());

																										// An empty selection makes copy do nothing, and the
																										// key is not passed on.
																										if (indexes
																										        .size() < 1)
																											return;

																										// Sort
																										// out
																										// the
																										// subrange
																										// to
																										// copy
																										Collections
																										        .sort(
																										                indexes,
																										                new Comparator<QModelIndex>()
																										                {

																											                // Row-major order: by row first, then by column
																											                // within a row.
																											                @Override
																											                public int compare(
																											                        QModelIndex a,
																											                        QModelIndex b)
																											                {
																												                if (a
																												                        .row() < b
																												                        .row())
																													                return -1;
																												                else if (a
																												                        .row() > b
																												                        .row())
																													                return 1;
																												                else if (a
																												                        .column() < b
																												                        .column())
																													                return -1;
																												                else if (a
																												                        .column() > b
																												                        .column())
																													                return 1;
																												                else
																													                return 0;
																											                }
																										                });

																										// Generate
																										// clipboard
																										// text
																										QModelIndex last = null;
																										// Cells in the same row are joined by tabs, and a
																										// new row starts a new line. Unselected cells are
																										// left out, so selected cells (0,0), (0,2) and (1,1)
																										// holding a, c and d give "a TAB c NEWLINE d", which
																										// puts d under a when pasted.
																										StringBuilder sb = new StringBuilder();
																										for (QModelIndex index : indexes)
																										{
																											if (last != null)
																											{
																												if (last
																												        .row() != index
																												        .row())
																													sb
																													        .append("\n");
																												else
																													sb
																													        .append("\t");
																											}
																											// Appends the cell's display value; a null value is
																											// appended as the text null.
																											sb
																											        .append(model()
																											                .data(
																											                        index));

																											last = index;
																										}

																										// Put
																										// text
																										// into
																										// clipboard
																										QClipboard cb = QApplication
																										        .clipboard();
																										// Replaces the system clipboard text.
																										cb
																										        .setText(sb
																										                .toString());
																									}
																									else
																									{
																										super
																										        .keyPressEvent(event);
																									}
																								}
																							};

	/**
	 * The last view handed in by setResult; null means no result is shown.
	 */
	private LimsView																	view;

	/**
	 * Don't display any results... just initialize GUI
	 */
	public LimsContentWidgetTable(Client client)
	{
		listTables.setShowGrid(false);
		listTables.verticalHeader().hide();
		listTables.horizontalHeader().setStretchLastSection(true);
		listTables.setAlternatingRowColors(true);
		// Sorting goes through the proxy's lessThan when a result is shown; selection is per cell,
		// so copy can take any subset.
		listTables.setSortingEnabled(true);
		listTables.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectItems);

		QHBoxLayout totalLayout = new QHBoxLayout();
		totalLayout.addWidget(listTables);

		this.setLayout(totalLayout);

		totalLayout.setContentsMargins(0, 0, 0, 0);
	}

	/**
	 * Update the table content from the given query
	 */
	public void setResult(LimsContentQueryResult result)
	{
		// A new model is built on every call, dropping the previous one from the view.
		this.view = result.view;

		// Without a view, an empty in-memory result set is shown directly, without the sorting
		// proxy.
		if (view != null)
		{
			// here should be model
			// (just in case the sorting needs to be on other than string)
			FilterProxyResultSetTableModel proxy = new FilterProxyResultSetTableModel();
			// Dynamic sorting keeps the order current if the source model reports changes.
			proxy.setDynamicSortFilter(true);
			proxy.setSourceModel(new QResultSetTableModel(result.rs));
			listTables.setModel(proxy);
		}
		else
			listTables.setModel(new QResultSetTableModel(
			        new LimsResultSetMemory()));

		// Column widths are recomputed for the new content.
		listTables.resizeColumnsToContents();

	}

	public void printError(String text)
	{
		QTutil.printError(this, text);
	}

	public void printError(String text, Exception e)
	{
		QTutil.printError(this, text, e);
	}

	/**
	 * Reads the UserRole value of each selected cell from the view's current model, which is the
	 * proxy when a result is shown. Cells without a reference are skipped, and equal references
	 * collapse in the set.
	 */
	public Set<LimsRecordReference> getSelectedRecords()
	{
		HashSet<LimsRecordReference> refs = new HashSet<LimsRecordReference>();

		for (QModelIndex index : listTables.selectionModel().selectedIndexes())
		{
			LimsRecordReference r = (LimsRecordReference) listTables.model()
			        .data(index.row(), index.column(),
			                Qt.ItemDataRole.UserRole);
			if (r != null)
				refs.add(r);
		}
		return refs;
	}
}
