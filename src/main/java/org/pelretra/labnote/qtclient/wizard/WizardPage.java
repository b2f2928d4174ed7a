package org.pelretra.labnote.qtclient.wizard;

import com.trolltech.qt.gui.QWidget;

public abstract class WizardPage extends QWidget {
	/**
	 * This method is called as Next button is clicked. The method must
	 * return true as Next button is supposed to go on, and false when there
	 * is an error and Next cannot be clicked
	 */
	public abstract boolean next();

	/**
	 * If this method returns false then this page cannot be skipped
	 */
	public abstract boolean canSkip();
}
