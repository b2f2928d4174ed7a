/*
 * Shows a modal dialog for choosing one value of the column that a foreign key points to, and
 * hands the choice back to the caller. openDialog builds the dialog around a LimsSelectValueWidget
 * and blocks in exec until OK or Cancel closes it. It then reads the widget's selection only if
 * actionOK set wasOk, and otherwise returns null.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collection;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogSelectReferencedValue  extends QDialog{
	private LimsSelectValueWidget rwidget;
	private QPushButton bOk=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));

	/**
	 * Set only by actionOK and only when something is selected, so after exec it tells an accepted
	 * choice apart from Cancel or closing the window.
	 */
	private boolean wasOk=false;

	LimsTableManager limsManager;

	public DialogSelectReferencedValue(LimsTableManager limsManager, LimsForeignKey foreignKey, LimsAttributeID thisName) {
		this.limsManager=limsManager;
		rwidget=new LimsSelectValueWidget(limsManager, foreignKey, thisName);

		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addStretch();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOk);

		bOk.setDefault(true);
		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");

		QVBoxLayout totalLayout=new QVBoxLayout();
		totalLayout.addWidget(rwidget);
		totalLayout.addLayout(blayout);

		setLayout(totalLayout);
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Select referenced value"));
		QtLabstoryResource.setWindowIcon(this);

		setMinimumWidth(450);
		setModal(true);
	}


	/**
	 * With an empty selection OK does nothing and the dialog stays open, so an accepted dialog
	 * always has at least one value.
	 */
	public void actionOK() {
		if(!rwidget.getCurrentlySelectedValues().isEmpty()) {
			wasOk=true;
			close();
		}
	}


	public void actionCancel() {
		close();
	}


	/**
	 * The selection is read from the widget after exec returns, and the dialog object is still
	 * referenced at that point. The result is null on Cancel or window close, and a non-empty
	 * collection after OK.
	 */
	public  static Collection<LimsAttributeValue> openDialog(LimsTableManager limsManager, LimsForeignKey foreignKey, LimsAttributeID thisName) {
		DialogSelectReferencedValue dia=new DialogSelectReferencedValue(limsManager, foreignKey, thisName);
		dia.exec();
		if(dia.wasOk) {
			return dia.rwidget.getCurrentlySelectedValues();
		}
		return null;
	}

}
