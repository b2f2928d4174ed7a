/*
 * Builds a query from a stack of rows, each pairing an attribute choice, a relation and a typed
 * value editor, and combines one rule per row. The attribute columns come from mapColumns, which
 * the enclosing widget replaces through updateAvailableColumns and every row reads directly. A row
 * rebuilds its value editor only when the chosen attribute's type changes. Removing a row,
 * pressing Enter in a value editor or clicking Search emits searched.
 */
package org.pelretra.labnote.qtclient.lims.search;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsSingleQueryRule;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.qtclient.lims.section.LimsValueWidget;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetDatabaseSearchRegular extends QWidget {

	public Signal0 searched = new Signal0(this);

	private final QIcon iconRemoveField = new QIcon(
			QtLabstoryResource.remove);

	private final QPushButton bAdd = new QPushButton("Add field");
	private final QPushButton bSearch = new QPushButton(new QIcon(
			QtLabstoryResource.search), tr("Search"));

	private LinkedList<RowField> rowFields = new LinkedList<RowField>();

	private final QVBoxLayout layoutRows = new QVBoxLayout();

	private LimsTableManager limsManager;
	private TreeMap<LimsAttributeReference, LimsAttributeDeclaration> mapColumns = new TreeMap<LimsAttributeReference, LimsAttributeDeclaration>();

	public class RowField extends QWidget {

		private QPushButton bRemove;
		private QComboBox comboRelation;
		private QComboBox comboAttr;
		/**
		 * Parallel to comboAttr's items: position 0 is null for the blank entry and the rest are
		 * mapColumns keys in map order, so a combo index maps straight to a reference.
		 */
		private LinkedList<LimsAttributeReference> attrList;

		private LimsAttributeReference currentAttrRef;
		private LimsAttributeValue val;
		private LimsValueWidget wValue;

		/**
		 * True while this row refills its combo boxes, so the change signals fired by that refill
		 * are ignored in actionComboAttr.
		 */
		private boolean updatingList = false;

		private QHBoxLayout layout;

		/**
		 * Removes and re-adds every widget so a newly built value editor lands between the
		 * relation box and the remove button instead of after it.
		 */
		private void updateRowLayout() {
			layout.removeWidget(comboAttr);
			layout.removeWidget(comboRelation);
			if (wValue != null)
				layout.removeWidget(wValue);
			layout.removeWidget(bRemove);

			layout.addWidget(comboAttr);
			layout.addWidget(comboRelation);
			if (wValue != null)
				layout.addWidget(wValue);
			layout.addWidget(bRemove);
		}

		public RowField() {
			bRemove = new QPushButton(iconRemoveField, "");
			comboRelation = new QComboBox();
			comboAttr = new QComboBox();
			attrList = new LinkedList<LimsAttributeReference>();
			val = new LimsAttributeValueInteger(0);

			layout = new QHBoxLayout();
			comboAttr.setSizeAdjustPolicy(QComboBox.SizeAdjustPolicy.AdjustToContents);
			comboRelation
					.setSizeAdjustPolicy(QComboBox.SizeAdjustPolicy.AdjustToContents);
			layout.setSpacing(0);
			layout.setMargin(0);
			updateRowLayout();
			this.setLayout(layout);

			bRemove.clicked.connect(this, "actionRemove()");
			comboAttr.currentIndexChanged.connect(this, "actionComboAttr()");
			comboRelation
					.currentIndexChanged.connect(this, "actionComboAttr()");

			// Fills comboAttr from the current mapColumns and selects the blank entry at index 0,
			// so the row starts with no attribute.
			updateAvailableColumns();
			actionComboAttr();
		}

		public LimsAttributeDeclaration getAttrDecl() {
			if (currentAttrRef == null)
				return null;
			else {
				DocumentObjectLimsTableDeclaration tdecl = limsManager
						.getTableDeclaration(currentAttrRef.getTable());
				return tdecl.getAttribute(currentAttrRef.getAttribute());
			}
		}

		public void updateAvailableColumns() {
			updatingList = true;

			// Update widget with attributes
			attrList.clear();
			// Example: with keys A and B in mapColumns, attrList becomes [null, A, B] and the
			// combo shows a blank item plus the short names of A and B, so item 2 selects B.
			attrList.add(null);
			attrList.addAll(mapColumns.keySet());

			while (comboAttr.count() > 0) {
				comboAttr.removeItem(0);
			}
			for (LimsAttributeReference attrRef : attrList) {
				if (attrRef == null) {
					comboAttr.addItem("");
				} else {
					comboAttr.addItem(attrRef.getAttribute().getShortName());
				}
			}

			// Restore current selection if possible
			int i = attrList.indexOf(currentAttrRef);
			// indexOf also finds null at position 0, so a row with no attribute returns to the
			// blank entry; a reference missing from the new map clears the selection.
			if (i != -1)
				comboAttr.setCurrentIndex(i);
			else
				currentAttrRef = null;

			updateValue();

			updatingList = false;
		}

		public void updateValue() {
			LimsAttributeDeclaration currentAttrDecl = getAttrDecl();
			// Same type as before: the current editor and its value stay, so switching between
			// attributes of one type keeps what the user entered.
			if (wValue != null && currentAttrDecl != null
					&& wValue.getType() == currentAttrDecl.type) {
				return;
			}

			// We need to make a new widget
			if (wValue != null) {
				wValue.setVisible(false);
				this.layout.removeWidget(wValue);
				wValue = null;
			}
			LimsAttributeDeclaration decl = null;
			if (currentAttrDecl != null) {
				decl = mapColumns.get(currentAttrRef);
				// A fresh value of the new type replaces the old one; with no attribute, val keeps
				// its previous value and the editor gets a null declaration.
				val = decl.type.createValue();
			}
			wValue = new LimsValueWidget(limsManager, val, decl, false,
					new LimsAttributeID(""), null) {
				@Override
				public void setValue(LimsAttributeValue v) {
					// Edits land in the row's val, which getRule reads.
					RowField.this.val = v;
				}

				@Override
				public void editEvent() {
				}

				@Override
				public void enterEvent() {
					// Enter in the value editor runs the outer widget's search.
					actionSearch();
				}
			};

			// Guards the relation refill, whose index changes would otherwise reach
			// actionComboAttr and rebuild this editor again.
			updatingList = true;

			while (comboRelation.count() > 0) {
				comboRelation.removeItem(0);
			}
			// Items follow opList order, so the combo position that getRule passes is a position
			// in opList, not the operator id itself.
			for (int id : LimsSingleQueryRule.opList) {
				comboRelation.addItem(LimsSingleQueryRule.mapOpName.get(id));
			}

			updateRowLayout();
			updatingList = false;

		}

		public void actionComboAttr() {
			if (updatingList)
				return;
			int index = comboAttr.currentIndex();
			if (index == -1) {
				setCurrentColumn(null);
			} else
				setCurrentColumn(attrList.get(index));
		}

		public void setCurrentColumn(LimsAttributeReference ref) {
			if (ref != null) {
				int i = attrList.indexOf(ref);
				if (i != -1) {
					comboAttr.setCurrentIndex(i);
					currentAttrRef = ref;
				}
			} else {
				currentAttrRef = null;
			}

			updateValue();
		}

		public void actionRemove() {
			// Taken out of rowFields so getQuery ignores the row, then a new search runs without
			// it.
			layoutRows.removeWidget(this);
			WidgetDatabaseSearchRegular.this.rowFields.remove(this);
			this.setVisible(false);
			actionSearch();
		}

		public LimsSingleQueryRule getRule() {
			return new LimsSingleQueryRule(this.currentAttrRef, val,
					comboRelation.currentIndex());
		}
	}

	public RowField addField() {
		RowField r = new RowField();
		this.rowFields.add(r);
		layoutRows.addWidget(r);

		return r;
	}

	public void actionAddField() {
		addField();
	}

	public WidgetDatabaseSearchRegular(LimsTableManager limsManager) {
		this.limsManager = limsManager;

		// Runs after limsManager is set because building a row creates a LimsValueWidget with it;
		// mapColumns is still empty here, so the first row offers only the blank attribute.
		actionAddField();

		QVBoxLayout bLayout = new QVBoxLayout();
		bLayout.addStretch();
		bLayout.addWidget(bAdd);
		bLayout.addWidget(bSearch);
		bLayout.setContentsMargins(0, 0, 0, 0);
		bLayout.setSpacing(0);
		bAdd.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);
		bSearch.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);

		QHBoxLayout totalLayout = new QHBoxLayout();
		totalLayout.addLayout(layoutRows);
		totalLayout.addLayout(bLayout);
		totalLayout.setContentsMargins(0, 0, 0, 0);
		totalLayout.setSpacing(0);

		this.setLayout(totalLayout);

		bSearch.clicked.connect(this, "actionSearch()");
		bAdd.clicked.connect(this, "actionAddField()");
	}

	public LimsQuery getQuery() {
		LinkedList<LimsSingleQueryRule> listq = new LinkedList<LimsSingleQueryRule>();
		for (RowField r : rowFields) {
			listq.add(r.getRule());
		}
		return LimsSingleQueryRule.combineAll(listq);
	}

	public void printError(String text) {
		QTutil.printError(this, text);
	}

	public void actionSearch() {
		searched.emit();

	}

	public void updateAvailableColumns(
			TreeMap<LimsAttributeReference, LimsAttributeDeclaration> map) {
		// The map is kept by reference, and rows added later read the same field.
		this.mapColumns = map;
		for (RowField r : rowFields) {
			r.updateAvailableColumns();
		}
	}
}
