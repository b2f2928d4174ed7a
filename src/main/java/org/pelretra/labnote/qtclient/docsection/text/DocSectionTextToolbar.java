/*
 * Builds the toolbar shown above a text document section and passes every user action to the
 * owning DocSectionText. The clipboard, bold, italic, sub/superscript and list buttons are
 * connected by slot name to methods on docsection. The style combo's row index serves as the text
 * style number, and getCurrentTextSize and setCurrentTextSize read and set it. The two insert
 * dropdowns call back into this toolbar. It then inserts the chosen elements into the section, but
 * not while the cursor is in a field code or the section is read-only.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOption;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdown;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdownCallback;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionTextToolbar extends QWidget implements InsertTypeDropdownCallback, InsertSpecialCharacterCallback {
	private QComboBox comboTextStyle=new QComboBox();
	/**
	 * Created with this toolbar as its callback, so the values a user picks come back through
	 * insertDropdownType.
	 */
	private InsertTypeDropdown insElement=new InsertTypeDropdown(this);
	
	private final String strCut=tr("Cut");
	private final String strCopy=tr("Copy");
	private final String strPaste=tr("Paste");
	private final String strBold=tr("Format bold");
	private final String strItalic=tr("Format italic");
	private final String strSubscript=tr("Format subscript");
	private final String strSuperscript=tr("Format superscript");
	private final String strListUnordered=tr("Unordered list");
	private final String strListOrdered=tr("Ordered list");
	private final String strHeading=tr("Heading");
	private final String strPlainText=tr("Plain text");

	/**
	 * Owning section; it receives every button slot and every inserted element.
	 */
	private DocSectionText docsection;
	
	public DocSectionTextToolbar(DocSectionText docsection) {
		this.docsection=docsection;
		
		// Kept only as a local; the layout holds the widget, and it reports a picked character
		// through insertSpecialCharacter.
		InsertSpecialCharacterDropdown inschar=new InsertSpecialCharacterDropdown(this);
				
		QToolButton bCut=newButton(new QIcon(QtLabstoryResource.imgCut), strCut);
		QToolButton bCopy=newButton(new QIcon(QtLabstoryResource.imgCopy), strCopy);
		QToolButton bPaste=newButton(new QIcon(QtLabstoryResource.imgPaste), strPaste);
		QToolButton bFormatBold=newButton(new QIcon(QtLabstoryResource.imgFormatBold), strBold);
		QToolButton bFormatItalic=newButton(new QIcon(QtLabstoryResource.imgFormatItalics), strItalic);
		QToolButton bFormatSuperscript=newButton(new QIcon(QtLabstoryResource.imgFormatSuperscript),strSuperscript);
		QToolButton bFormatSubscript=newButton(new QIcon(QtLabstoryResource.imgFormatSubscript), strSubscript);
		QToolButton bFormatUL=newButton(new QIcon(QtLabstoryResource.imgFormatUL), strListUnordered);
		QToolButton bFormatOL=newButton(new QIcon(QtLabstoryResource.imgFormatOL), strListOrdered);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bCut);
		blayout.addWidget(bCopy);
		blayout.addWidget(bPaste);
		// A 10-pixel gap separates the clipboard buttons from the formatting buttons.
		blayout.addSpacing(10);
		blayout.addWidget(bFormatBold);
		blayout.addWidget(bFormatItalic);
		blayout.addWidget(bFormatSuperscript);
		blayout.addWidget(bFormatSubscript);
		blayout.addWidget(bFormatUL);
		blayout.addWidget(bFormatOL);
		blayout.addWidget(inschar);
		blayout.addWidget(insElement);
		blayout.addWidget(comboTextStyle);
		blayout.addStretch();
		blayout.setSpacing(1);
		blayout.setContentsMargins(1, 1, 1, 1);
		
		setLayout(blayout);
		
		// Slots are named as strings, so renaming a docsection action method breaks at connect
		// time at runtime, not at compile time.
		bCut.clicked.connect(docsection, "actionCut()");
		bCopy.clicked.connect(docsection, "actionCopy()");
		bPaste.clicked.connect(docsection, "actionPaste()");
		
		bFormatBold.clicked.connect(docsection, "actionFormatBold()");
		bFormatItalic.clicked.connect(docsection, "actionFormatItalic()");
		bFormatSubscript.clicked.connect(docsection, "actionFormatSubscript()");
		bFormatSuperscript.clicked.connect(docsection, "actionFormatSuperscript()");
		bFormatUL.clicked.connect(docsection, "actionFormatUL()");
		bFormatOL.clicked.connect(docsection, "actionFormatOL()");
		
		// Each item's data equals its row index: 0 for plain text and 1 to 3 for heading levels.
		// getCurrentTextSize returns the index, not the data, so new items must keep this order.
		comboTextStyle.addItem(null, strPlainText, 0);
		comboTextStyle.addItem(null, strHeading+" "+1, 1);
		comboTextStyle.addItem(null, strHeading+" "+2, 2);
		comboTextStyle.addItem(null, strHeading+" "+3, 3);
		comboTextStyle.setCurrentIndex(0);
		
		comboTextStyle.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);
		// Qt emits activated only when the user makes a choice, so setCurrentTextSize does not
		// call back into docsection.
		comboTextStyle.activated.connect(docsection, "actionComboStyle()");
		
		setObjectName("docsectiontoolbar");
	}
	
	@Override
	public void insertDropdownType(List<LimsAttributeValue> values) {
		// While the cursor is in a field code or the section is read-only, the whole list is
		// dropped.
		if(docsection.cursorInFieldcode() || docsection.isReadOnly())
			return;
		
		// Each value becomes its own element followed by a one-space string element, so two values
		// insert four elements in order.
		for(LimsAttributeValue value : values) {
			TextElement e=TextAttrEncoder.elementFromType(value);
			System.err.println("inserting "+e);
			docsection.insertElement(e);
			docsection.insertElement(new TextElementString(" ")); //some spacing
			// Gives keyboard focus back to the section's text editor.
			docsection.textedit.setFocus();
		}
	}	
	
	@Override
	public void insertSpecialCharacter(String ch) {
		if(docsection.cursorInFieldcode() || docsection.isReadOnly())
			return;
		
		docsection.insertElement(new TextElementString(ch));
		docsection.textedit.setFocus();
	}
	
	/**
	 * Builds an icon-only tool button, with the hint as its tooltip.
	 */
	private QToolButton newButton(QIcon icon, String hint) {
		QToolButton bCut=new QToolButton();
		bCut.setIcon(icon);
		bCut.setToolTip(hint);
		return bCut;
	}

	public void setCurrentTextSize(int stylePlain) {
		comboTextStyle.setCurrentIndex(stylePlain);
	}
	
	/**
	 * The combo index doubles as the text style
	 */
	public int getCurrentTextSize() {
		return comboTextStyle.currentIndex();
	}
	
	@Override
	public void paintEvent(QPaintEvent ev) {
		// A plain QWidget subclass ignores style-sheet backgrounds unless it draws PE_Widget
		// itself. Drawing it here lets styling aimed at the object name "docsectiontoolbar" take
		// effect.
		QStyleOption opt = new QStyleOption();
		opt.init(this);
		QPainter p = new QPainter(this);
		try {
			this.style().drawPrimitive(QStyle.PrimitiveElement.PE_Widget, opt, p, this);
		} finally {
			// end() sits in finally so the painter is released even if drawing throws.
			p.end();
		}
	}
}
