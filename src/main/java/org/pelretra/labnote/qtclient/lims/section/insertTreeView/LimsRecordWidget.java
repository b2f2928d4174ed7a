package org.pelretra.labnote.qtclient.lims.section.insertTreeView;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.lims.section.LimsValueWidget;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * One record of the insert tree: a title row to select, extend or delete it, and one value editor
 * per attribute. Values a sub-record takes over from its parent through a foreign key follow the
 * parent and cannot be edited.
 */
public class LimsRecordWidget extends QWidget
{
	/**
	 * What the tree does when a record is deleted, extended or edited.
	 */
	public static interface TableInsertWidgetListener
	{
		public void deleted();
		public void addedRecord();
		public void objectHasBeenEdited();
		/**
		 * The document of a root record; null for sub-records.
		 */
		public LabstoryDocument getDocument();
	}

	private LimsTableManager limsManager;
	private ForeignTableSource source;
	private LimsTableRecord record;
	private DocumentObjectLimsTableDeclaration tableDecl;
	private TableInsertWidgetListener listener;
	private boolean readOnly;
	private LimsIdGenerator idGenerator;

	private QCheckBox cbSelected=new QCheckBox();
	private QVBoxLayout layoutValues=new QVBoxLayout();
	private QWidget valuesWidget;
	private LinkedList<LimsRecordWidget> childWidgets=new LinkedList<LimsRecordWidget>();
	/**
	 * Attributes whose value comes from the parent record; empty for a root record.
	 */
	private Set<LimsAttributeID> linkedAttributes=new HashSet<LimsAttributeID>();

	/**
	 * Read-only display of one record, without tree functions.
	 */
	public LimsRecordWidget(LimsTableManager limsManager, LimsTableRecord record, DocumentObjectLimsTableDeclaration tableDecl)
	{
		this(limsManager,null,record,tableDecl,null,true,null);
	}

	public LimsRecordWidget(LimsTableManager limsManager, ForeignTableSource source, LimsTableRecord record,
			DocumentObjectLimsTableDeclaration tableDecl, TableInsertWidgetListener listener, boolean readOnly,
			LimsIdGenerator idGenerator)
	{
		this.limsManager=limsManager;
		this.source=source;
		this.record=record;
		this.tableDecl=tableDecl;
		this.listener=listener;
		this.readOnly=readOnly;
		this.idGenerator=idGenerator;

		// A record of an unknown table shows its table reference.
		cbSelected.setText(tableDecl!=null ? tableDecl.name : record.instanceForTable.toString());
		// Selection only means something inside a tree.
		cbSelected.setVisible(listener!=null);
		
		QHBoxLayout titleLayout=new QHBoxLayout();
		titleLayout.addWidget(cbSelected);
		titleLayout.addStretch();
		if(listener!=null && !readOnly)
		{
			QPushButton bAddSub=new QPushButton(new QIcon(QtLabstoryResource.obLimsRecordInsert),tr("Add sub-record"));
			QPushButton bDelete=new QPushButton(new QIcon(QtLabstoryResource.remove),"");
			bDelete.clicked.connect(this, "actionDelete()");
			QMenu menu=createSubrecordMenu();
			bAddSub.setMenu(menu);
			bAddSub.setVisible(!menu.actions().isEmpty());
			titleLayout.addWidget(bAddSub);
			titleLayout.addWidget(bDelete);
		}
		titleLayout.setMargin(0);
		titleLayout.setSpacing(2);
		
		layoutValues.setMargin(0);
		buildValueRows();
		
		QVBoxLayout totLayout=new QVBoxLayout();
		totLayout.addLayout(titleLayout);
		totLayout.addLayout(layoutValues);
		totLayout.setMargin(2);
		totLayout.setSpacing(0);
		setLayout(totLayout);
	}

	/**
	 * One entry for each table with a foreign key to this record's table.
	 */
	private QMenu createSubrecordMenu()
	{
		QMenu menu=new QMenu();
		LinkedList<LimsTableReference> options=source.getForeignTableRefs(record.instanceForTable);
		Collections.sort(options);
		for(final LimsTableReference ref:options)
		{
			QAction action=new QAction(ref.toString(), menu)
			{
				@SuppressWarnings("unused")
				public void add()
				{
					addSubrecord(ref);
				}
			};
			menu.addAction(action);
			action.triggered.connect(action, "add()");
		}
		return menu;
	}

	private void addSubrecord(LimsTableReference ref)
	{
		DocumentObjectLimsTableDeclaration subDecl=source.getTableDeclarationFor(ref);
		LimsTableRecord subrec=LimsTableRecord.createRecord(ref, subDecl, idGenerator);
		copyKeysToChild(subrec, subDecl);
		record.subrecord.add(subrec);
		listener.objectHasBeenEdited();
		listener.addedRecord();
	}

	/**
	 * Gives the child the values its foreign keys to this record's table point at.
	 */
	private void copyKeysToChild(LimsTableRecord child, DocumentObjectLimsTableDeclaration childDecl)
	{
		if(childDecl==null)
			return;
		for(LimsForeignKey fk:childDecl.foreignKeys)
			if(fk.getReferencedTable().equals(record.instanceForTable))
				for(LimsAttributeID from:fk.getFromKeys())
					child.valueTable.put(from, record.get(fk.getToKey(from)));
	}

	public void actionDelete()
	{
		listener.objectHasBeenEdited();
		listener.deleted();
	}

	/**
	 * Registers a sub-record's widget: its linked values now follow this record.
	 */
	public void addChildWidget(LimsRecordWidget child)
	{
		childWidgets.add(child);
		child.linkToParent(this);
	}

	private void linkToParent(LimsRecordWidget parent)
	{
		linkedAttributes.clear();
		if(tableDecl!=null)
			for(LimsForeignKey fk:tableDecl.foreignKeys)
				if(fk.getReferencedTable().equals(parent.record.instanceForTable))
					linkedAttributes.addAll(fk.getFromKeys());
		buildValueRows();
	}

	/**
	 * Called when a value of this record changed: the sub-records take over the new key values.
	 */
	private void valueChanged()
	{
		propagateKeys();
		if(listener!=null)
			listener.objectHasBeenEdited();
	}

	/**
	 * Passes this record's key values down to all sub-records, level by level.
	 */
	private void propagateKeys()
	{
		for(LimsRecordWidget child:childWidgets)
		{
			copyKeysToChild(child.record, child.tableDecl);
			child.buildValueRows();
			child.propagateKeys();
		}
	}

	/**
	 * Replaces the value editors by new ones made from the record.
	 */
	private void buildValueRows()
	{
		if(valuesWidget!=null)
		{
			valuesWidget.setVisible(false);
			layoutValues.removeWidget(valuesWidget);
			valuesWidget.disposeLater();
		}
		
		// Foreign keys of this table by the attribute they start from
		Map<LimsAttributeID,LimsForeignKey> mapForeignKey=new HashMap<LimsAttributeID,LimsForeignKey>();
		if(tableDecl!=null)
			for(LimsForeignKey fk:tableDecl.foreignKeys)
				for(LimsAttributeID from:fk.getFromKeys())
					mapForeignKey.put(from, fk);
		
		QFormLayout form=new QFormLayout();
		form.setMargin(0);
		form.setSpacing(2);
		for(final LimsAttributeID attrID:tableDecl!=null ? tableDecl.getAttributeList() : record.valueTable.keySet())
		{
			LimsAttributeDeclaration attrDecl=tableDecl!=null ? tableDecl.getAttribute(attrID) : null;
			String label=attrDecl!=null && !attrDecl.longName.equals("") ? attrDecl.longName : attrID.getShortName();
			boolean linked=linkedAttributes.contains(attrID);
			// A linked value has no referenced-value button: it is the parent's.
			LimsValueWidget w=new LimsValueWidget(limsManager, record.get(attrID), attrDecl, readOnly || linked, attrID,
					linked ? null : mapForeignKey.get(attrID))
			{
				public void setValue(LimsAttributeValue value)
				{
					record.valueTable.put(attrID, value);
				}
				public void editEvent()
				{
					valueChanged();
				}
				public void enterEvent()
				{
				}
			};
			form.addRow(label+": ", w);
		}
		
		valuesWidget=new QWidget();
		valuesWidget.setLayout(form);
		layoutValues.addWidget(valuesWidget);
	}

	public boolean isSelected()
	{
		return cbSelected.isChecked();
	}

	public LimsTableRecord getRecord()
	{
		return record;
	}
}
