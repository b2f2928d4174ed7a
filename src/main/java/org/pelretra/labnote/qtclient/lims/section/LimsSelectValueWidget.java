/*
 * Lists every value found in the column that a foreign key points to, in a single-column,
 * single-selection table. updateListOfValues queries the referenced table, sorts the values and
 * stores each one on its row item. getCurrentlySelectedValues reads those stored values back. The
 * constructor fills the list once, and calling updateListOfValues again refreshes it.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;

public class LimsSelectValueWidget extends QWidget {
	/**
	 * Each item shows the formatted text and keeps the raw value under UserRole.
	 */
	private QTableWidget listValues;

	private LimsForeignKey foreignKey;
	private LimsAttributeID thisName;
	LimsTableManager limsManager;

	public LimsSelectValueWidget(LimsTableManager limsManager, LimsForeignKey foreignKey, LimsAttributeID thisName) {
		this.foreignKey=foreignKey;
		this.thisName=thisName;
		this.limsManager=limsManager;

		listValues=new QTableWidget();
		listValues.setColumnCount(1);
		listValues.setShowGrid(false);
		listValues.verticalHeader().hide();
		listValues.horizontalHeader().hide();
		listValues.horizontalHeader().setStretchLastSection(true);
		listValues.setAlternatingRowColors(true);
		listValues.setSortingEnabled(true);
		listValues.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listValues.setSelectionMode(QAbstractItemView.SelectionMode.SingleSelection);

		QVBoxLayout totalLayout=new QVBoxLayout();
		totalLayout.addWidget(listValues);
		setLayout(totalLayout);

		updateListOfValues();
	}

	@SuppressWarnings("unchecked")
	public void updateListOfValues() {
		// Removes the first row until the table is empty.
		while(listValues.rowCount()>0) {
			listValues.removeRow(0);
		}

		Collection<LimsAttributeValue> list=new LinkedList<LimsAttributeValue>();
		// On IOException the trace is printed and the list keeps whatever was read so far,
		// possibly nothing. The result set is still closed in that case.
		try {
			// The column in the referenced table that thisName maps to through the foreign key.
			// The query reads that one column across the referenced table.
			LimsAttributeID toKey=foreignKey.getToKey(thisName);

			LimsResultSet rs=limsManager.columnQuery(foreignKey.getReferencedTable(), toKey);
			try {
				rs.performQuery();
				while(rs.next()) {
					list.add(rs.getValue(0));
				}
			} finally {
				rs.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		//Sort if possible
		if(list.isEmpty()==false) {
			LimsAttributeValue val=list.iterator().next();
			if(val instanceof LimsAttributeValueText) {
				Collections.sort((LinkedList<LimsAttributeValue>)list, new Comparator<LimsAttributeValue>() {
					public int compare(LimsAttributeValue a, LimsAttributeValue b) {
						LimsAttributeValueText ta=(LimsAttributeValueText)a;
						LimsAttributeValueText tb=(LimsAttributeValueText)b;
						return ta.getValue().compareToIgnoreCase(tb.getValue());
					}
				});
			} else {
				list=new TreeSet<LimsAttributeValue>(list);
			}
		}


		// While sorting is enabled, Qt can move a row right after setItem, and item(row, 0) could
		// then address another row. Sorting is therefore turned off during the fill.
		listValues.setSortingEnabled(false);
		for(LimsAttributeValue v: list) {
			int row=listValues.rowCount();
			listValues.insertRow(row);

			String formattedOutput=QLimsValueFormatter.formatValue(v);

			listValues.setItem(row, 0, new QTableWidgetItem(formattedOutput));
			listValues.item(row, 0).setData(Qt.ItemDataRole.UserRole, v);
			// Items can be selected but not edited.
			listValues.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
		}
		listValues.setSortingEnabled(true);
		listValues.resizeColumnsToContents();
	}



	/**
	 * Reads the value stored in column 0 of each selected item's row. The set merges repeats, the
	 * single-selection mode keeps it to one value at most, and it is empty when nothing is
	 * selected.
	 */
	public Collection<LimsAttributeValue> getCurrentlySelectedValues() {
		Set<LimsAttributeValue> rows=new HashSet<LimsAttributeValue>();

		for(QTableWidgetItem i: listValues.selectedItems()) {
			rows.add((LimsAttributeValue)listValues.item(i.row(), 0).data(Qt.ItemDataRole.UserRole));
		}
		return rows;
	}
}
