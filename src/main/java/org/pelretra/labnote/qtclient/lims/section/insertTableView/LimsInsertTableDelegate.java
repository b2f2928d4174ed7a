/*
 * Supplies the cell editors for the insert table. A cell's column picks an attribute from the
 * model's table declaration, its row picks a record, and the editor is a value widget seeded with
 * that record's value for the attribute. The editor keeps the edited value in its own field, and
 * setModelData copies that field back into the record's value table. Every method reaches the
 * records through the model passed to the constructor rather than the model argument Qt supplies,
 * so that must be the model the view shows.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTableView;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.lims.section.LimsValueWidget;

public class LimsInsertTableDelegate extends QStyledItemDelegate {
	
	/**
	 * The table declaration and records are read from here on every call rather than cached, so
	 * swapping them in the model affects the next edit.
	 */
	private LimsInsertTableModel model;
	private LimsTableManager limsMgr;
	public LimsInsertTableDelegate(LimsInsertTableModel model, LimsTableManager limsMgr)
	{		
		this.model = model;		
		this.limsMgr = limsMgr;
	}
	
	@Override
	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option,
            QModelIndex index) {		
		int attrIndex = index.column();
		int row = index.row();
		DocumentObjectLimsTableDeclaration tableDecl = model.tableDecl;
		DocumentObjectLimsInsertRecords insrec = model.insrec;
		// The column maps to the attribute at the same position in the attribute list, e.g. column
		// 2 selects the third attribute, matching the model's columnCount and data.
		LimsAttributeID attrID = tableDecl.getAttributeList().get(attrIndex);
		LimsAttributeDeclaration attrDecl = tableDecl.getAttribute(attrID);		
		LimsTableRecord rec = insrec.records.get(row);		
	 	LimsAttributeValue value = rec.valueTable.get(attrID);
	 	LimsForeignKey fkey = null;
	 	// The editor is always created writable and without a foreign key, seeded with the
	 	// record's current value for this attribute.
	 	LimsValueWidget widget=new LimsValueWidgetStoring(limsMgr,value,attrDecl,false,attrID,fkey);
	 	// Reparenting to the view-supplied parent lets Qt show the editor inside the view.
	 	widget.setParent(parent);
	 	System.out.println("create editor!");
		return widget;
	}

	
	/**
	 * The cast assumes the editor came from createEditor; because of the overridden setValue, this
	 * only replaces the editor's stored value.
	 */
	@Override
	public void setEditorData(QWidget editor, QModelIndex index)
	{
		int attrIndex = index.column();
		int row = index.row();
		DocumentObjectLimsTableDeclaration tableDecl = model.tableDecl;
		DocumentObjectLimsInsertRecords insrec = model.insrec;
		LimsAttributeID attrID = tableDecl.getAttributeList().get(attrIndex);
		LimsTableRecord rec = insrec.records.get(row);
	    LimsAttributeValue value = rec.valueTable.get(attrID);
	    ((LimsValueWidgetStoring)editor).setValue(value);
	}
	
	/**
	 * Commits an edit by putting the editor's stored value into the cell's record under the
	 * column's attribute ID; reading the private field is allowed because the editor class is
	 * nested in this one.
	 */
	@Override
	public void setModelData(QWidget editor, QAbstractItemModel itemModel,
			QModelIndex index) {
		LimsValueWidgetStoring widget = (LimsValueWidgetStoring)editor;
		int attrIndex = index.column();
		int row = index.row();
		DocumentObjectLimsTableDeclaration tableDecl = model.tableDecl;
		DocumentObjectLimsInsertRecords insrec = model.insrec;
		LimsAttributeID attrID = tableDecl.getAttributeList().get(attrIndex);
		LimsTableRecord rec = insrec.records.get(row);
	    rec.valueTable.put(attrID, widget.value);
	}
	
	@Override
	public void updateEditorGeometry(QWidget editor,
            QStyleOptionViewItem option,
            QModelIndex index)
	{		
		super.updateEditorGeometry(editor, option, index);
		// Setting the geometry after the default placement makes the editor fill the cell
		// rectangle exactly.
		editor.setGeometry(option.rect());
	}
	
	/**
	 * Value widget that keeps the edited value locally until it is written back to the model.
	 */
	public static class LimsValueWidgetStoring extends LimsValueWidget{
		
		/**
		 * Value from the constructor or the latest setValue call; setModelData reads it when the
		 * edit is committed.
		 */
		private LimsAttributeValue value;
		public LimsValueWidgetStoring(
				LimsTableManager limsManager, LimsAttributeValue thisValue,
				LimsAttributeDeclaration attrDecl,
				boolean readOnly,LimsAttributeID thisName, LimsForeignKey foreignKey) {
			super(limsManager, thisValue, attrDecl, readOnly, thisName, foreignKey);
			this.value = thisValue;
		}

		/**
		 * Overridden with an empty body, so no superclass edit-event handling runs in this cell
		 * editor.
		 */
		@Override
		public void editEvent() {
		}		
		
		/**
		 * Only stores the value; the superclass setValue is not called.
		 */
		@Override
		public void setValue(LimsAttributeValue v)
		{
			this.value = v;
		}

		/**
		 * Empty as well, replacing the superclass enter-event handling.
		 */
		@Override
		public void enterEvent() {
		}
		
	}

}
