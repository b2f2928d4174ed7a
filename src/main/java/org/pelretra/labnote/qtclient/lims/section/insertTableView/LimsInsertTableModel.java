/*
 * Presents the records of an insert-records object as a flat table, one row per record and one
 * column per attribute in the table declaration's attribute list. Cells display formatted
 * attribute values, horizontal headers show attribute short names, and strings written through
 * setData become text values in the record. The delegate reads the two public fields directly, so
 * edits made through it and through setData land in the same record objects.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTableView;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;

public class LimsInsertTableModel extends QAbstractItemModel{
	
	public DocumentObjectLimsTableDeclaration tableDecl;
	public DocumentObjectLimsInsertRecords insrec;
	
	public LimsInsertTableModel(DocumentObjectLimsInsertRecords insrec,
			LimsTableReference tableChoice,
			DocumentObjectLimsTableDeclaration tableDecl) {
		this.insrec = insrec;
		this.tableDecl = tableDecl;
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return tableDecl.getAttributeList().size();
	}
	
	
	@Override
	public Object data(QModelIndex index, int role)
	{		
		// Only the display role yields a value; every other role gets null.
		if(role==Qt.ItemDataRole.DisplayRole)
		{
			LimsAttributeID id = tableDecl.getAttributeList().get(index.column());		
			LimsTableRecord rec = recordForRow(index.row());
			LimsAttributeValue val = rec.get(id);
			
			return QLimsValueFormatter.formatValue(val);
		}
		return null;
	}
	
	@Override
	public boolean setData(QModelIndex index, Object value,
			int role)
	{			
		// Writes are accepted only under the display role. A String becomes a text attribute
		// value; any other type is printed to the console and the record stays unchanged, yet the
		// method still returns true.
		if(role==Qt.ItemDataRole.DisplayRole)
		{				
			LimsAttributeID id = tableDecl.getAttributeList().get(index.column());
			LimsAttributeValue retval = null;
			if(value instanceof String)
			{
				retval = new LimsAttributeValueText((String)value);
			}
			else
				System.out.println(value.getClass());
			if(retval != null)
			{
				LimsTableRecord rec = recordForRow(index.row());
				rec.valueTable.put(id,retval);
			}
			return true;	
		}
		return false;		
	}

	@Override
	public Qt.ItemFlags flags(QModelIndex arg0) {
		// Every cell is editable, selectable and enabled regardless of index, which lets the view
		// open the delegate's editor on any cell.
		return new Qt.ItemFlags(Qt.ItemFlag.ItemIsEditable,
								Qt.ItemFlag.ItemIsSelectable,
								Qt.ItemFlag.ItemIsEnabled);
	}

	@Override
	public QModelIndex index(int row, int col, QModelIndex parent) {
		// Indexes carry only row and column, since the model has no nesting.
		return createIndex(row,col);
	}

	@Override
	public QModelIndex parent(QModelIndex arg0) {
		// Returning null gives every index no parent, keeping the model a flat table.
		return null;
	}

	@Override
	public int rowCount(QModelIndex arg0) {
		return insrec.records.size();
	}
	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		// Horizontal headers show the attribute's short name in the display role and nothing for
		// other roles; vertical headers fall back to the default behaviour.
		if(orientation==Qt.Orientation.Horizontal)
		{
			if(role==Qt.ItemDataRole.DisplayRole)
			{
				return (tableDecl.getAttributeList().get(section)).getShortName();
			}
			return null;
		}
		else
			return super.headerData(section, orientation, role);
	}


	/**
	 * Rows index the record list directly, so row must lie in 0..rowCount-1.
	 */
	public LimsTableRecord recordForRow(int row) {
		return insrec.records.get(row);
	}

	
	/**
	 * Each row gets its own begin/end pair so attached views update per row; the set also drops
	 * duplicates, e.g. {1,3,3} removes row 3 then row 1.
	 */
	public void deleteSelectedRows(Collection<Integer> delrows) {
		// remove from the highest row down so the remaining indices stay valid
		TreeSet<Integer> set = new TreeSet<Integer>(Collections.reverseOrder());
		set.addAll(delrows);
		for(int i : set)
		{
			this.beginRemoveRows(null, i, i);
			// i is a primitive int here, so this removes by position, not by record.
			insrec.records.remove(i);
			
			this.endRemoveRows();
		}	
	}
	

}
