/*
 * Edits the definition of a LIMS view: which tables to merge and in what order, extra
 * cross-references (foreign keys), and two merge options. Table and foreign-key rows live in the
 * rowTables and rowFK lists and are shown in layoutRows, and redoRowLayout restores the layout to
 * list order after changes. Every change ends in actionSearch, which emits queryChanged.
 * getLimsView and setLimsView convert between the rows and a LimsView.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;
import java.util.TreeMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsForeignKeyWithSource;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.qtclient.lims.section.decl.DialogCreateLimsForeignKey;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Contains stuff to change the current settings. Such as adding a new table,
 * changing the display table, etc.
 * 
 */
public class LimsContentWidgetSettings extends QWidget implements
        ClientEventListener
{
	/**
	 * Icons are created once and shared by every table row's buttons.
	 */
	private final QIcon iconRemoveTable = new QIcon(
	        QtLabstoryResource.imgTableRemove);
	private final QIcon iconUp = new QIcon(QtLabstoryResource.moveUp);
	private final QIcon iconDown = new QIcon(QtLabstoryResource.moveDown);

	/**
	 * One table in the merge list, with buttons to move it up, move it down or drop it.
	 */
	public class RowTable extends QWidget
	{
		private QPushButton	bUp		= new QPushButton(iconUp, "");
		private QPushButton	bDown	= new QPushButton(iconDown, "");
		QPushButton									bRemove	= new QPushButton(
		        									         iconRemoveTable, "");
		LimsTableReference															ref;

		public RowTable(LimsTableReference ref)
		{
			this.ref = ref;
			QLabel ltitle = new QLabel(ref + "");
			QHBoxLayout layout = new QHBoxLayout();
			layout.addWidget(ltitle);
			layout.addStretch();
			layout.addWidget(bUp);
			layout.addWidget(bDown);
			layout.addWidget(bRemove);
			layout.setSpacing(0);
			layout.setMargin(0);

			bRemove.clicked.connect(this, "actionRemove()");
			bUp.clicked.connect(this, "actionUp()");
			bDown.clicked.connect(this, "actionDown()");

			setLayout(layout);
		}

		/**
		 * Only takes this row out; the others keep their order, so no relayout is needed before
		 * announcing the change.
		 */
		public void actionRemove()
		{
			layoutRows.removeWidget(this);
			rowTables.remove(this);
			setVisible(false);
			actionSearch();
		}

		/**
		 * Swaps with the row above; the first row does nothing and emits nothing.
		 */
		public void actionUp()
		{
			int i = rowTables.indexOf(this);
			if (i > 0)
			{
				rowTables.remove(i);
				rowTables.add(i - 1, this);
				redoRowLayout();
				actionSearch();
			}
		}

		/**
		 * Moves the following row into this row's slot, which is the same as moving this row down
		 * one place; the last row does nothing.
		 */
		public void actionDown()
		{
			int i = rowTables.indexOf(this);
			if (i < rowTables.size() - 1)
			{
				RowTable other = rowTables.remove(i + 1);
				rowTables.add(i, other);
				redoRowLayout();
				actionSearch();
			}
		}

	}

	/**
	 * Shows one user-added cross-reference on two lines, first the source table and keys, then the
	 * target table and keys, with a delete button.
	 */
	public class RowForeignKey extends QWidget
	{
		private QPushButton				bDelete	= new QPushButton(new QIcon(
		                        QtLabstoryResource.remove), "");
		private LimsForeignKeyWithSource	foreignkey;

		public RowForeignKey(LimsForeignKeyWithSource fk)
		{
			foreignkey = fk;
			QLabel lLine1 = new QLabel(tr("Foreign key") + ": "
			        + fk.getFromTable().toString() 
					+ " ("+LabnoteUtil.commaSeparateOrNone(fk.getFromKeys())+")");
			QLabel lLine2 = new QLabel("-> " + fk.getToTable().toString()+" ("+LabnoteUtil.commaSeparateOrNone(fk.getToKeys())+")");

			bDelete.clicked.connect(this, "actionDelete()");
			QVBoxLayout vlayout = new QVBoxLayout();
			vlayout.addWidget(lLine1);
			vlayout.addWidget(lLine2);

			QHBoxLayout layout = new QHBoxLayout();
			layout.addLayout(vlayout);
			layout.addStretch();
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);

			setLayout(layout);
		}

		/**
		 * Drops the row from both the layout and rowFK and hides it, so getLimsView no longer
		 * includes the key.
		 */
		public void actionDelete()
		{
			layoutRows.removeWidget(this);
			rowFK.remove(this);
			setVisible(false);
			redoRowLayout();
			actionSearch();
		}

	}

	public void addForeignKey(LimsForeignKeyWithSource fk)
	{
		RowForeignKey row = new RowForeignKey(fk);
		rowFK.add(row);
		redoRowLayout();
		actionSearch();
	}

	/**
	 * There is no duplicate check: adding the same table twice gives two rows and two entries in
	 * the view.
	 */
	public void addTable(LimsTableReference ref)
	{
		RowTable r = new RowTable(ref);
		rowTables.add(r);
		redoRowLayout();
		actionSearch();
	}

	/**
	 * Detaching every row before re-adding them in list order keeps tables above foreign keys and
	 * applies any reordering made by actionUp or actionDown.
	 */
	private void redoRowLayout()
	{
		for (RowTable r : rowTables)
			layoutRows.removeWidget(r);
		for (RowForeignKey r : rowFK)
			layoutRows.removeWidget(r);

		for (RowTable r : rowTables)
			layoutRows.addWidget(r);
		for (RowForeignKey r : rowFK)
			layoutRows.addWidget(r);
	}

	/**
	 * List order is the order in which tables and keys go into the LimsView.
	 */
	private LinkedList<RowTable>							rowTables	= new LinkedList<RowTable>();
	private LinkedList<RowForeignKey>	rowFK		= new LinkedList<RowForeignKey>();

	private final QVBoxLayout								layoutRows	= new QVBoxLayout();

	private final QPushButton								bAddTable	= new QPushButton(
	        new QIcon(QtLabstoryResource.imgTableAdd),
	        tr("Add table"));
	private final QPushButton	bAddForeignKey	= new QPushButton(new QIcon(
	        QtLabstoryResource.imgTableCrossref), tr("Add cross-reference"));

	/**
	 * The checkbox states map to the view's implicitForeignKeys and outerJoin flags.
	 */
	private final QCheckBox cbForeignKeys =new QCheckBox(tr("Use cross-references from table declarations automatically"));
	private final QCheckBox cbOuterJoin =new QCheckBox(tr("Add N/A values if entry to merge is missing (left outer join)"));
	
	/**
	 * Build the map containing possible columns, based on tables included
	 */
	public TreeMap<LimsAttributeReference, LimsAttributeDeclaration> getAvailableColumns()
	{
		// Keys combine table and attribute name, so the same attribute name in two tables gives
		// two columns; a table listed twice just writes its columns again under the same keys.
		TreeMap<LimsAttributeReference, LimsAttributeDeclaration> mapColumns = new TreeMap<LimsAttributeReference, LimsAttributeDeclaration>();

		for (RowTable r : rowTables)
		{
			DocumentObjectLimsTableDeclaration tdecl = limsManager.getTableDeclaration(r.ref);
			
			for(LimsAttributeID shortName:tdecl.getAttributeList())
			{
				LimsAttributeDeclaration adecl=tdecl.getAttribute(shortName);
				mapColumns.put(new LimsAttributeReference(r.ref,shortName), adecl);
			}
		}

		return mapColumns;
	}

	/**
	 * Resolved from the client in the constructor before anything uses it.
	 */
	private LimsTableManager limsManager;

	/**
	 * A null result from the dialog adds nothing; otherwise the key is wrapped with the source
	 * table chosen in the dialog.
	 */
	public void actionAddForeignKey()
	{
		DialogCreateLimsForeignKey dia = new DialogCreateLimsForeignKey(
				limsManager);
		LimsForeignKey fk = dia.runDialog();
		if (fk != null)
		{
			addForeignKey(new LimsForeignKeyWithSource(dia.getFromTableRef(),fk));
		}
	}

	/**
	 * Rebuilds the whole add-table menu from the manager's current table names and replaces the
	 * previous menu, so it is run again whenever documents change.
	 */
	public void buildAddTable()
	{
		// build the menu over possible tables
		LinkedList<LimsTableReference> childOptions =  new LinkedList<LimsTableReference>(limsManager.getTableNames());

		QMenu mCreateChild = new QMenu();
		for (final LimsTableReference e : childOptions)
		{
			String tableName = e.toString();

			// Each action captures its own table reference through the final loop variable and
			// calls addTable from its add slot, which is connected by name below.
			QAction a = new QAction(tableName, mCreateChild)
			{

				public void add()
				{
					addTable(e);
				}
			};
			mCreateChild.addAction(a);
			a.triggered.connect(a, "add()");
		}

		bAddTable.setMenu(mCreateChild);
	}

	/**
	 * limsManager must be set before buildAddTable, which reads the table names from it.
	 */
	public LimsContentWidgetSettings(Client client)
	{
		this.limsManager = LimsTableManagerBase.getBaseInstance(client);
		buildAddTable();

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(bAddForeignKey);
		layoutButtons.addWidget(bAddTable);
		layoutButtons.addStretch();
		layoutButtons.setSpacing(0);
		layoutButtons.setMargin(0);

		// Both options start checked, and toggling either one emits queryChanged.
		cbForeignKeys.setChecked(true);
		cbForeignKeys.stateChanged.connect(this, "actionSearch()");
		
		cbOuterJoin.setChecked(true);
		cbOuterJoin.stateChanged.connect(this, "actionSearch()");
		

		bAddForeignKey.clicked.connect(this, "actionAddForeignKey()");

		layoutRows.setSpacing(0);
		layoutRows.setMargin(0);

		QVBoxLayout layoutHow=new QVBoxLayout();
		layoutHow.addWidget(cbForeignKeys);
		layoutHow.addWidget(cbOuterJoin);
		layoutHow.setSpacing(0);
		layoutHow.setMargin(0);
		
		QVBoxLayout settingsLayout = new QVBoxLayout();
		settingsLayout.addWidget(QTutil.withinTitledFrame(tr("Tables to merge"), layoutRows));
		settingsLayout.addLayout(layoutButtons);
		settingsLayout.addWidget(QTutil.withinTitledFrame(tr("How to merge"), layoutHow));
		
		settingsLayout.addStretch();
		settingsLayout.setSpacing(0);
		settingsLayout.setMargin(0);

		this.setLayout(settingsLayout);
		actionSearch();

		client.registerDocumentListListener(this);
	}

	/**
	 * Carries no data, so a receiver has to read the settings back, for example through
	 * getLimsView.
	 */
	public final QSignalEmitter.Signal0	queryChanged	= new QSignalEmitter.Signal0(this);

	public void actionSearch()
	{
		queryChanged.emit();
	}

	public void printError(String text)
	{
		QTutil.printError(this, text);
	}

	public void printError(String text, Exception e)
	{
		QTutil.printError(this, text, e);
	}

	@Override
	public void clientEvent(ClientEvent event)
	{
		if (event instanceof ClientEventDocumentsChanged)
		{
			buildAddTable();
		}
	}

	/**
	 * Builds a fresh LimsView on each call from the rows in their displayed order, plus the
	 * checkbox states and viewName.
	 */
	public LimsView getLimsView()
	{
		LimsView view = new LimsView();
		for (RowTable r : rowTables)
		{
			view.tables.add(r.ref);
		}
		for (RowForeignKey r : rowFK)
		{
			view.keys.add(r.foreignkey);
		}
		view.implicitForeignKeys=cbForeignKeys.isChecked();
		view.outerJoin=cbOuterJoin.isChecked();

		view.name=viewName;
		
		return view;
	}

	/**
	 * Adds to the rows already present rather than replacing them. Each addTable, addForeignKey
	 * and changed checkbox emits queryChanged, so one call can emit many times. viewName is set
	 * last, so views read during those emits still carry the old name.
	 */
	public void setLimsView(LimsView view)
	{
		for(LimsTableReference ref:view.tables)
			addTable(ref);
		
		for(LimsForeignKeyWithSource key:view.keys)
			addForeignKey(key);
		
		cbForeignKeys.setChecked(view.implicitForeignKeys);
		cbOuterJoin.setChecked(view.outerJoin);

		viewName=view.name;
	}

	/**
	 * Not shown in the widget; it is only copied between setLimsView and getLimsView.
	 */
	public String viewName="";

}
