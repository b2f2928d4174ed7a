/*
 * Offers any number of tally counters in a modal dialog, starting with one row. Each row has an
 * integer field with + and − buttons. Each click changes its row's count by one and plays one of
 * two tick sounds chosen by the row's current position, so adjacent rows sound different. The rows
 * list holds the rows in display order and drives both that choice and the result. runDialog
 * blocks until the dialog closes and returns the counts in row order if OK was pressed, else null.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIntValidator;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.phonon.AudioOutput;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Phonon;

import java.util.LinkedList;

import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class QManualCountDialog  extends QDialog {
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	/**
	 * Order matches the order in layoutRows; a row's index here picks its sound and its slot in
	 * the returned array.
	 */
	private LinkedList<RowCounter> rows=new LinkedList<RowCounter>(); 
	private final QVBoxLayout layoutRows=new QVBoxLayout();
	private MediaObject soundTickA=new MediaObject();
	private MediaObject soundTickB=new MediaObject();
	private QPushButton bAddCounter=new QPushButton(tr("Add counter"));
	

	private boolean wasOK=false;

	
	/**
	 * Inner, non-static class, so each row reaches the dialog's rows, layoutRows and beep.
	 */
	public class RowCounter extends QWidget{
		private QLineEdit tfCount=new QLineEdit();
		private QPushButton bCountUp=new QPushButton("+");
		private QPushButton bCountDown=new QPushButton("-");
		
		/**
		 * index is the row's position when created. It chooses keyboard shortcuts, so row 0 uses a
		 * and z, and row 2 uses d and c.
		 */
		public RowCounter(int index){
			tfCount.setValidator(new QIntValidator());
			
			QHBoxLayout layout=new QHBoxLayout();
			layout.addWidget(tfCount);
			layout.addWidget(bCountUp);
			layout.addWidget(bCountDown);
			layout.setMargin(2);
			layout.setSpacing(2);
			this.setLayout(layout);
			
			// Keyboard shortcuts for the first rows
			String upper="asdfgh";
			String lower="zxcvbn";
			// Only indexes 0 to 5 get shortcuts; later rows have plain + and - labels.
			if(index<upper.length()){
				bCountUp.setShortcut(""+upper.charAt(index));
				bCountDown.setShortcut(""+lower.charAt(index));
				bCountUp.setText("+ ("+upper.charAt(index)+")");
				bCountDown.setText("- ("+lower.charAt(index)+")");
			}

			bCountUp.clicked.connect(this,"countUp()");
			bCountDown.clicked.connect(this,"countDown()");
			
			setCount(0);
		}
		
		/**
		 * A field that is empty or holds only a sign, which the validator lets through while
		 * editing, counts as 0.
		 */
		public int getCount(){
			// A field that is empty or holds only a sign, which the validator lets through while
			// editing, counts as 0.
			try{
				return Integer.parseInt(tfCount.text());
			}catch(NumberFormatException e){
				return 0;
			}
		}
		
		public void setCount(int c){
			tfCount.setText(""+c);
		}
		
		/**
		 * Looks up the row's position at click time rather than using the constructor index.
		 */
		public void countUp(){
			setCount(getCount()+1);
			beep(rows.indexOf(this));
		}

		public void countDown(){
			setCount(getCount()-1);
			beep(rows.indexOf(this));
		}
		
		public void actionDelete(){
			layoutRows.removeWidget(this);
			rows.remove(this);
			this.setVisible(false);
			layoutRows.removeWidget(this);
		}
		
	}
	
	
	/**
	 * The new row's index is the number of rows before it, so shortcuts are handed out in order.
	 */
	public void addCounter(){
		RowCounter row=new RowCounter(rows.size());
		rows.add(row);
		layoutRows.addWidget(row);
	}
	

	public QManualCountDialog(){
		bOK.clicked.connect(this,"actionOK()");
		bCancel.clicked.connect(this,"close()");
		bOK.setDefault(true);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bAddCounter);
		blayout.addStretch();
		blayout.addWidget(bOK);
		blayout.addWidget(bCancel);
		
		QVBoxLayout hlayout=new QVBoxLayout();
		// Rows sit in their own layout above the stretch, so added rows appear below earlier ones
		// and above the buttons.
		hlayout.addLayout(layoutRows);
		hlayout.addStretch();
		hlayout.addLayout(blayout);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addLayout(hlayout);
		
		this.setLayout(vlayout);
		
		this.setModal(true);
		
		QtLabstoryResource.setWindowIcon(this);
		
		MediaSource srcSoundA=new MediaSource(QtLabstoryResource.soundFile("tick1.mp3"));
		MediaSource srcSoundB=new MediaSource(QtLabstoryResource.soundFile("tick2.mp3"));
		
		soundTickA.setCurrentSource(srcSoundA);
		soundTickB.setCurrentSource(srcSoundB);
		AudioOutput audio=new AudioOutput();
		Phonon.createPath(soundTickA, audio);
		// Both tick sounds share one audio output.
		Phonon.createPath(soundTickB, audio);
		
		addCounter();
		
		bAddCounter.clicked.connect(this,"addCounter()");
		
		setWindowTitle(tr("Manual counting"));
		this.show();
	}

	/**
	 * Stopping both sounds first means only one tick is heard at a time. Even positions play tick1
	 * and odd positions play tick2: rows 0 and 2 sound alike, and row 1 differs.
	 */
	public void beep(int id){
		soundTickA.stop();
		soundTickB.stop();
		if(id%2==0){
			soundTickA.play();
		}else{
			soundTickB.play();
		}
	}
	
	public void actionOK(){
		wasOK=true;
		this.close();
	}

	/**
	 * Counts are read after exec returns while the row widgets still exist, one array slot per row
	 * in list order.
	 */
	public static int[] runDialog(){
		QManualCountDialog w=new QManualCountDialog();
		w.exec();
		if(w.wasOK){
			int[] arr=new int[w.rows.size()];
			for(int i=0;i<arr.length;i++){
				arr[i]=w.rows.get(i).getCount(); 
			}
			return arr;
		}else{
			return null;
		}
	}
	
	public static void main(String[] args) {
		QApplication.initialize(args);
		
		runDialog();
		
		QTutil.execStaticQApplication();
	}
}
