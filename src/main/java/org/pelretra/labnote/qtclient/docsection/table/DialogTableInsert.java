/*
 * A modal dialog that asks for a count and a before/after choice, using a window title given by
 * the caller. run blocks in exec and returns a Value only if OK was pressed, otherwise null.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogTableInsert extends QDialog {
	/**
	 * The two radio buttons share a QButtonGroup, so exactly one stays checked. After is the
	 * default, so Value.after is true unless Before is picked. The spin box runs from 1 to 10000
	 * and starts at 1, so count is never zero. Only actionOK sets wasOk, so closing the window
	 * counts as cancel. getSettings reads the widgets after exec has returned.
	 */
	private QPushButton bOk=new QPushButton(tr("OK")), bCancel=new QPushButton(tr("Cancel"));	private QSpinBox spNum=new QSpinBox();	private QRadioButton radioBefore=new QRadioButton(tr("Before"));	private QRadioButton radioAfter=new QRadioButton(tr("After"));		private boolean wasOk=false;		private DialogTableInsert(String title) {		/* Add row before/after radio */		QButtonGroup bgroup=new QButtonGroup();		bgroup.addButton(radioAfter);		bgroup.addButton(radioBefore);		radioAfter.setChecked(true);				/* OK - cancel */		QHBoxLayout blayout=new QHBoxLayout();		blayout.addStretch();		blayout.addWidget(bCancel);		blayout.addWidget(bOk);		bOk.setDefault(true);				QVBoxLayout vlayout=new QVBoxLayout();		vlayout.addWidget(spNum);		vlayout.addWidget(radioBefore);		vlayout.addWidget(radioAfter);		vlayout.addLayout(blayout);						setLayout(vlayout);				bOk.clicked.connect(this, "actionOK()");		bCancel.clicked.connect(this, "actionCancel()");						spNum.setMinimum(1);		spNum.setMaximum(10000);		spNum.setValue(1);						setModal(true);		setWindowTitle(QtProgramInfo.programName+" - "+title);				QtLabstoryResource.setWindowIcon(this);	}		public void actionOK() {		wasOk=true;		close();	}		public void actionCancel() {		close();	}		public static class Value {		public int count;		public boolean after;	}		public Value getSettings() {		Value v=new Value();		v.count=spNum.value();		v.after=radioAfter.isChecked();		System.out.println("after "+v.after);		return v;	}						public static Value run(String title) {		DialogTableInsert dia=new DialogTableInsert(title);		dia.exec();		if (dia.wasOk) {			return dia.getSettings();		} else {			return null;		}	}	
}
