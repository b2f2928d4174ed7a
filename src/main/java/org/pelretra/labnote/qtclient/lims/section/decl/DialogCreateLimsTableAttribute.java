/*
 * A modal dialog that edits one table column, starting from a passed declaration: its ID, names,
 * description, value type, optional default value, null and barcode flags, and key generator. The
 * type list and the type combo are filled from the same sorted map, so a combo index maps straight
 * into types. Changing the type rebuilds the default-value editor through buildDefaultValueWidget,
 * whose widget writes edits back into defaultValue. OK copies every field into a new
 * LimsAttributeDeclaration; runDialog reports whether that happened, after which getDecl and
 * getShortName return the results.
 */
package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;

import java.util.LinkedList;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsIdGeneratorType;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.lims.section.LimsValueWidget;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogCreateLimsTableAttribute extends QDialog {

	/**
	 * Replaces the default-value editor for the selected type. The old editor is hidden and taken
	 * out of the layout. The current value is kept only while its type still matches, so going
	 * from Integer to Text and back leaves a fresh Integer value, not the one entered before.
	 */
	private void buildDefaultValueWidget() {
		if (widgetValue!=null) {
			widgetValue.setVisible(false);
			layoutDefaultValue.removeWidget(widgetValue);
		}
		if (defaultValue==null || defaultValue.getType()!=getSelectedType()) {
			defaultValue = getSelectedType().createValue();
		}
		// Anonymous subclass: setValue stores each edit in the dialog's defaultValue, and
		// enterEvent and editEvent do nothing.
		widgetValue = new LimsValueWidget(limsManager,defaultValue,"",false,null,null) {

			@Override
			public void setValue(LimsAttributeValue value) {
				DialogCreateLimsTableAttribute.this.defaultValue=value;
			}

			@Override
			public void enterEvent() {
			}

			@Override
			public void editEvent() {
			}
		};
		layoutDefaultValue.addWidget(widgetValue);
	}
	/**
	 * Valid because types and cbType were filled in the same key order, so equal indexes name the
	 * same type.
	 */
	private LimsAttributeType getSelectedType() { return types.get( cbType.currentIndex() ); }

	public DialogCreateLimsTableAttribute(LimsTableManager limsManager, LimsAttributeID shortName, LimsAttributeDeclaration decl) {
		this.limsManager = limsManager;
		// Keys are the translated names, so the sorted order, and with it each type's index,
		// follows the current language.
		TreeMap<String,LimsAttributeType> mapStringType = new TreeMap<String,LimsAttributeType>();
		
		final String tInteger = tr("Integer");
		final String tText = tr("Text");
		final String tBoolean = tr("Boolean");
		final String tDecimal = tr("Decimal");
		final String tTime = tr("Time");
		final String tDuration = tr("Duration");
		final String tMapcoord = tr("Map coordinate");
		
		mapStringType.put(tInteger,LimsAttributeTypeInteger.getInstance());
		mapStringType.put(tText,LimsAttributeTypeText.getInstance());
		mapStringType.put(tBoolean,LimsAttributeTypeBoolean.getInstance());
		mapStringType.put(tDecimal,LimsAttributeTypeDecimal.getInstance());
		mapStringType.put(tTime,LimsAttributeTypeTime.getInstance());
		mapStringType.put(tDuration,LimsAttributeTypeDuration.getInstance());
		mapStringType.put(tMapcoord,LimsAttributeTypeMapcoord.getInstance());
		// values() iterates in key order, the same order the loop below uses to fill cbType.
		types.addAll(mapStringType.values());
		
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addStretch();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOk);

		bOk.setDefault(true);

		fShortName.setText((shortName.getShortName()));
		fLongName.setText(decl.longName);
		fDescription.setText(decl.description);
		cbAllowNull.setChecked(decl.allowNull);
		cbIsBarcode.setChecked(decl.isBarcode);
		for (String  n : mapStringType.keySet()) {
			cbType.addItem(n);
		}
		// This sets Text on the caller's declaration object itself, not only on the dialog's copy
		// of the fields.
		if (decl.type==null) {
			decl.type=LimsAttributeTypeText.getInstance();
		}
		
		cbType.setCurrentIndex( types.indexOf( decl.type) );
		this.defaultValue = decl.defaultValue;
		checkboxDefaultValue.setChecked(decl.defaultValue!=null);
		// Order matters: actionOK reads index 0 as NONE and any other index as GUID. The combo
		// starts at the generator of the passed declaration.
		cbAutogen.addItem("None");
		cbAutogen.addItem("GUID");
		cbAutogen.setCurrentIndex(decl.idGenerator==LimsIdGeneratorType.GUID?1:0);

		// First build: widgetValue is still null, so there is no old editor to remove.
		buildDefaultValueWidget();

		QFormLayout form1 = new QFormLayout();
		form1.addRow( tr("ID") +": ", fShortName);
		form1.addRow(  tr("Human-readable name") +": ", fLongName);
		form1.addRow(  tr("Description") +": ", fDescription);
		form1.addRow(  tr("Type") +": ", cbType);
		form1.addRow(  checkboxDefaultValue, layoutDefaultValue);
		form1.addRow(  tr("Allow null value") +": ", cbAllowNull);
		form1.addRow(  tr("Key generator") +": ", cbAutogen);
		form1.addRow(  tr("Is barcoded") +": ", cbIsBarcode);
		form1.addRow(blayout);

		setLayout(form1);

		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		// Connected only after setup, so the setCurrentIndex above does not trigger a rebuild; the
		// explicit call before the form is built creates the first editor.
		cbType.currentIndexChanged.connect(this,"buildDefaultValueWidget()");
		// The validator limits what can be typed as the ID; actionOK still rejects empty text.
		fShortName.setValidator(QTutil.getLabstoryIdvalidator(this));
		setMinimumWidth(300);
		setModal(true);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("New column"));
		QtLabstoryResource.setWindowIcon(this);
	}

	/**
	 * An empty ID or human-readable name shows an error and leaves the dialog open. Otherwise a
	 * new declaration is built, so the one passed to the constructor is left unchanged apart from
	 * the type set there.
	 */
	public void actionOK() {
		if (fShortName.text().equals("") || fLongName.text().equals("")) {
			QMessageBox.critical(this, tr("Error"), tr("Names cannot be empty"));
		} else {
			retDeclaration = new LimsAttributeDeclaration();
			retShortName = fShortName.text();
			retDeclaration.longName = fLongName.text();
			retDeclaration.description = fDescription.text();
			retDeclaration.allowNull = cbAllowNull.isChecked();
			// Same lookup as getSelectedType.
			retDeclaration.type = types.get( cbType.currentIndex() );
			retDeclaration.idGenerator = cbAutogen.currentIndex()==0?LimsIdGeneratorType.NONE:LimsIdGeneratorType.GUID;
			retDeclaration.isBarcode = cbIsBarcode.isChecked();
			// The default is stored only when its checkbox is ticked, and that box starts ticked
			// only when the passed declaration already has a default.
			if (checkboxDefaultValue.isChecked()) {
				retDeclaration.defaultValue = defaultValue;
			} else {
				retDeclaration.defaultValue = null;
			}
			close();
		}
	}

	public void actionCancel() {
		close();
	}

	/**
	 * retDeclaration is assigned only in actionOK's success branch, so Cancel or closing the
	 * window returns false.
	 */
	public boolean runDialog() {
		exec();
		if (retDeclaration != null) {
			return true;
		} else {
			return false;
		}
	}

	public LimsAttributeDeclaration getDecl() {
		return retDeclaration;
	}

	/**
	 * Meaningful only after runDialog returned true, when retShortName holds the accepted ID text.
	 */
	public LimsAttributeID getShortName() {
		return new LimsAttributeID(retShortName);
	}

	private QLineEdit fShortName = new QLineEdit();
	private QLineEdit fLongName = new QLineEdit();
	private QLineEdit fDescription = new QLineEdit();
	private QComboBox cbType = new QComboBox();
	private QComboBox cbAutogen = new QComboBox();
	private QCheckBox cbAllowNull = new QCheckBox();
	private QCheckBox cbIsBarcode = new QCheckBox();
	private QPushButton bOk = new QPushButton(tr("OK"));
	private QPushButton bCancel = new QPushButton(tr("Cancel"));
	private QCheckBox checkboxDefaultValue = new QCheckBox(tr("Default value")+": ");
	/**
	 * Indexed in parallel with cbType's entries.
	 */
	private LinkedList<LimsAttributeType> types = new LinkedList<LimsAttributeType>();
	private QHBoxLayout layoutDefaultValue = new QHBoxLayout();
	/**
	 * Shared with the editor built in buildDefaultValueWidget, which replaces it on each edit.
	 */
	private LimsAttributeValue defaultValue;
	private LimsValueWidget widgetValue;
	private String retShortName;
	private LimsAttributeDeclaration retDeclaration;
	private LimsTableManager limsManager;

}
