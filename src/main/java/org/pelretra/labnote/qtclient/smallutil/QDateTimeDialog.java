/*
 * A modal dialog for picking a date and time, using a calendar and a time editor preset from the
 * given values. runCalendar fills it from a java.util.Calendar, blocks on exec and returns the
 * dialog itself only if OK was pressed, otherwise null. The caller then reads the choice through
 * getTimestamp.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCalendarWidget;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTimeEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Calendar;
import java.util.Date;

import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class QDateTimeDialog extends QDialog {
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	
	private QCalendarWidget calw;
	private QTimeEdit timew;
	
	private boolean wasOK=false;
	
	/**
	 * month is 1-based here, as QDate expects; seconds are not taken, so a new QTime(hour, min)
	 * starts at zero seconds.
	 */
	public QDateTimeDialog(int year, int month, int day, int hour, int min){
		calw=new QCalendarWidget();
		calw.setSelectedDate(new QDate(year, month, day));
		timew=new QTimeEdit();
		timew.setTime(new QTime(hour, min));
		

		bOK.clicked.connect(this,"actionOK()");
		// Cancel closes directly and leaves wasOK false, so runCalendar returns null.
		bCancel.clicked.connect(this,"close()");
		
		bOK.setDefault(true);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOK);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addWidget(calw);
		vlayout.addWidget(timew);
		vlayout.addLayout(blayout);
		
		setLayout(vlayout);
		
		
		setModal(true);
		QtLabstoryResource.setWindowIcon(this);
		setWindowTitle(tr("Pick date and time"));
		show();
	}
	
	
	public void actionOK(){
		wasOK=true;
		close();
	}
	
	
	public static QDateTimeDialog runCalendar(){
		Calendar cal=Calendar.getInstance();
		return runCalendar(cal);
	}
	
	
	public static QDateTimeDialog runCalendar(Calendar cal){
		// Calendar.MONTH is 0-based, hence the +1: January arrives as 0 and becomes 1. HOUR_OF_DAY
		// gives the 0 to 23 hour that QTime takes.
		QDateTimeDialog w=new QDateTimeDialog(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		w.exec();
		if(w.wasOK)
			return w;
		else
			return null;
	}
	
	
	/**
	 * Standalone entry point: initializes Qt, prints the current year, runs the dialog and then
	 * enters the application event loop through QTutil.
	 */
	public static void main(String[] args){
		QApplication.initialize(args);
		
		Calendar cal=Calendar.getInstance();
		System.out.println(""+cal.get(Calendar.YEAR));
		
		QDateTimeDialog.runCalendar();
		QTutil.execStaticQApplication();
	}
	
	
	
	/**
	 * Joins the selected date and the edited time into a java.util.Date and returns its
	 * milliseconds since the epoch.
	 */
	public long getTimestamp(){
		QDate d=calw.selectedDate();
		Date jd=QTutil.convertToJavaDate(d, timew.time());
		return jd.getTime();
	}
	

}
