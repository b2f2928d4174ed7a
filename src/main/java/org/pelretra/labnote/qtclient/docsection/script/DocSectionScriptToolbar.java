/*
 * Builds a row of four icon buttons for a script section and wires each click to a slot of that
 * section; evaluate sits at the left, the clipboard buttons at the right.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOption;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Toolbar shown for a DocSectionScript: evaluate, cut, copy and paste.
 */
public class DocSectionScriptToolbar extends QWidget {

	/**
	 * It is called from the field initializers below, so it must not use instance fields; the
	 * button gets an icon and a tooltip but no text.
	 */
	private QPushButton newButton(QPixmap icon, String hint) {
		QPushButton b = new QPushButton(new QIcon(icon), null);
		b.setToolTip(hint);
		return b;
	}

	private QPushButton bEval = newButton(QtLabstoryResource.mediaPlay, tr("Evaluate script"));
	private QPushButton bCut = newButton(QtLabstoryResource.imgCut, tr("Cut"));
	private QPushButton bCopy = newButton(QtLabstoryResource.imgCopy, tr("Copy"));
	private QPushButton bPaste = newButton(QtLabstoryResource.imgPaste, tr("Paste"));

	public DocSectionScriptToolbar(DocSectionScript section) {
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bEval);
		blayout.addStretch();
		blayout.addWidget(bCut);
		blayout.addWidget(bCopy);
		blayout.addWidget(bPaste);

		// Slots are named by signature strings and looked up on the section at run time, so
		// renaming those DocSectionScript methods needs the same change here.
		bEval.clicked.connect(section, "evalInput()");
		bCut.clicked.connect(section, "actionCut()");
		bCopy.clicked.connect(section, "actionCopy()");
		bPaste.clicked.connect(section, "actionPaste()");

		blayout.setSpacing(1);
		blayout.setContentsMargins(1, 1, 1, 1);
		setLayout(blayout);

		// The object name lets a style sheet rule select this toolbar, and paintEvent then draws
		// what that rule sets.
		setObjectName("docsectiontoolbar");
	}

	/**
	 * Draws PE_Widget so the style sheet background applies, as the other section toolbars do.
	 */
	@Override
	public void paintEvent(QPaintEvent ev) {
		QStyleOption opt = new QStyleOption();
		opt.init(this);
		QPainter p = new QPainter(this);
		style().drawPrimitive(QStyle.PrimitiveElement.PE_Widget, opt, p, this);
		p.end();
	}
}
