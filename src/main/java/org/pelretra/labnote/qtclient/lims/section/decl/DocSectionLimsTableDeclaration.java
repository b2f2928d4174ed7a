/*
 * Edits a LIMS table declaration object in a Qt document section: a table-name field above one row
 * widget for each column, unique value, cross reference and label design the object holds. init
 * creates the LIMS manager, builds the layout and wires the signals, and setObject swaps in
 * another object and refreshes. Every row class is an inner class that edits the shared dob of its
 * enclosing section, calls objectHasBeenEdited and then redoLayout, which throws away all rows and
 * rebuilds them from dob. init must run before any create or settings action, because limsManager
 * is only assigned there.
 */
package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.lims.LimsManagerQt;
import org.pelretra.labnote.qtclient.lims.NewDatabaseWizard;
import org.pelretra.labnote.qtclient.lims.barcode.QLimsLabelDesigner;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionLimsTableDeclaration extends DocSection
{
	private String strSettings=tr("Edit");
	private final QIcon iconUp=new QIcon(QtLabstoryResource.moveUp);
	private final QIcon iconDown=new QIcon(QtLabstoryResource.moveDown);
	private final QIcon iconRemove=new QIcon(QtLabstoryResource.remove);
	
	/**
	 * Starts as an empty declaration, so redoLayout and saveToObject have an object to read even
	 * before setObject is called.
	 */
	private DocumentObjectLimsTableDeclaration dob=new DocumentObjectLimsTableDeclaration();

	private QPushButton bImportStructure=new QPushButton(tr("Import"));
	private QPushButton bWizard=new QPushButton(tr("Wizard"));

	private QVBoxLayout layoutRows=new QVBoxLayout();
	private QLineEdit tfObjectName=new QLineEdit();
	/**
	 * Holds exactly the row widgets currently placed in layoutRows, so redoLayout can find and
	 * remove them before building new ones.
	 */
	private LinkedList<QWidget> listRows=new LinkedList<QWidget>();

	/**
	 * Assigned only in init and passed to every dialog this section opens; it stays null until
	 * init has run.
	 */
	LimsTableManager limsManager;

	
	public DocSectionLimsTableDeclaration()
	{
		setSectionTitle(tr("LIMS Table declaration"));
	}
	
	
	/**
	 * updateSectionContent runs before the signal connections, so the first setText on the name
	 * field cannot reach saveToObject.
	 */
	public void init(DocumentWindow w)
	{
		limsManager=new LimsManagerQt(w);
		updateSectionContent();
		
		tfObjectName.setValidator(QTutil.getLabstoryIdvalidator(this));
		// textEdited fires only on user typing, not on setText, so refreshing the field from dob
		// does not mark the object as edited.
		tfObjectName.textEdited.connect(this, "saveToObject()");

		//
		// Button: create
		//
		QMenu menuCreate=new QMenu();
		QAction bNewAttribute=menuCreate.addAction(tr("Column"));
		QAction bNewPrimaryKey=menuCreate.addAction(tr("Unique value"));
		QAction bNewForeignKey=menuCreate.addAction(new QIcon(QtLabstoryResource.imgTableCrossref),tr("Cross reference"));
		QAction bNewLabelDesign=menuCreate.addAction(new QIcon(QtLabstoryResource.imgLabelDesign),tr("Label design"));
		QPushButton bCreate=new QPushButton(tr("Create..."));
		bCreate.setMenu(menuCreate);
		
		//
		// Bottom toolbar
		//
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.setSpacing(0);
		blayout.setMargin(0);

		blayout.addWidget(bWizard);
		blayout.addWidget(bImportStructure);
		blayout.addStretch();
		blayout.addWidget(bCreate);


		//
		// Total layout
		//
		QVBoxLayout totlayout=new QVBoxLayout();

		totlayout.addLayout(QTutil.withLabel(tr("Table name"),tfObjectName));
		totlayout.addLayout(layoutRows);
		totlayout.addLayout(blayout);
		
		totlayout.setSpacing(2);
		totlayout.setMargin(2);
		setLayoutSection(totlayout);


		//
		// Declare
		//
		bNewAttribute.triggered.connect(this,"actionCreateAttribute()");
		bNewPrimaryKey.triggered.connect(this,"actionCreatePrimaryKey()");
		bNewForeignKey.triggered.connect(this,"actionCreateForeignKey()");
		bNewLabelDesign.triggered.connect(this,"actionCreateLabelDesign()");
		bImportStructure.clicked.connect(this,"actionImport()");
		bWizard.clicked.connect(this,"actionWizard()");
		
		bNewForeignKey.setToolTip(tr("Foreign key"));
	
	}


	public void setObject(DocumentObject dob)
	{
		// The cast throws ClassCastException if a different kind of document object is passed in.
		this.dob=(DocumentObjectLimsTableDeclaration) dob;
		updateSectionContent();
	}
	
	public DocumentObjectLimsTableDeclaration getDocumentObject()
	{
		return dob;
	}
	
	public void saveToObject()
	{
		// The comparison runs before the assignment, so only a real change is reported; for
		// example, typing "sample" over "sample" keeps the object unedited.
		if(!dob.name.equals(tfObjectName.text()))
			objectHasBeenEdited();
		dob.name=tfObjectName.text();
	}
	
	public void updateSectionContent()
	{
		redoLayout();
		tfObjectName.setText(dob.name);
	}

	private void redoLayout()
	{
		//Clear all rows
		for(QWidget l : listRows)
		{
			// disposeLater defers destruction to the event loop. redoLayout is called from the
			// slots of these very rows, so deleting them at once would destroy the sender while
			// its slot is still running.
			l.setVisible(false);
			layoutRows.removeWidget(l);
			l.disposeLater();
  	}
		listRows.clear();
		
		//Create attribute rows
		for(LimsAttributeID shortName : dob.getAttributeList())
		{
			AttrRow row=new AttrRow(shortName);
			listRows.add(row);
			layoutRows.addWidget(row);
		}

		//Create primary key rows
		for(LimsPrimaryKey fk : dob.primaryKeys)
		{
			PrimaryKeyRow row=new PrimaryKeyRow(fk);
			listRows.add(row);
			layoutRows.addWidget(row);
		}

		//Create foreign key rows
		for(LimsForeignKey fk : dob.foreignKeys)
		{
			ForeignKeyRow row=new ForeignKeyRow(fk);
			listRows.add(row);
			layoutRows.addWidget(row);
		}

		//Create label design rows
		for(LimsLabelDesign fk : dob.labelDesigns)
		{
			LabelDesignRow row=new LabelDesignRow(fk);
			listRows.add(row);
			layoutRows.addWidget(row);
		}
		
	}
	
	/**
	 * Identifies its column only by the LimsAttributeID key; the declaration itself is fetched
	 * from dob whenever it is needed.
	 */
	public class AttrRow extends QWidget
	{	
		private final QIcon iconRemove=new QIcon(QtLabstoryResource.remove);

		private QPushButton bSettings=new QPushButton(strSettings);
		private QPushButton bUp=new QPushButton(iconUp,"");
		private QPushButton bDown=new QPushButton(iconDown,"");
		private QPushButton bDelete=new QPushButton(iconRemove,"");
				
		private LimsAttributeID shortName;
		
		
		public AttrRow(LimsAttributeID shortName)
		{
			this.shortName=shortName;
			
			QLabel lShortName=new QLabel(tr("Column")+": "+shortName);
			
		
			//Signals and slots
			bSettings.clicked.connect(this, "actionSettings()");
			bUp.clicked.connect(this, "actionUp()");
			bDown.clicked.connect(this, "actionDown()");
			bDelete.clicked.connect(this, "actionDelete()");
			
			QHBoxLayout layout=new QHBoxLayout();
			layout.addWidget(lShortName);
			layout.addStretch();
			layout.addWidget(bUp);
			layout.addWidget(bDown);
			layout.addWidget(bSettings);
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
			
		}
		
		public void actionSettings()
		{
			LimsAttributeDeclaration decl=dob.getAttribute(shortName);
			DialogCreateLimsTableAttribute dia=new DialogCreateLimsTableAttribute(limsManager, shortName, decl);
			// The old key is kept so a rename can be detected after the dialog has replaced
			// shortName.
			LimsAttributeID oldShortName=shortName;
			if(dia.runDialog())
			{
				decl=dia.getDecl();
				shortName=dia.getShortName();
				
				// The put comes before the remove. Renaming "conc" to "concentration" first stores
				// the declaration under "concentration" and then drops "conc"; if the name is
				// unchanged, the put just overwrites the entry.
				dob.putAttribute(shortName, decl);
				if(!shortName.equals(oldShortName))
					dob.removeAttribute(oldShortName);
				objectHasBeenEdited();
				redoLayout();
			}
		}
		public void actionUp()
		{
			// checkIsSigned returning true aborts the action, so a signed object is not reordered.
			if(QTutil.checkIsSigned(dob,this)) return;

			dob.moveAttributeOneStepEarlier(shortName);
			objectHasBeenEdited();
			// The new order only becomes visible through this rebuild, since the row widgets
			// themselves are not moved.
			redoLayout();
		}
		public void actionDown()
		{
			if(QTutil.checkIsSigned(dob,this)) return;

			dob.moveAttributeOneStepLater(shortName);
			objectHasBeenEdited();
			redoLayout();
		}
		public void actionDelete()
		{
			if(QTutil.checkIsSigned(dob,this)) return;

			dob.removeAttribute(shortName);
			objectHasBeenEdited();
			redoLayout();
		}
	}

	
	
	/**
	 * Shows the from-key columns in the first pair of parentheses and the to-key columns in the
	 * second, with the referenced table on a second line.
	 */
	public class ForeignKeyRow extends QWidget
	{	

		private QPushButton bDelete=new QPushButton(iconRemove,"");
				
		private LimsForeignKey fk;
		
		public ForeignKeyRow(LimsForeignKey fk)
		{
			this.fk=fk;
			
			StringBuilder sb=new StringBuilder();
			sb.append(tr("Cross reference")+": (");
			sb.append(LabnoteUtil.commaSeparateOrNone(fk.getFromKeys()));
			sb.append(") -> (");
			sb.append(LabnoteUtil.commaSeparateOrNone(fk.getToKeys()));
			sb.append(")");

			QLabel lLine1=new QLabel(sb.toString());
			QLabel lLine2=new QLabel("in "+fk.getReferencedTable().toString());
			
		
			//Signals and slots
			bDelete.clicked.connect(this, "actionDelete()");
			
			QVBoxLayout vlayout=new QVBoxLayout();
			vlayout.addWidget(lLine1);
			vlayout.addWidget(lLine2);
			
			QHBoxLayout layout=new QHBoxLayout();
			layout.addLayout(vlayout);
			layout.addStretch();
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
			
		}
		
		
		public void actionDelete()
		{
			if(QTutil.checkIsSigned(dob,this)) return;

			// Removal uses the LimsForeignKey instance captured when this row was built, so the
			// row must be rebuilt after every change to dob's key lists.
			dob.foreignKeys.remove(fk);
			objectHasBeenEdited();
			redoLayout();
		}
	}


	
	public class PrimaryKeyRow extends QWidget
	{	

		private QPushButton bDelete=new QPushButton(iconRemove,"");
				
		private LimsPrimaryKey key;
		
		public PrimaryKeyRow(LimsPrimaryKey key)
		{
			this.key=key;
			
			StringBuilder sb=new StringBuilder();
			sb.append(tr("Unique value")+": (");
			sb.append(LabnoteUtil.commaSeparateOrNone(key.getFromKeys()));
			sb.append(")");

			QLabel lLine1=new QLabel(sb.toString());
			
		
			//Signals and slots
			bDelete.clicked.connect(this, "actionDelete()");
			
			QHBoxLayout layout=new QHBoxLayout();
			layout.addWidget(lLine1);
			layout.addStretch();
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
			
		}
		
		
		public void actionDelete()
		{
			if(QTutil.checkIsSigned(dob,this)) return;

			dob.primaryKeys.remove(key);
			objectHasBeenEdited();
			redoLayout();
		}
	}
	


	public class LabelDesignRow extends QWidget
	{	

		private QPushButton bSettings=new QPushButton(strSettings);
		private QPushButton bDelete=new QPushButton(iconRemove,"");

				
		private LimsLabelDesign label;
		
		public LabelDesignRow(LimsLabelDesign key)
		{
			this.label=key;
			
			QLabel lLine1=new QLabel(tr("Label design")+": "+key.name);
			
		
			//Signals and slots
			bSettings.clicked.connect(this, "actionSettings()");
			bDelete.clicked.connect(this, "actionDelete()");
			
			QHBoxLayout layout=new QHBoxLayout();
			layout.addWidget(lLine1);
			layout.addStretch();
			layout.addWidget(bSettings);
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
			
		}
		
		
		public void actionSettings()
		{
			//Note: use a copy since it is a reference here
			LimsLabelDesign newdes=QLimsLabelDesigner.runDialog(limsManager, new LimsTableReference(new DocumentObjectID(document.info.documentID, dob.name)), new LimsLabelDesign(label));
			if(newdes!=null)
			{
				// The design is replaced at the index of the original object, which keeps its
				// position in the list.
				dob.labelDesigns.set(dob.labelDesigns.indexOf(label), newdes);
				objectHasBeenEdited();
				redoLayout();
			}
		}

		public void actionDelete()
		{
			if(QTutil.checkIsSigned(dob,this)) return;

			dob.labelDesigns.remove(label);
			objectHasBeenEdited();
			redoLayout();
		}
	}
	

	
	

	public void actionCreateAttribute()
	{
		// Starts from an empty key and a fresh declaration; the dialog supplies both the column
		// name and its settings.
		DialogCreateLimsTableAttribute dia=new DialogCreateLimsTableAttribute(limsManager,new LimsAttributeID(""),new LimsAttributeDeclaration());
		if(dia.runDialog())
		{
			LimsAttributeDeclaration decl=dia.getDecl();
			LimsAttributeID shortName=dia.getShortName();
	
			dob.putAttribute(shortName, decl);
			objectHasBeenEdited();
			// updateSectionContent is used here instead of redoLayout, so the name field is also
			// refilled from dob.
			updateSectionContent();
		}
	}

	
	public void actionCreateForeignKey()
	{
		DialogCreateLimsForeignKey dia=new DialogCreateLimsForeignKey(limsManager, dob, false);
		LimsForeignKey fk=dia.runDialog();
		if(fk!=null)
		{
			this.dob.foreignKeys.add(fk);
			objectHasBeenEdited();
			updateSectionContent();
		}
	}
	
	
	public void actionCreateLabelDesign()
	{
		// New designs start at 40 by 12 with one empty text line, so the designer opens with one
		// line ready to edit.
		LimsLabelDesign design=new LimsLabelDesign();
		design.width=40;
		design.height=12;
		design.lines.add("");
		
		
		// A null result means no design came back, and dob is left unchanged.
		design=QLimsLabelDesigner.runDialog(limsManager, new LimsTableReference(new DocumentObjectID(document.info.documentID, dob.name)), design);
		if(design!=null)
		{
			this.dob.labelDesigns.add(design);
			objectHasBeenEdited();
			updateSectionContent();
		}
	}
	
	
	public void actionCreatePrimaryKey()
	{
		DialogCreateLimsPrimaryKey dia=new DialogCreateLimsPrimaryKey(limsManager, dob, false);
		LimsPrimaryKey fk=dia.runDialog();
		if(fk!=null)
		{
			this.dob.primaryKeys.add(fk);
			objectHasBeenEdited();
			updateSectionContent();
		}
	}

	
	@Override
	public void setSignedInternal(boolean b)
	{
		// Signing only makes the name field read-only. Row and toolbar buttons stay enabled and
		// rely on their own checkIsSigned guards.
		tfObjectName.setReadOnly(b);
	}


	@Override
	public void ensureVisible()
	{
	}
	
	public void actionImport()
	{
		if(QTutil.checkIsSigned(dob,this)) return;

		// The same section is passed in both argument positions of the import call.
		DialogLimsStructImportExport.importTable(this,this);
	}
	
	public void actionWizard()
	{
		new NewDatabaseWizard(this);
	}
	
	
	
	@Override
	public void openSectionHelp()
	{
		// Opens the help page registered under this key.
		QtProgramInfo.openHelpURL("docsection-lims-declaration");
	}
	
	
}
