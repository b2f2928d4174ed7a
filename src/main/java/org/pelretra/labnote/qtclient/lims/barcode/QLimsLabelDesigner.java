/*
 * Edits a label design in a dialog: its name, size, margins, direction, copy count, barcode and
 * font size, and an ordered list of text lines shown one per AttrRow. The widgets are loaded from
 * the design once by copyFromDesign. Each preview, sample print and OK writes them back into that
 * same design object through copyToDesign, so the caller's object changes while the user edits,
 * even if the dialog is later cancelled. Any change to how many lines there are or their order
 * goes through redoLayout, which rebuilds every row from design.lines. runDialog returns the
 * design only after a successful OK.
 */
package org.pelretra.labnote.qtclient.lims.barcode;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsLabelDatasource;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class QLimsLabelDesigner extends QDialog
	{
	/**
	 * Set only by actionOK once the name is non-empty; runDialog reads it after exec returns to
	 * choose between the design and null.
	 */
	private boolean retOk=false;
	LimsTableManager limsMgr;
	LimsTableReference tableRef;
	private LimsLabelDesign design;
	
	
	/**
	 * Holds the rows in the same order as design.lines; copyToDesign relies on row i editing line
	 * i.
	 */
	private LinkedList<AttrRow> listAttrRows=new LinkedList<AttrRow>();
	private QVBoxLayout layoutRows=new QVBoxLayout();
	private QLabel labelPreview=new QLabel();
	private QPushButton bAddLine=new QPushButton(tr("Add line"));
	private QPushButton bPrintSample=new QPushButton(new QIcon(QtLabstoryResource.print),tr("Print sample"));
	private QPushButton bHelp=new QPushButton("Help");
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	
	private QLineEdit tfName=new QLineEdit();
	private QSpinBox spWidth=new QSpinBox();
	private QSpinBox spHeight=new QSpinBox();
	private QSpinBox spCopies=new QSpinBox();
	private QComboBox cbDirection=new QComboBox();
	private QSpinBox spMarginH=new QSpinBox();
	private QSpinBox spMarginV=new QSpinBox();
	private QSpinBox spBarcodeSize=new QSpinBox();
	private QSpinBox spFontSize=new QSpinBox();
	
	
	/**
	 * Edits one text line; index is fixed when the row is built and is valid only until the next
	 * redoLayout, which is why every action here rebuilds all rows.
	 */
	public class AttrRow extends QWidget
		{
		private QLineEdit tfline=new QLineEdit();
		private QPushButton bUp;
		private QPushButton bDown;
		private QPushButton bDelete;
	
		private int index;
		
		/**
		 * index must lie within design.lines. The icons used here are instance fields of the outer
		 * dialog; they are already set because rows are created only from redoLayout, which runs
		 * in the constructor body after all field initializers.
		 */
		public AttrRow(int index)
			{
			bUp=new QPushButton(iconUp,"");
			bDown=new QPushButton(iconDown,"");
			bDelete=new QPushButton(iconRemove,"");

			this.index=index;
			tfline.setText(design.lines.get(index));
	
			bUp.clicked.connect(this,"actionUp()");
			bDown.clicked.connect(this,"actionDown()");
			bDelete.clicked.connect(this,"actionDelete()");
			// Each keystroke runs genPreview, which copies every row's text into design.lines.
			// That keeps the list current, so the rebuild after a move or delete shows the latest
			// text.
			tfline.textEdited.connect(QLimsLabelDesigner.this,"genPreview()");
			
			QHBoxLayout layout=new QHBoxLayout();
	
			layout.addWidget(tfline);
			layout.addWidget(bUp);
			layout.addWidget(bDown);
			layout.addWidget(bDelete);
	
			layout.setMargin(0);
			layout.setSpacing(2);
			
			setLayout(layout);
			}
		
		public void actionUp()
			{
			// Moves the line inside the design, then rebuilds so each row's stored index again
			// matches its position.
			design.moveUp(index);
			redoLayout();
			genPreview();
			}
		public void actionDown()
			{
			design.moveDown(index);
			redoLayout();
			genPreview();
			}
		public void actionDelete()
			{
			// Removes the line by position; after the rebuild every later line sits one index
			// lower, e.g. deleting index 1 of 4 leaves rows 0 to 2.
			design.lines.remove(index);
			redoLayout();
			genPreview();
			}
		}
	
	
	/**
	 * disposeLater defers deleting each old row until control returns to the event loop, so the
	 * row whose button started this call is not destroyed while its handler still runs.
	 */
	private void redoLayout()
		{
		for(AttrRow l:listAttrRows)
			{
			l.setVisible(false);
			layoutRows.removeWidget(l);
			l.disposeLater();
			}
		listAttrRows.clear();
		

		for(int i=0;i<design.lines.size();i++)
			{
			AttrRow row=new AttrRow(i);
			listAttrRows.add(row);
			layoutRows.addWidget(row);
			}

		}
	
	
	public void actionAddLine()
		{
		// Appends an empty line; the preview is not redrawn until a later edit triggers it.
		design.lines.add("");
		redoLayout();
		}
	
	private final QIcon iconUp=new QIcon(QtLabstoryResource.moveUp);
	private final QIcon iconDown=new QIcon(QtLabstoryResource.moveDown);
	private final QIcon iconRemove=new QIcon(QtLabstoryResource.remove);
	
	/**
	 * The preview and the sample print both draw this record, whose table and record references
	 * are random, so neither needs a real record.
	 */
	private LimsTableRecord fakeRec=new LimsTableRecord();
	{
	//fill all with random
	fakeRec.instanceForTable=LimsTableReference.randomInstance();
	fakeRec.setRecordRef(LimsRecordReference.randomInstance());
	}
	
	
	
	/**
	 * The order matters: the widgets are built, copyFromDesign loads them, redoLayout builds the
	 * rows, and only then does genPreview run.
	 */
	public QLimsLabelDesigner(LimsTableManager limsMgr,LimsTableReference tableRef,LimsLabelDesign design)
		{
		this.limsMgr=limsMgr;
		this.design=design;
		this.tableRef=tableRef;
		
		bAddLine.clicked.connect(this,"actionAddLine()");
		bPrintSample.clicked.connect(this,"actionPrint()");
		
		// Ranges: width and height 1 to 10000 mm, margins 0 to 10000, copies 1 to 99. QSpinBox
		// clamps values set outside its range, so a stored copy count of 0 appears as 1 and is
		// written back as 1.
		spWidth.setMinimum(1);
		spHeight.setMinimum(1);
		spMarginH.setMinimum(0);
		spMarginV.setMinimum(0);
		spCopies.setMinimum(1);

		spWidth.setMaximum(10000);
		spHeight.setMaximum(10000);
		spMarginH.setMaximum(10000);
		spMarginV.setMaximum(10000);
		spCopies.setMaximum(99);
		
		spBarcodeSize.setMinimum(1);
		spBarcodeSize.setMaximum(1000);
		spFontSize.setMinimum(1);
		spFontSize.setMaximum(100);
		
		spWidth.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spHeight.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spMarginH.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spMarginV.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spCopies.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		cbDirection.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spFontSize.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spBarcodeSize.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		
		QFormLayout fla=new QFormLayout();
		fla.addRow(tr("Name of design")+": ",tfName);
		fla.addRow(tr("Width (mm)")+": ",spWidth);
		fla.addRow(tr("Height (mm)")+": ",spHeight);
		fla.addRow(tr("Horizontal margin (mm)")+": ",spMarginH);
		fla.addRow(tr("Vertical margin (mm)")+": ",spMarginV);
		fla.addRow(tr("Direction")+": ",cbDirection);
		fla.addRow(tr("Parallel copies")+": ",spCopies);
		fla.addRow(tr("Barcode size")+": ",spBarcodeSize);
		fla.addRow(tr("Font size")+": ",spFontSize);
		fla.setMargin(0);
		fla.setSpacing(0);
		
		cbDirection.addItem(tr("Horizontal"));
		// Item 0 is horizontal and item 1 vertical; copyFromDesign and copyToDesign both rely on
		// this order.
		cbDirection.addItem(tr("Vertical"));
		
		
		QHBoxLayout hlay=new QHBoxLayout();
		hlay.addWidget(labelPreview);
		hlay.addLayout(fla);
		hlay.setMargin(0);
		hlay.setSpacing(5);
		
		
		QHBoxLayout hbo=new QHBoxLayout();
		hbo.addWidget(bHelp);
		hbo.addWidget(bPrintSample);
		hbo.addWidget(bAddLine);
		hbo.addStretch();
		hbo.addWidget(bOK);
		hbo.addWidget(bCancel);
		hbo.setMargin(0);
		hbo.setSpacing(2);

		layoutRows.setMargin(0);
		layoutRows.setSpacing(0);
		QVBoxLayout totl=new QVBoxLayout();
		totl.addLayout(hlay);
		totl.addWidget(QTutil.withinTitledFrame(tr("Text lines"), layoutRows));
		totl.addStretch();
		totl.addLayout(hbo);
		totl.setMargin(2);
		totl.setSpacing(2);
		setLayout(totl);

		copyFromDesign();
		redoLayout();
		genPreview();

		bOK.setDefault(true);
		
		bHelp.clicked.connect(this,"actionHelp()");
		bOK.clicked.connect(this,"actionOK()");
		bCancel.clicked.connect(this,"close()");
		
		// Connected only after the initial load. An earlier valueChanged would run copyToDesign
		// while listAttrRows is still empty and fail on get(i) for any existing line. Copies and
		// direction are not connected, so they reach the design only at the next preview, print or
		// OK.
		spWidth.valueChanged.connect(this,"genPreview()");
		spHeight.valueChanged.connect(this,"genPreview()");
		spMarginH.valueChanged.connect(this,"genPreview()");
		spMarginV.valueChanged.connect(this,"genPreview()");
		spFontSize.valueChanged.connect(this,"genPreview()");
		spBarcodeSize.valueChanged.connect(this,"genPreview()");
		
		
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Edit label design"));
		QtLabstoryResource.setWindowIcon(this);
		
		setMinimumWidth(600);
		setMinimumHeight(350);
		
		
		// Shows the dialog here; runDialog then calls exec to make it modal.
		show();
		}

	/**
	 * Apply from saved design to widgets
	 */
	private void copyFromDesign()
		{
		tfName.setText(design.name);
		spHeight.setValue(design.height);
		spWidth.setValue(design.width);
		spMarginH.setValue(design.horizontalMargin);
		spMarginV.setValue(design.verticalMargin);
		spCopies.setValue(design.parallelCopies);
		cbDirection.setCurrentIndex(design.isHorizontal?0:1);
		spFontSize.setValue(design.fontSize);
		spBarcodeSize.setValue(design.barcodeSize);
		}

	/**
	 * Apply widget values to design class
	 */
	private void copyToDesign()
		{
		// Expects exactly one row per line, which holds because every change to design.lines is
		// followed by redoLayout.
		for(int i=0;i<design.lines.size();i++)
			{
			AttrRow row=listAttrRows.get(i);
			design.lines.set(i, row.tfline.text());
			}
		
		design.name=tfName.text();
		// A spin box without prefix or suffix shows only the number, so parsing its text gives the
		// same integer as value().
		design.height=Integer.parseInt(spHeight.text());
		design.width=Integer.parseInt(spWidth.text());
		design.horizontalMargin=Integer.parseInt(spMarginH.text());
		design.verticalMargin=Integer.parseInt(spMarginV.text());
		design.parallelCopies=spCopies.value();
		design.isHorizontal=cbDirection.currentIndex()==0;
		design.fontSize=spFontSize.value();
		design.barcodeSize=spBarcodeSize.value();
		}
	
	
	/**
	 * Pushes the widget state into the design, then renders it against a datasource built from the
	 * random record.
	 */
	public void genPreview()
		{
		copyToDesign();
		QPixmap pm=PrintGenericLabelQt.generate(design, new LimsLabelDatasource(fakeRec));
		labelPreview.setPixmap(pm);
		}

	public void actionPrint()
	{
	copyToDesign();
	
	// The datasource gets the same random record once per parallel copy, e.g. three copies give a
	// list of three identical entries.
	LinkedList<LimsTableRecord> records=new LinkedList<LimsTableRecord>();
	for(int i=0;i<design.parallelCopies;i++)
		records.add(fakeRec);
	PrintGenericLabelQt.tryPrint(design, new LimsLabelDatasource(records));
	}

	
	public void actionOK()
		{
		copyToDesign();
		// An empty name shows an error and keeps the dialog open; a name of only spaces passes
		// this check.
		if(design.name.equals(""))
			{
			QTutil.printError(this, tr("Please give the design a name"));
			}
		else
			{
			retOk=true;
			close();
			}
		}

	
	/**
	 * Blocks until the dialog closes. It returns the same object that was passed in, already
	 * updated, or null if OK was never accepted.
	 */
	public static LimsLabelDesign runDialog(LimsTableManager limsMgr,LimsTableReference tableRef,LimsLabelDesign des)
		{
		QLimsLabelDesigner dia=new QLimsLabelDesigner(limsMgr,tableRef,des);
		dia.exec();
		if(dia.retOk)
			{
			return dia.design;
			}
		else
			return null;
		}


	
	
	public void actionHelp()
		{
		QtProgramInfo.openHelpURL("sample-labeling");
		}
	
	
	public static void main(String[] args)
		{
		QApplication.initialize(args);
		LimsLabelDesign design=new LimsLabelDesign();
		design.width=47;
		design.height=12;
		design.lines.add("this is the name of the strain");
		design.lines.add("this is the genotype");
		design.lines.add("a date here");
		design.lines.add("alex example");

		runDialog(null,LimsTableReference.randomInstance(),design);
		QApplication.execStatic();
		}
	
	}
