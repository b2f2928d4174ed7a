/*
 * Edits one video object in a document. The description field is copied from the object in
 * setObject and back in saveToObject. Loading a file from disk is applied to the object at once
 * and marks the section modified. The stored file can be saved to a chosen directory or opened in
 * a pop-up player. Loading and saving are refused by checkIsSigned on a signed document, while
 * signing only makes the description read-only. init must run first, because it builds the buttons
 * and connects them to the action methods.
 */
package org.pelretra.labnote.qtclient.docsection.video;

import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Movie document section.
 * 
 *
 */
public class DocSectionVideo extends DocSection {
	/**
	 * Starts as an empty object so getDocumentObject never returns null before setObject replaces
	 * it.
	 */
	private DocumentObjectVideo o = new DocumentObjectVideo();
	private QLineEdit tfDescription=new QLineEdit("");

	public DocSectionVideo() {
		setSectionTitle(tr("Video"));
	}
	
	@Override
	public void init(DocumentWindow w) {

		tfDescription.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);

		QPushButton bUpload=new QPushButton(new QIcon(QtLabstoryResource.attach), tr("Load from disk"));
		QPushButton bDownload=new QPushButton(new QIcon(QtLabstoryResource.save), tr("Save"));
		QPushButton bOpenPlayer=new QPushButton(tr("Open player"));
		
		QHBoxLayout layout = new QHBoxLayout();
		layout.addLayout(QTutil.withLabel(tr("Description")+":", tfDescription));
		layout.addWidget(bOpenPlayer);
		layout.addWidget(bUpload);
		layout.addWidget(bDownload);

		layout.setSpacing(1);
		layout.setContentsMargins(1, 1, 1, 1);

		setLayoutSection(layout);
		
		this.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);
		
		// Connections use method-signature strings, so these names must stay in step with the
		// public no-argument action methods below.
		bOpenPlayer.clicked.connect(this, "actionPlay()");
		bUpload.clicked.connect(this, "actionUpload()");
		bDownload.clicked.connect(this, "actionDownload()");
	}

	private void updateLayout() {
	}

	@Override
	public void setObject(DocumentObject _o) {
		// Any object that is not a DocumentObjectVideo makes this cast throw ClassCastException.
		this.o=(DocumentObjectVideo)_o;

		tfDescription.setText(o.description);

		updateLayout();
	}

	/**
	 * Check if file format should be accepted
	 */
	private static boolean isValidMovie(File f) {
		// The extension is lowercased, so the check ignores case, and the result is tested against
		// the fixed set below.
		String ending=LabnoteUtil.getFileExt(f).toLowerCase();

		HashSet<String> valid=new HashSet<String>(Arrays.asList(new String[]{".mov",".avi",".mkv",".mp4",".asf",".mpg",".mpeg",".ogm",".ogv",".swf"}));
		if(valid.contains(ending)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * This list only builds the file dialog filter. Whether a chosen file is accepted is decided
	 * separately by isValidMovie.
	 */
	private Collection<String> getSupportedFormats() {
		LinkedList<String> list=new LinkedList<String>();
		list.add("3gp");
		list.add("mp4");
		list.add("mpg");
		list.add("ogv");
		return list;
	}

	public void actionUpload () {
		// The action goes ahead only when checkIsSigned returns false. A null from the dialog
		// means the user cancelled, and nothing changes.
		if(!QTutil.checkIsSigned(o, this)) {
			
			//Select the file
			File toCopy = QTutil.openFileDialog(this, tr("Select file to upload"), QTutil.buildFileDialogSupportedFormatsFilter(tr("Video recordings"), getSupportedFormats()));

			if(toCopy!=null) {
				//Only certain formats are allowed
				if(isValidMovie(toCopy)) {
					try {
						//Upload the video into the document
						o.uploadFile(document, toCopy, false);
						// This is reached only after uploadFile returns. On IOException the
						// filename and isModified are left unchanged, and the user sees no
						// message.
						o.originalFilename=toCopy.getName();

						//Update the layout
						updateLayout();
						
						isModified=true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					QMessageBox.critical(this, QtProgramInfo.programName, "This is not a recognized movie file format");
				}
			}
		}

	}

	
	/**
	 * Save the video to a location 
	 */
	public void actionDownload() {
		// Like upload, this is blocked for signed documents, unlike actionPlay.
		if(!QTutil.checkIsSigned(o, this)) {

			//Check if there is a video to save
			if(o.hasFile(document)) {

				//Select directory to save
				File dir=QTutil.openExistingDirectoryDialog(this, tr("Select save location"), tr("Save"));
				if(dir!=null) {
					try {

						//Copy the file
						String fromFile = o.getFileName(document);
						// The saved copy keeps the stored file name from getFileName, placed
						// inside the chosen directory.
						File toFile=new File(dir, fromFile);
						o.downloadFile(document, toFile);

					} catch (IOException e) {
						QMessageBox.critical(this, QtProgramInfo.programName, tr("Could not save file to location"));
						e.printStackTrace();
					}
				}
			} else {
				QMessageBox.critical(this, QtProgramInfo.programName, tr("There is no file to download"));
			}
		}
	}

	
	
	/**
	 * Play the video
	 */
	public void actionPlay() {
		//Check if there is actually a video
		if(o.hasFile(document)) {

			//Open video player
			VideoSectionPlayer pl=new VideoSectionPlayer(document, o);
			// The player downloads its own temporary copy of the file and deletes it when its
			// window closes. Opening several players is therefore independent.
			pl.show();
		} else {
			printError(tr("There is no file to play"));
		}
	}
	
	/**
	 * Open a temporary file in the system's external player
	 */
	public void openExternal() {
		try {
			File tempFile=File.createTempFile("video", "");
			tempFile.deleteOnExit();
			
			QDesktopServices.openUrl(QUrl.fromLocalFile(tempFile.getAbsolutePath()));
		} catch (IOException e) {
			printError(tr("Error playing movie"),e);
		}
	}

	@Override
	public DocumentObject getDocumentObject() {
		return o;
	}

	@Override
	public void saveToObject() {
		// Only the description is written back here, since file uploads change the object directly
		// in actionUpload.
		o.description=tfDescription.text();
	}

	@Override
	public void setSignedInternal(boolean b) {
		// Only the text field is locked. The buttons rely on the checkIsSigned guard in each
		// action.
		tfDescription.setReadOnly(b);
		//todo: player does not set read-only
	}

	@Override
	public void ensureVisible() {
		//no objects to ensure visible
	}
	
	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-movie");
	}

}
