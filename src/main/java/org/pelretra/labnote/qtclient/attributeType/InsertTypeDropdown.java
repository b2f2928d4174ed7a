/*
 * Push button whose drop-down menu inserts typed attribute values. Each menu action opens a dialog
 * or chooser, treats a null result as cancellation, wraps what came back in LimsAttributeValue
 * objects and hands them as a list to the callback given at construction. Single values go through
 * insert(LimsAttributeValue), which wraps them in a one-element list, so the callback always
 * receives a list.
 */
package org.pelretra.labnote.qtclient.attributeType;

import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.citeproclight.io.CitationIO;
import org.pelretra.citeproclight.io.MendeleyDesktopClient;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.qtclient.smallutil.QBarcodeReader;
import org.pelretra.labnote.qtclient.smallutil.QDateTimeDialog;
import org.pelretra.labnote.qtclient.smallutil.QDurationDialog;
import org.pelretra.labnote.qtclient.smallutil.QManualCountDialog;
import org.pelretra.labnote.qtclient.smallutil.QMapCoordinateDialog;

public class InsertTypeDropdown extends QPushButton {
	private final String strInsertTime=tr("Insert time and date"); 
	private final String strInsertDuration=tr("Insert duration"); 
	private final String strInsertManualCount=tr("Insert manual count"); 
	private final String strInsertBarcode=tr("Insert barcode"); 
	private final String strInsertMapcoord=tr("Insert map coordinate"); 
	private final String strInsertCitationMendeley=tr("Insert citation from Mendeley"); 
	private final String strInsertCitationFile=tr("Insert citation from file"); 

	/**
	 * Receives every inserted value list; set once in the constructor.
	 */
	private InsertTypeDropdownCallback cb;
	
	public InsertTypeDropdown(InsertTypeDropdownCallback cb) {
		this.cb=cb;
		this.setText(tr("Insert"));

		QMenu menu=new QMenu();
		// Actions are bound by slot name, so each string must match a public no-argument method of
		// this class.
		menu.addAction(new QIcon(QtLabstoryResource.calendar), strInsertTime, this, "actionInsertTime()");
		menu.addAction(new QIcon(QtLabstoryResource.duration), strInsertDuration, this, "actionInsertDuration()");
		menu.addAction(new QIcon(QtLabstoryResource.manualcount), strInsertManualCount, this, "actionInsertManualCount()");
		menu.addAction(new QIcon(QtLabstoryResource.barcode), strInsertBarcode, this, "actionInsertBarcode()");
		menu.addAction(new QIcon(QtLabstoryResource.mapcoord), strInsertMapcoord, this, "actionInsertMapcoord()");
		menu.addSeparator();
		menu.addAction(new QIcon(QtLabstoryResource.citation), strInsertCitationMendeley, this, "actionInsertCitationMendeley()");
		menu.addAction(new QIcon(QtLabstoryResource.citation), strInsertCitationFile, this, "actionInsertCitationFile()");
		menu.addAction(new QIcon(QtLabstoryResource.citation), tr("Insert raw file citation"), this, "actionInsertFILEID()");
		setMenu(menu);

	}

	public void actionInsertTime(){
		QDateTimeDialog w=QDateTimeDialog.runCalendar();
		if(w!=null){
			// The chosen date and time arrive as a single timestamp from the dialog.
			long time=w.getTimestamp();
			LimsAttributeValueTime t=new LimsAttributeValueTime(time);
			insert(t);
		}
	}

	public void actionInsertDuration(){
		// A boxed Long, so null can signal a cancelled dialog.
		Long time=QDurationDialog.runDialog();
		if(time!=null){
			LimsAttributeValueDuration t=new LimsAttributeValueDuration(time);
			insert(t);
		}
	}


	public void actionInsertBarcode(){
		// The scanned code is stored as a plain text value.
		String val=QBarcodeReader.runDialog();
		if(val!=null){
			LimsAttributeValueText t=new LimsAttributeValueText(val);
			insert(t);
		}
	}

	public void actionInsertManualCount(){
		// Each count becomes its own integer value, so counts {3, 5} insert two values in a single
		// callback call.
		int[] val=QManualCountDialog.runDialog();
		if(val!=null){
			LinkedList<LimsAttributeValue> list=new LinkedList<LimsAttributeValue>();
			
			for(int v:val)
				list.add(new LimsAttributeValueInteger(v));
			insert(list);
		}
	}


	public void actionInsertCitationMendeley(){
		try {
			// A null result means nothing was chosen; an IOException is reported as Mendeley not
			// running.
			LinkedList<CitationRecord> recs=MendeleyDesktopClient.openCitationChooser();
			if(recs!=null){
				LinkedList<LimsAttributeValue> list=new LinkedList<LimsAttributeValue>();

				for(CitationRecord v:recs){
					list.add(new LimsAttributeValueCitation(v));
				}
				insert(list);
			}
		} catch (IOException e) {
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Mendeley must be running for this"));
			e.printStackTrace();
		}
	}


	public void actionInsertCitationFile(){
		File f=QTutil.openFileDialog(this, tr("Open citation file"), new QFileDialog.Filter("Citation files (*)"));
		if(f!=null){
			try {
				List<CitationRecord> list = CitationIO.readFile(f);
				// A file with exactly one record inserts it without asking; any other count,
				// including zero, goes to the selection dialog, whose null result means it closed
				// without a confirmed selection.
				if(list.size()==1){
					insert(new LimsAttributeValueCitation(list.iterator().next()));
				}else{
					Collection<CitationRecord> selected=SelectCitationDialog.runDialog(list);

					if(selected!=null){
						LinkedList<LimsAttributeValue> ret=new LinkedList<LimsAttributeValue>();
						for(CitationRecord v:selected){
							ret.add(new LimsAttributeValueCitation(v));
						}
						insert(ret);
					}
				}
			} catch (IOException e) {
				QTutil.printError(this, tr("Could not read file. Currently supporting RIS and BibTeX"));
				e.printStackTrace();
			}
		}
	}

	public void actionInsertFILEID() {
		// Null when no file was picked, the dialog was cancelled or reading failed.
		CitationRecord rec=FILEIDcitationDialog.selectFile(this);
		if(rec!=null){
			insert(new LimsAttributeValueCitation(rec));
		}

	}

	public void actionInsertMapcoord(){
		// The dialog is opened with null as its argument; a null result means nothing is inserted.
		LimsAttributeValueMapcoord e=QMapCoordinateDialog.runDialog(null);
		if(e!=null)
			insert(e);
	}

	public void insert(List<LimsAttributeValue> val){
		cb.insertDropdownType(val);
	}

	public void insert(LimsAttributeValue val){
		// Arrays.asList yields a fixed-size one-element list.
		cb.insertDropdownType(Arrays.asList(val));
	}

}
