/*
 * A modal dialog that builds a LimsPrimaryKey from one or more attributes of a table declaration.
 * Each AttrRow pairs an attribute combo with a delete button in the shared grid, and the rows list
 * holds the live rows that actionOK reads. When allowChooseFrom is set, a table combo replaces
 * thisTableDecl with the chosen table's declaration and refills every row's combo from it. Callers
 * construct the dialog and call runDialog, which blocks in exec and returns the key built by OK,
 * or null if the dialog closed any other way.
 */
package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogCreateLimsPrimaryKey extends QDialog {
	private LimsTableManager limsManager;
	private QComboBox cbTableRef;

	/**
	 * One attribute row. Its widgets sit in glayout, and it must also be in rows to count toward
	 * the key, so actionDelete removes it from both.
	 */
	private class AttrRow {
		private QPushButton bDelete;
		private QComboBox cbAttr;

		/**
		 * Refills from the outer thisTableDecl, so after the table combo changes every row offers
		 * the newly chosen table's attributes and its earlier choice is lost.
		 */
		public void repopulateFrom() {
			populate(cbAttr, thisTableDecl);
		}

		/**
		 * Rebuilt from the displayed text, which populate sets to the attribute's short name,
		 * rather than from the item data stored beside it.
		 */
		public LimsAttributeID getAttr() {
			return new LimsAttributeID(cbAttr.currentText());
		}

		public AttrRow() {
			// iconRemove is declared last in the outer class, but as a field initializer it is set
			// before the constructor body runs, so it is ready here.
			bDelete = new QPushButton(iconRemove, "");
			cbAttr = new QComboBox();
			populate(cbAttr, thisTableDecl);
			bDelete.clicked.connect(this, "actionDelete()");
		}

		public void populate(QComboBox cb, DocumentObjectLimsTableDeclaration decl) {
			// Clearing first keeps repeated calls from appending the same attributes again.
			while (cb.count() > 0) {
				cb.removeItem(0);
			}
			for (LimsAttributeID shortName : decl.getAttributeList()) {
				cb.addItem(shortName.getShortName(), shortName );
			}
		}

		/**
		 * Column 0 holds the attribute combo and column 1 its delete button, under the two header
		 * labels in grid row 0.
		 */
		public void layout(int row) {
			glayout.addWidget(cbAttr, row, 0);
			glayout.addWidget(bDelete, row, 1);
		}

		/**
		 * Empty text means the combo has no entries, for example when the declaration has no
		 * attributes.
		 */
		public boolean isIncomplete() {
			return cbAttr.currentText().equals("");
		}

		/**
		 * The widgets stay children of the dialog after removeWidget, so they are also hidden to
		 * take them off screen.
		 */
		public void actionDelete() {
			rows.remove(this);
			glayout.removeWidget(cbAttr);
			glayout.removeWidget(bDelete);
			cbAttr.setVisible(false);
			bDelete.setVisible(false);
		}
	}

	private QGridLayout glayout = new QGridLayout();
	private ArrayList<AttrRow> rows = new ArrayList<AttrRow>();
	private QPushButton bAddAttribute = new QPushButton(tr("Add column"));
	private QPushButton bOk = new QPushButton(tr("OK"));
	private QPushButton bCancel = new QPushButton(tr("Cancel"));
	private LimsPrimaryKey retValue;
	private DocumentObjectLimsTableDeclaration thisTableDecl;
	/**
	 * When false, cbTableRef is never created and attributes come only from the declaration passed
	 * in.
	 */
	private boolean allowChooseFrom;

	public DialogCreateLimsPrimaryKey(LimsTableManager mgr, DocumentObjectLimsTableDeclaration thisTableDecl,boolean allowChooseFrom) {
		this.allowChooseFrom = allowChooseFrom;
		this.thisTableDecl = thisTableDecl;
		this.limsManager = mgr;
		bAddAttribute.clicked.connect(this, "actionAddAttribute()");
		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		setMinimumWidth(300);
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bAddAttribute);
		blayout.addStretch();
		blayout.addWidget(bOk);
		blayout.addWidget(bCancel);
		glayout.addWidget(new QLabel(tr("From column") + ":"), 0, 0 );
		glayout.addWidget(new QLabel(tr("To column") + ":"), 0, 1 );
		QVBoxLayout vlayout = new QVBoxLayout();
		if (allowChooseFrom) {
			cbTableRef = new QComboBox();
			vlayout.addLayout(QTutil.withLabel( tr("From table") + ":", cbTableRef) );
			cbTableRef.currentIndexChanged.connect(this, "actionComboFromTableChanged()");
			// Filled after the handler is connected, so the first table's declaration is taken
			for (LimsTableReference ref : new TreeSet<LimsTableReference>(limsManager.getTableNames())) {
				cbTableRef.addItem(ref.toString(), ref);
			}
		}
		vlayout.addLayout(glayout);
		vlayout.addStretch();
		vlayout.addLayout(blayout);
		setLayout(vlayout);
		// Start with one empty row. The labels occupy grid row 0, so rowCount is 1 and this row
		// lands in row 1.
		actionAddAttribute();
		setModal(true);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("New unique value"));
		QtLabstoryResource.setWindowIcon(this);
	}

	/**
	 * Appends at the grid's current row count, so new rows go below every row used so far.
	 */
	public void actionAddAttribute() {
		AttrRow row = new AttrRow();
		rows.add(row);
		row.layout( glayout.rowCount() );
	}

	/**
	 * Also fires while the constructor fills the combo; rows is still empty then, so only
	 * thisTableDecl changes. A null reference keeps the current declaration but still refreshes
	 * the rows.
	 */
	public void actionComboFromTableChanged() {
		if (allowChooseFrom) {
			LimsTableReference ref = getFromTableRef();
			if (ref != null) {
				thisTableDecl = limsManager.getTableDeclaration(ref);
			}
			for (AttrRow row : rows) {
				row.repopulateFrom();
			}
		}
	}

	/**
	 * Reads the LimsTableReference stored as UserRole item data when the combo was filled; index
	 * -1 means no item is selected.
	 */
	public LimsTableReference getFromTableRef() {
		int tableIndex = cbTableRef.currentIndex();
		if (tableIndex==-1) {
			return null;
		} else {
			return (LimsTableReference) (cbTableRef.itemData( tableIndex , Qt.ItemDataRole.UserRole));
		}
	}

	/**
	 * A row with no attribute, or no rows at all, returns without closing so the user can correct
	 * it. Rows naming the same attribute collapse in the set, so two rows both set to "id" give a
	 * one-attribute key.
	 */
	public void actionOK() {
		HashSet<LimsAttributeID> attrMap = new HashSet<LimsAttributeID>();
		for (AttrRow row : rows) {
			if (row.isIncomplete()) {
				return;
			}
			attrMap.add( row.getAttr() );
		}
		if (attrMap.isEmpty()) {
			return;
		} else {
			retValue = new LimsPrimaryKey(attrMap);
			close();
		}
	}

	public void actionCancel() {
		close();
	}

	/**
	 * retValue is only set by actionOK, so Cancel or the window's close button yields null.
	 */
	public LimsPrimaryKey runDialog() {
		exec();
		return retValue;
	}
	private final QIcon iconRemove = new QIcon( QtLabstoryResource.remove );
	
}
