/*
 * Shows a duration in milliseconds split over four text fields (hours, minutes, seconds, ms) in a
 * modal dialog, and can run that value as a stopwatch or a countdown. The fields are the only
 * store of the value. getDuration parses them, setDuration rewrites them, and tick reads, steps
 * and rewrites them every 100 ms. A countdown that reaches zero starts a repeating beep, and
 * pressing the count button then silences it and restores the value saved when the countdown
 * began. runDialog blocks in exec, stops both timers, and returns the fields' duration if OK was
 * pressed, else null.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.phonon.AudioOutput;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Phonon;

import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Enter a duration
 */
public class QDurationDialog  extends QDialog {
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private final String strCountUp=tr("Count up");
	private final String strCountDown=tr("Count down");
	private QPushButton bStartCount=new QPushButton();
	/**
	 * Set only by actionOK, so Cancel or closing the window leaves it false and runDialog returns
	 * null.
	 */
	private boolean wasOK=false;
	private boolean countUp;
	
	private QLineEdit tfHours=new QLineEdit();
	private QLineEdit tfMinutes=new QLineEdit();
	private QLineEdit tfSeconds=new QLineEdit();
	private QLineEdit tfMilliSeconds=new QLineEdit();
	private QTimer timerCounting=new QTimer();
	private QTimer timerBeeping=new QTimer();
	private MediaObject soundBeep=new MediaObject();
	/**
	 * Value the fields held when the last countdown started, put back once the alarm is silenced
	 * so the same countdown can be run again.
	 */
	private long wasDuration;
	
	/**
	 * The count button doubles as start and stop, so this must be called after every timer start
	 * or stop to keep its label in step.
	 */
	private void setCountButtonText(){
		if(timerCounting.isActive() || timerBeeping.isActive()){
			bStartCount.setText("Stop");
		}else{
			if(countUp){
				bStartCount.setText(strCountUp);
			}else{
				bStartCount.setText(strCountDown);
			}
		}
	}
	
	public QDurationDialog(long duration, boolean countUp){
		this.countUp=countUp;
		
		timerCounting.setSingleShot(false);
		timerCounting.timeout.connect(this,"tick()");
		// Fills the fields before anything reads them; getDuration throws NumberFormatException on
		// a field that is not an integer, including an empty one.
		setDuration(duration);
		setCountButtonText();
		
		bOK.clicked.connect(this,"actionOK()");
		bCancel.clicked.connect(this,"close()");
		bStartCount.clicked.connect(this,"actionStartCount()");
		bOK.setDefault(true);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bOK);
		blayout.addWidget(bCancel);
		blayout.addStretch();
		blayout.addWidget(bStartCount);

		QHBoxLayout hlayout=new QHBoxLayout();
		hlayout.addLayout(QTutil.withLabel(null, tfHours, tr("hours")));
		hlayout.addLayout(QTutil.withLabel(null, tfMinutes, tr("minutes")));
		hlayout.addLayout(QTutil.withLabel(null, tfSeconds, tr("seconds")));
		hlayout.addLayout(QTutil.withLabel(null, tfMilliSeconds, tr("ms")));
		
		tfHours.setMaximumWidth(50);
		tfMinutes.setMaximumWidth(30);
		tfSeconds.setMaximumWidth(30);
		tfMilliSeconds.setMaximumWidth(40);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addLayout(hlayout);
		vlayout.addLayout(blayout);
		
		setLayout(vlayout);
		
		setModal(true);
		
		QtLabstoryResource.setWindowIcon(this);
		
		setWindowTitle(tr("Timer"));
		
		this.show();
		
		
		String beepPath=QtLabstoryResource.soundFile("timerbeep.mp3");
		MediaSource src=new MediaSource(beepPath);
		soundBeep.setCurrentSource(src);
		AudioOutput audio=new AudioOutput();
		// Routing the media object to an audio output is what makes play() in beep audible.
		Phonon.createPath(soundBeep, audio);
		
		timerBeeping.timeout.connect(this,"beep()");
		timerBeeping.setInterval(700);
		timerBeeping.setSingleShot(false);
	}

	/**
	 * Stopping first rewinds the clip, so each call starts the sound from its beginning.
	 */
	public void beep(){
		soundBeep.stop();
		soundBeep.play();		
	}
	
	
	/**
	 * Because the value lives in the fields, an edit made while counting becomes the new base. For
	 * example, 0 h 1 min 0 s 50 ms is 60050 ms, and a countdown tick makes it 59950, shown as 0 h
	 * 0 min 59 s 950 ms.
	 */
	public void tick(){
		long dur=getDuration();
		if(countUp){
			dur=dur+100;
		}else{
			dur=dur-100;
			// A countdown stops at zero and clamps there instead of going negative. It then beeps
			// once at once and every 700 ms after, until the button is pressed or the dialog closes.
			if(dur<=0){
				timerCounting.stop();
				setCountButtonText();
				dur=0;
				
				beep();
				timerBeeping.start();
			}
		}
		setDuration(dur);
	}
	
	/**
	 * Handles three states in turn: an alarm ringing is silenced and the saved value restored; a
	 * running count is paused, with the fields keeping their current value; otherwise counting
	 * starts, and only a countdown records its starting value.
	 */
	public void actionStartCount(){
		if(timerBeeping.isActive()){
			timerBeeping.stop();
			setDuration(wasDuration);
		}else{
			if(!timerCounting.isActive()){
				if(!countUp){
					wasDuration=getDuration();
				}
				// Matches the 100 ms step applied in tick.
				timerCounting.setInterval(100);
				timerCounting.start();
			}else{
				timerCounting.stop();
			}
		}
		setCountButtonText();
	}
	
	public void actionOK(){
		wasOK=true;
		this.close();
	}

	/**
	 * Count-up from zero.
	 */
	public static Long runDialog(){
		return runDialog(0,true);
	}
	public static Long runDialog(long time, boolean countUp){
		QDurationDialog w=new QDurationDialog(time,countUp);
		w.exec();
		// However the dialog was closed, a count or an alarm stops with it
		w.timerCounting.stop();
		w.timerBeeping.stop();
		if(w.wasOK){
			return w.getDuration();
		}else{
			return null;
		}
	}
	
	public static void main(String[] args) {
		QApplication.initialize(args);
		
		runDialog();
		
		QTutil.execStaticQApplication();
	}

	/**
	 * Each part is parsed on its own, so out-of-range parts still add up: 0 h 90 min gives 5400000
	 * ms, which setDuration would show as 1 h 30 min.
	 */
	public long getDuration(){
		long numHours=Integer.parseInt(tfHours.text());
		long numMin=Integer.parseInt(tfMinutes.text());
		long numSec=Integer.parseInt(tfSeconds.text());
		long numMSec=Integer.parseInt(tfMilliSeconds.text());
		return numMSec+1000*numSec+1000*60*numMin+1000*60*60*numHours;
	}

	/**
	 * Splits by successive division and subtraction: 3723456 gives 1 h (rest 123456), 2 min (rest
	 * 3456), 3 s and 456 ms. A negative input gives negative parts, since division truncates
	 * toward zero.
	 */
	public void setDuration(long duration){
		long numHours=duration/(1000*60*60);
		duration-=numHours*1000*60*60;
		long numMin=duration/(1000*60);
		duration-=numMin*1000*60;
		long numSec=duration/(1000);
		duration-=numSec*1000;

		tfHours.setText(""+numHours);
		tfMinutes.setText(""+numMin);
		tfSeconds.setText(""+numSec);
		tfMilliSeconds.setText(""+duration);
	}
}
