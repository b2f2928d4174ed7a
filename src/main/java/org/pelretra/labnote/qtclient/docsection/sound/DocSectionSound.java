/*
 * Shows a document section that plays, replaces and exports the sound clip held by a
 * DocumentObjectSound. init builds the slider and buttons, routes the Phonon media object to an
 * audio output, and connects the button clicks and the playback tick to the action methods.
 * Playback is lazy: the first play downloads the clip into a temporary file, and that file is
 * reused until an upload or closing the section deletes it. init must run before setObject,
 * because updateLayout uses the buttons that init creates.
 */
package org.pelretra.labnote.qtclient.docsection.sound;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.phonon.AudioOutput;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Path;
import com.trolltech.qt.phonon.Phonon;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionSound extends DocSection {

	/**
	 * Replaced by setObject; starts as an empty sound object so the section has an object before
	 * one is assigned.
	 */
	private DocumentObjectSound o = new DocumentObjectSound();
	
	private QSlider slider=new QSlider(Qt.Orientation.Horizontal);
	private QPushButton bPlayStop, bRewind;
	
	private QIcon iconStop=new QIcon(QtLabstoryResource.mediaStop);
	private QIcon iconPlay=new QIcon(QtLabstoryResource.mediaPlay);

	private MediaObject mob = new MediaObject();
	private AudioOutput ao = new AudioOutput(Phonon.Category.CommunicationCategory);

	public DocSectionSound() {
		setSectionTitle(tr("Sound"));
	}
	
	public void init(DocumentWindow w) {
		Path path = new Path();
		path.reconnect(mob, ao);
		// The media object emits tick every 50 ms while playing, so the slider moves about 20
		// times a second.
		mob.setTickInterval(50);
		// The slider shows position in thousandths of the clip, not milliseconds.
		slider.setMaximum(1000);

		bPlayStop = new QPushButton(iconPlay, null);
		bRewind = new QPushButton(new QIcon(QtLabstoryResource.mediaRewind), null);

		QHBoxLayout bLayout = new QHBoxLayout();
		QPushButton bUpload = new QPushButton(new QIcon(QtLabstoryResource.attach), tr("Load from disk"));
		QPushButton bDownload = new QPushButton(new QIcon(QtLabstoryResource.save), tr("Save"));
		bLayout.addWidget(bPlayStop);
		bLayout.addWidget(bRewind);
		bLayout.addStretch();
		bLayout.addWidget(bUpload);
		bLayout.addWidget(bDownload);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addWidget(slider);
		vlayout.addLayout(bLayout);
		vlayout.setSpacing(1);
		vlayout.setContentsMargins(1,1,1,1);
		
		setLayoutSection(vlayout);
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);
		
		bUpload.clicked.connect(this, "actionUpload()");
		bDownload.clicked.connect(this, "actionDownload()");
		bPlayStop.clicked.connect(this, "actionPlayStop()");
		bRewind.clicked.connect(this, "actionRewind()");
		mob.tick.connect(this, "tick()");
		
		updateLayout();
	}
	
	public void tick() {
		// A total time of 0 means the length is not known yet, and checking it avoids dividing by
		// zero. The 1000L forces long arithmetic so long clips do not overflow int. Example: 15000
		// ms played of 60000 gives 1000*15000/60000 = 250.
		if (mob.totalTime() > 0)
			slider.setValue((int)(1000L*mob.currentTime() / mob.totalTime()));
	}
	
	private void updateLayout() {
		// Playback controls stay disabled until the object has a stored file in the current
		// document.
		boolean enable = o.hasFile(document);
		bPlayStop.setEnabled(enable);
		bRewind.setEnabled(enable);
		slider.setEnabled(enable);
	}
	
	@Override
	public void setObject(DocumentObject dob) {
		o = (DocumentObjectSound) dob;
		updateLayout();
	}
	
	/**
	 * Non-null means the current clip has been downloaded and set as the media source; null means
	 * the next play downloads it again.
	 */
	private File tempFile = null;
	
	private void unloadClip() {
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}
	
	private void loadClip() {
		if (tempFile == null) {
			try {
				// If createTempFile itself throws, tempFile stays null and the next play tries
				// again from scratch.
				tempFile = File.createTempFile("sound", "");
				o.downloadFile(document, tempFile);
				MediaSource ms = new MediaSource(tempFile.getAbsolutePath());
				mob.setCurrentSource(ms);
			} catch (IOException e) {
				printError("Unable to load sound data", e);
				// Deletes the partly written temp file and resets the field so a later play
				// retries the download.
				unloadClip();
			}
		}
	}

	@Override
	public DocumentObject getDocumentObject() {
		return o;
	}
	
	@Override
	public void saveToObject() {
		
	}

	public void actionPlayStop() {
		// The icon shows what the next click will do; pause keeps the position, so play resumes
		// from there.
		if (mob.state()==Phonon.State.PlayingState) {
			bPlayStop.setIcon(iconPlay);
			mob.pause();
		} else {
			bPlayStop.setIcon(iconStop);
			loadClip();
			mob.play();
		}
	}
	
	public void actionRewind() {
		mob.seek(0);
		slider.setValue(0);
	}

	public void actionRecord() {
		if (QTutil.checkIsSigned(o, this)) {
			return;
		}
	}
	
	private Collection<String> getSupportedFormats() {
       	LinkedList<String> list=new LinkedList<>();
       	
       	list.add("ogg");
       	
       	return list;
	}
	
	
	public void actionUpload() {
		if (QTutil.checkIsSigned(o, this)) {
			return;
		}
       	
        File toCopy=QTutil.openFileDialog(this, 
        		tr("Select file to upload"),
        		QTutil.buildFileDialogSupportedFormatsFilter(
        				tr("Sound recordings"),
        				getSupportedFormats())); 

        if (toCopy!=null) {
        	// Drops the old temp file first, otherwise loadClip would keep playing the previous
        	// clip.
        	unloadClip();
			try {
				o.uploadFile(document, toCopy, false);
				isModified = true;
				loadClip();
				updateLayout();
			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Could not upload file"));
				e.printStackTrace();
			}
        }
	}
	
	public void actionDownload() {
		if (QTutil.checkIsSigned(o, this)) {
			return;
		}

		if (o.hasFile(document)) {
			File dir = QTutil.openExistingDirectoryDialog(this, 
				tr("Select save location"), 
				tr("Save"));
			if (dir == null) return;
			try {
				// The export always uses the fixed name export.ogg inside the chosen directory.
				File toFile = new File(dir, "export.ogg");
				o.downloadFile(document, toFile);
			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Could not save file to location"));
				e.printStackTrace();
			}
		} else {
			QMessageBox.critical(this, QtProgramInfo.programName, tr("There is no file to download"));
		}
	}

	@Override @QtBlockedSlot
	protected void closeEvent(QCloseEvent arg__1) {
		super.closeEvent(arg__1);
		// Removes the downloaded temp file when the section closes.
		unloadClip();
	}

	@Override
	public void setSignedInternal(boolean b) {
	}
	
	@Override
	public void ensureVisible() {

	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-sound");
	}

}
