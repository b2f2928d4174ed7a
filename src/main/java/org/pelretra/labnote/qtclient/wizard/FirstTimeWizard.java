/*
 * Builds and runs the first-start setup wizard as four pages shown in order: a welcome text, the
 * license with an agree or disagree choice, a choice between importing an existing profile or
 * creating a new one, and a closing text. Each page answers next() to allow or block moving on,
 * and returns false from canSkip(), so none of them can be skipped. Only the license and profile
 * pages check anything, and the license page ends the whole process when the user disagrees.
 */
package org.pelretra.labnote.qtclient.wizard;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.profiles.WidgetNewAuthor;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * First time setup wizard: welcome, license, user profile
 */
public class FirstTimeWizard {

	public static class PageWelcome extends WizardPage {

		public PageWelcome() {

			QLabel text = new QLabel(
					tr("<h1>Welcome to Labstory!</h1><p>This is the first time you are using the software and you will be guided toward a first minimal setup. All the settings are also available later in the menus</p>"));
			// Word wrap and the expanding size policy let the text fill the page and reflow with
			// the window instead of fixing the page width to one long line.
			text.setWordWrap(true);
			text.setAlignment(new Qt.Alignment(Qt.AlignmentFlag.AlignVCenter));
			text.setSizePolicy(QSizePolicy.Policy.Expanding,
					QSizePolicy.Policy.Expanding);

			QVBoxLayout vl = new QVBoxLayout();
			vl.addWidget(text);
			setLayout(vl);
		}

		public boolean next() {
			return true;
		}

		public boolean canSkip() {
			return false;
		}
	}

	public static class PageLicense extends WizardPage {
		private QRadioButton rbYes = new QRadioButton(tr("I agree"));
		private QRadioButton rbNo = new QRadioButton(
				tr("I disagree (quit)"));

		public PageLicense() {
			// Disagree starts checked, so the user has to actively pick agree before next() lets
			// them go on.
			rbNo.setChecked(true);

			// The group keeps the two choices mutually exclusive, so only one of them is checked
			// at a time.
			QButtonGroup b = new QButtonGroup();
			b.addButton(rbYes);
			b.addButton(rbNo);

			QTextEdit te = new QTextEdit();
			te.setText(QtProgramInfo.licenseText);
			te.setReadOnly(true);

			QVBoxLayout vl = new QVBoxLayout();
			vl.addWidget(te);
			vl.addWidget(rbYes);
			vl.addWidget(rbNo);
			setLayout(vl);
		}

		public boolean next() {
			// Since one of the two buttons is always checked, testing disagree alone decides the
			// outcome.
			if (rbNo.isChecked())
				System.exit(0); // Quit on license non-accept
			return true;
		}

		public boolean canSkip() {
			return false;
		}
	}
	
	public static class PageCreateUser extends WizardPage {
		private QRadioButton rbHaveUser = new QRadioButton(tr("I have used the software before and\nwill manually import my profile"));
		private QRadioButton rbCreateUser = new QRadioButton(tr("I am a first-time user and wish to create a profile"));
		private WidgetNewAuthor w;

		public PageCreateUser(Client client) {
			// Importing is the default, so a user who just clicks Next is not held up by the
			// new-author form.
			rbHaveUser.setChecked(true);

			QButtonGroup b = new QButtonGroup();
			b.addButton(rbHaveUser);
			b.addButton(rbCreateUser);
			
			w = new WidgetNewAuthor(client);
			
			QVBoxLayout vl = new QVBoxLayout();
			vl.addWidget(rbHaveUser);
			vl.addWidget(rbCreateUser);
			vl.addWidget(QTutil.withinTitledFrame("New user", w));
			setLayout(vl);
		}

		public boolean next() {
			// Fail if create user has not been completed
			if (rbCreateUser.isChecked()) {
				// Moving on depends on the form accepting its input; when tryOK() returns false
				// the page reports failure and Next does not proceed.
				return w.tryOK();
			}
			return true;
		}

		public boolean canSkip() {
			return false;
		}
	}

	public static class PageFinal extends WizardPage {

		public PageFinal() {

			QLabel text = new QLabel(
					tr("<h1>Labstory is ready to be used!</h1><p>If you wonder how to use the software, please see our website: <a href=\"http://www.vendor.example/labstory/\">http://www.vendor.example/labstory/</a></p>"));
			text.setWordWrap(true);
			text.setAlignment(new Qt.Alignment(Qt.AlignmentFlag.AlignVCenter));
			text.setSizePolicy(QSizePolicy.Policy.Expanding,
					QSizePolicy.Policy.Expanding);

			QVBoxLayout vl = new QVBoxLayout();
			vl.addWidget(text);
			setLayout(vl);
		}

		public boolean next() {
			return true;
		}

		public boolean canSkip() {
			return false;
		}
	}

	/**
	 * Pages are shown in the order added; the skip button is hidden because no page allows
	 * skipping.
	 */
	public static void runWizard(Client client) {
		Wizard w = new Wizard();
		w.setSkipVisible(false);
		w.setTitle("First time wizard");
		w.addPage(new PageWelcome());
		w.addPage(new PageLicense());
		w.addPage(new PageCreateUser(client));
		w.addPage(new PageFinal());
		w.runWizard();
	}

}
