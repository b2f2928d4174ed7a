package org.pelretra.labnote.qtclient.docsection.video;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.VideoPlayer;

import java.io.File;
import java.io.IOException;

import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Video player, pop-up
 * 
 *
 */
public class VideoSectionPlayer extends QWidget {
	QVBoxLayout totlayout=new QVBoxLayout();
	private VideoPlayer vp=new VideoPlayer();
	private MediaSource ms;
	QTimer timer=new QTimer();

	private QPushButton bPlayStop=new QPushButton("PS"); //TODO: icons
	private QPushButton bRewind=new QPushButton("Rewind");
	private QSlider slider=new QSlider(Qt.Orientation.Horizontal);

	File tempFile;
	
	/**
	 * Create player
	 */
	public VideoSectionPlayer(LabstoryDocument document, DocumentObjectVideo ob) {
		//Get file. 
		try {
			// The video is copied to a temporary file for playback. On IOException the user is told
			// and ms stays null, so nothing is loaded.
			tempFile=File.createTempFile("video", "");

			ob.downloadFile(document, tempFile);
			ms=new MediaSource(tempFile.getAbsolutePath());
		} catch (IOException e) {
			QTutil.printError(this, tr("Unable to load video"), e);
		}
		
		// The slider shows position in thousandths of the total length.
		slider.setMaximum(1000);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bPlayStop);
		blayout.addWidget(bRewind);
		blayout.addWidget(slider);
		
		totlayout.addWidget(vp);
		totlayout.addLayout(blayout);
		setLayout(totlayout);
		
		if(ms!=null)
			vp.load(ms);
		
		bPlayStop.clicked.connect(this, "actionPlayStop()");
		bRewind.clicked.connect(this, "actionRewind()");
		
		timer.setSingleShot(false);
		timer.timeout.connect(this, "tick()");
		// Repeats every 50 ms to keep the slider in step with playback.
		timer.start(50);
		
		setPlayIcon(false);
	}
	
	
	public void tick() {
		if(vp.isPlaying() && vp.totalTime()>0) {
			// 1000L makes the product a long, so large millisecond times cannot overflow an int.
			// For example, 30000 of 120000 ms gives 250.
			slider.setValue((int) (1000L*vp.currentTime()/vp.totalTime()));
		}
	}
	
	
	private void setPlayIcon(boolean playing) {
		if(playing) {
			bPlayStop.setText("Stop");
		} else {
			bPlayStop.setText("Start");
		}
	}
	
	
	public void actionPlayStop() {
		boolean isp=vp.isPlaying();
		if(isp) {
			vp.pause();
		} else {
			vp.play();
		}
		// The label is set from the state before the click, so it shows the new state.
		setPlayIcon(!isp);
	}
	
	public void actionRewind() {
		vp.seek(0L);
		slider.setValue(0);
	}
	
	//not sure if QtBlockedSlot is required here
	@Override
	@QtBlockedSlot
	protected void closeEvent(QCloseEvent event) {
		// The timer, playback and media source are released before the temporary file is deleted,
		// so the player no longer uses it.
		super.closeEvent(event);
		timer.stop();
		vp.stop();
		vp.setVisible(false);
		vp.load(null);
		if(tempFile!=null)
			tempFile.delete();
	}
	
	
	/**
	 * Demo: opens two players for the same object, holding the video file given as the argument,
	 * else an empty file.
	 */
	public static void main(String[] args) throws IOException {
		QApplication.initialize(QtProgramInfo.programName, args);  
		QCoreApplication.setApplicationName(QtProgramInfo.programName);

		
		DocumentObjectVideo ob=new DocumentObjectVideo();

		LabstoryDocument doc=new LabstoryDocument(new DocumentInfo());
		// The players copy the object's file, so it must have one
		ob.uploadFile(doc, args.length>0 ? new File(args[0]) : File.createTempFile("video", ""), false);

		VideoSectionPlayer demo=new VideoSectionPlayer(doc, ob);
		demo.show();
		
		VideoSectionPlayer demo2=new VideoSectionPlayer(doc, ob);
		demo2.show();
		
		QApplication.execStatic();  
	}	
	
}
