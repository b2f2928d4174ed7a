/*
 * Builds a citation record for any file from hashes of its content. The constructor lays out the
 * form and starts a FileIDCalculator thread, which hashes the file while reporting progress, then
 * on the GUI thread stores the FileID in fid, lists its hashes and enables OK. actionOK adds
 * title, optional author and the dataset type to that record and saves it. selectFile ties this
 * together, reusing existing data for a file when there is some and returning null when the user
 * cancels or the dialog closes without saving.
 */
package org.pelretra.labnote.qtclient.attributeType;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.pelretra.bioidgen.BioHashRegistry;
import org.pelretra.bioidgen.HashFeedback;
import org.pelretra.citeproclight.io.FileID;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.citeproclight.record.CitationValueName;
import org.pelretra.citeproclight.record.CitationValueString;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class FILEIDcitationDialog extends QDialog {
	private FileID fid;
	/**
	 * Set on the GUI thread by Cancel and read by the worker thread, hence volatile; the hash
	 * routine polls it through shouldCancel().
	 */
	private volatile boolean shouldcancel=false;
	/**
	 * Becomes true only after the ID file was saved; selectFile hands out fid only then.
	 */
	private boolean accepted=false;
	
	private File file;
	
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private QProgressBar pbar=new QProgressBar();
	private QFormLayout vlayout=new QFormLayout();
	private QLineEdit tfTitle=new QLineEdit();
	private QLineEdit tfAuthorFirst=new QLineEdit();
	private QLineEdit tfAuthorLast=new QLineEdit();

	public FILEIDcitationDialog(File f) {
		this.file=f;

		// Progress runs from 0 to 1000, so a fraction s reported to progress() shows as 1000*s,
		// for example 0.25 gives 250.
		pbar.setMaximum(1000);

		QHBoxLayout bl=new QHBoxLayout();
		bl.addStretch();
		bl.addWidget(bOK);
		bl.addWidget(bCancel);
		
		tfTitle.setText(file.getName());
		vlayout.addRow(tr("File")+":", new QLabel(f.getAbsolutePath()));
		vlayout.addRow(tr("Title")+":", tfTitle);
		vlayout.addRow(tr("Author given name")+":", tfAuthorFirst);
		vlayout.addRow(tr("Author surname")+":", tfAuthorLast);
		
		// OK stays disabled until the worker has put a FileID in fid, since actionOK reads it.
		bOK.setEnabled(false);
		
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		
		QVBoxLayout totl=new QVBoxLayout();
		totl.addWidget(pbar);
		totl.addLayout(vlayout);
		totl.addStretch();
		totl.addLayout(bl);
		
		setLayout(totl);
		
		setModal(true);
		setMinimumWidth(500);
		setMinimumHeight(200);
		
		// Started last, after every widget the worker touches exists.
		new FileIDCalculator().start();
	}
	
	/**
	 * Computes the file hashes in the background and fills in the dialog when done
	 */
	private class FileIDCalculator extends Thread implements HashFeedback{

		@Override
		public void run() {
			try {
				List<CitationValueHash> hlist=BioHashRegistry.computeHash(file, BioHashRegistry.defaultAlgorithm, this);
				
				final FileID newfid=new FileID(file);
				for(CitationValueHash h:hlist)
					newfid.addHash(h);
				// The issued date is taken from the file's last-modified time.
				newfid.getCitationRecord().put("issued", new CitationValueDate(file.lastModified()));

				// invokeAndWait blocks the worker until the GUI thread has applied the result; if
				// Cancel was pressed in the meantime the result is dropped and fid stays null.
				QApplication.invokeAndWait(new Runnable(){
					public void run() {
						if(shouldcancel)
							return;
						fid=newfid;
						pbar.setValue(1000);
						
						for(CitationValueHash h:fid.getHashes())
							vlayout.addRow("Hash: "+h.getHashAlgo()+"/"+h.getSummaryMethod(), new QLabel(h.getHashValueString()));
						
						
						bOK.setEnabled(true);
					}
				});
				
				
			} catch(final Throwable e) {
				e.printStackTrace();
				// No error is shown once the user has cancelled.
				if(!shouldcancel)
					QApplication.invokeLater(new Runnable(){
						public void run() {
							QTutil.printError(FILEIDcitationDialog.this, "Error: "+e.getMessage());
						}
					});
			}
		}

		public void progress(final double s) {
			QApplication.invokeLater(new Runnable(){
				@Override
				public void run() {
					pbar.setValue((int) (1000*s));
				}
			});
		}

		public boolean shouldCancel() {
			return shouldcancel;
		}
	}
	

	public void actionOK() {
		try {
			// An author is added only when the given name is non-empty; a surname alone is not
			// recorded.
			if(!tfAuthorFirst.text().equals("")){
				CitationValueName val=new CitationValueName();
				val.forename=tfAuthorFirst.text();
				val.surname=tfAuthorLast.text();
				fid.getCitationRecord().addAuthor(val);
			}

			fid.getCitationRecord().put("title",new CitationValueString(tfTitle.text()));
			fid.getCitationRecord().setType("dataset");

			// If saving throws, the dialog stays open and accepted stays false, so the user can
			// retry or cancel.
			fid.saveIdFile();
			accepted=true;
			close();
		} catch (IOException e) {
			QTutil.printError(this, "Error: "+e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	public void actionCancel() {
		fid=null;
		shouldcancel=true;
		close();
	}

	
	public static CitationRecord selectFile(QWidget parent) {

		File f=QTutil.openFileDialog(parent, QCoreApplication.translate("qtutil", "Selected file"), QTutil.getAllFilesFilter());
		if(f!=null){
			try {
				FileID fid;
				// Existing ID data for the file is used as is, skipping the dialog and the
				// hashing.
				fid = FileID.getDataForFile(f);
				if(fid==null){
					FILEIDcitationDialog dia=new FILEIDcitationDialog(f);
					dia.exec();
					fid=dia.accepted ? dia.fid : null;
				}
				if(fid==null)
					return null;
				else{
					CitationRecord rec=fid.getCitationRecord();
					return rec;
				}
			} catch (IOException e) {
				QTutil.printError(parent, "Error: "+e.getMessage());
				e.printStackTrace();
			}
		}

		return null;
	}
}
