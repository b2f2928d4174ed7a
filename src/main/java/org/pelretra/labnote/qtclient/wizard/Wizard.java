package org.pelretra.labnote.qtclient.wizard;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * A modal dialog showing its pages one at a time, the others hidden. Next asks the page whether it may go on; on
 * the last page Next finishes. Skip goes on without asking, where the page allows it.
 */
public class Wizard extends QDialog {
	private final List<WizardPage> pages = new ArrayList<WizardPage>();
	private final QVBoxLayout pageLayout = new QVBoxLayout();
	private int current = 0;
	private final QPushButton bBack = new QPushButton(tr("Back"));
	private final QPushButton bSkip = new QPushButton(tr("Skip"));
	private final QPushButton bNext = new QPushButton(tr("Next"));

	public Wizard() {
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bBack);
		blayout.addStretch();
		blayout.addWidget(bSkip);
		blayout.addWidget(bNext);
		bNext.setDefault(true);

		bBack.clicked.connect(this, "actionBack()");
		bSkip.clicked.connect(this, "actionSkip()");
		bNext.clicked.connect(this, "actionNext()");

		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addLayout(pageLayout);
		totalLayout.addLayout(blayout);
		setLayout(totalLayout);

		QtLabstoryResource.setWindowIcon(this);
		setModal(true);
		setMinimumSize(500, 400);
	}

	public void setSkipVisible(boolean b) {
		bSkip.setVisible(b);
	}

	public void setTitle(String title) {
		setWindowTitle(QtProgramInfo.programName + " - " + title);
	}

	public void addPage(WizardPage page) {
		pages.add(page);
		pageLayout.addWidget(page);
		page.setVisible(false);
	}

	/**
	 * Show the first page and wait until the wizard is finished or closed
	 */
	public void runWizard() {
		showPage(0);
		exec();
	}

	private void showPage(int i) {
		pages.get(current).setVisible(false);
		current = i;
		pages.get(i).setVisible(true);
		bBack.setEnabled(i > 0);
		bSkip.setEnabled(pages.get(i).canSkip());
		bNext.setText(i == pages.size() - 1 ? tr("Finish") : tr("Next"));
	}

	private void goOn() {
		if (current == pages.size() - 1)
			accept();
		else
			showPage(current + 1);
	}

	public void actionNext() {
		if (pages.get(current).next())
			goOn();
	}

	public void actionSkip() {
		if (pages.get(current).canSkip())
			goOn();
	}

	public void actionBack() {
		if (current > 0)
			showPage(current - 1);
	}
}
