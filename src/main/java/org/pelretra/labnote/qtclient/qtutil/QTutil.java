package org.pelretra.labnote.qtclient.qtutil;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QRegExp;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QRegExpValidator;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QValidator;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;

/**
 * Small helpers shared by the Qt client: error messages, common checks, layout shortcuts, date
 * conversions and file dialogs.
 */
public class QTutil {

	private static String tr(String s) {
		return QCoreApplication.translate("qtutil", s);
	}

	/* ------------- errors and checks --------------- */

	/**
	 * Show an error message. May be called from any thread; off the GUI thread the message is
	 * posted to it.
	 */
	public static void printError(final QWidget parent, final String text) {
		System.out.println("Error: "+text);
		Runnable r=new Runnable() {
			public void run() {
				QMessageBox.critical(parent, QtProgramInfo.programName, text);
			}
		};
		if(QCoreApplication.instance()!=null && QCoreApplication.instance().thread()==Thread.currentThread())
			r.run();
		else
			QApplication.invokeLater(r);
	}

	/**
	 * Show an error message with the message of the exception appended.
	 */
	public static void printError(QWidget parent, String text, Exception e) {
		e.printStackTrace();
		printError(parent, text+": "+e.getMessage());
	}

	/**
	 * If the section is signed, tell the user it cannot be changed.
	 * @return true if signed
	 */
	public static boolean checkIsSigned(boolean isSigned, QWidget parent) {
		if(isSigned)
			printError(parent, tr("The section is signed and cannot be changed"));
		return isSigned;
	}

	public static boolean checkIsSigned(DocumentObject dob, QWidget parent) {
		return checkIsSigned(dob.isSigned, parent);
	}

	/**
	 * @return false, after telling the user, if there is no current author
	 */
	public static boolean checkAuthorSelected(Client client, QWidget parent) {
		if(client.getCurrentUserProfile()==null) {
			printError(parent, tr("There is no current author selected"));
			return false;
		}
		return true;
	}

	/**
	 * @return false, after telling the user, if there is no connection to a server
	 */
	public static boolean checkConnected(Client client, QWidget parent) {
		if(client.conn==null) {
			printError(parent, tr("Not connected to server"));
			return false;
		}
		return true;
	}

	/* ------------- layouts --------------- */

	/**
	 * A label followed by the widget
	 */
	public static QHBoxLayout withLabel(String label, QWidget w) {
		return withLabel(label, w, null);
	}

	/**
	 * The widget between a label before and a label after it; a null label is left out
	 */
	public static QHBoxLayout withLabel(String before, QWidget w, String after) {
		QHBoxLayout l=new QHBoxLayout();
		if(before!=null)
			l.addWidget(new QLabel(before));
		l.addWidget(w);
		if(after!=null)
			l.addWidget(new QLabel(after));
		return l;
	}

	/**
	 * The layouts below each other
	 */
	public static QVBoxLayout layoutVertical(QLayout... layouts) {
		QVBoxLayout l=new QVBoxLayout();
		for(QLayout c:layouts)
			l.addLayout(c);
		return l;
	}

	/**
	 * The widget inside a frame with a title
	 */
	public static QGroupBox withinTitledFrame(String title, QWidget w) {
		QVBoxLayout l=new QVBoxLayout();
		l.addWidget(w);
		return withinTitledFrame(title, l);
	}

	public static QGroupBox withinTitledFrame(String title, QLayout l) {
		QGroupBox g=new QGroupBox(title);
		g.setLayout(l);
		return g;
	}

	/**
	 * Fix the height of a table to the height of its rows, so it shows all of them without a
	 * scroll bar.
	 */
	public static void setProperHeightOfTable(QTableView table) {
		int h=2*table.frameWidth()+table.verticalHeader().length();
		if(table.horizontalHeader().isVisible())
			h+=table.horizontalHeader().height();
		table.setMinimumHeight(h);
		table.setMaximumHeight(h);
	}

	/* ------------- dates --------------- */

	public static String formatDateTime(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	/**
	 * Date and time (midnight if time is null) in the local time zone
	 */
	public static Date convertToJavaDate(QDate d, QTime time) {
		Calendar c=Calendar.getInstance();
		c.clear();
		c.set(d.year(), d.month()-1, d.day());
		if(time!=null) {
			c.set(Calendar.HOUR_OF_DAY, time.hour());
			c.set(Calendar.MINUTE, time.minute());
			c.set(Calendar.SECOND, time.second());
		}
		return c.getTime();
	}

	public static QDate convertToQDate(Calendar c) {
		return new QDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
	}

	/* ------------- files --------------- */

	/**
	 * Filter such as "Table files (*.csv *.xls)"
	 */
	public static QFileDialog.Filter buildFileDialogSupportedFormatsFilter(String name, Collection<String> formats) {
		StringBuilder sb=new StringBuilder();
		for(String f:formats) {
			if(sb.length()>0)
				sb.append(" ");
			sb.append("*.").append(f);
		}
		return new QFileDialog.Filter(name+" ("+sb+")");
	}

	public static QFileDialog.Filter getAllFilesFilter() {
		return new QFileDialog.Filter(tr("All files")+" (*)");
	}

	/**
	 * @return the chosen file, or null if cancelled
	 */
	public static File openFileDialog(QWidget parent, String title, QFileDialog.Filter filter) {
		String s=QFileDialog.getOpenFileName(parent, title, "", filter);
		if(s==null || s.equals(""))
			return null;
		return new File(s);
	}

	/**
	 * @return the chosen file, with the extension added if the user left it out, or null if
	 *         cancelled
	 */
	public static File saveFileDialog(QWidget parent, String title, String suggestedName, String ext, QFileDialog.Filter filter) {
		String s=QFileDialog.getSaveFileName(parent, title, suggestedName, filter);
		if(s==null || s.equals(""))
			return null;
		if(ext!=null && !s.toLowerCase().endsWith("."+ext.toLowerCase()))
			s=s+"."+ext;
		return new File(s);
	}

	public static File saveFileDialog(QWidget parent, String title, QFileDialog.Filter filter) {
		return saveFileDialog(parent, title, "", null, filter);
	}

	/**
	 * The static directory dialog has no settable accept button, so okText only names the
	 * action for the caller.
	 * @return the chosen directory, or null if cancelled
	 */
	public static File openExistingDirectoryDialog(QWidget parent, String title, String okText) {
		String s=QFileDialog.getExistingDirectory(parent, title);
		if(s==null || s.equals(""))
			return null;
		return new File(s);
	}

	/**
	 * A file name for the PDF of a document, made of the characters of its ID that are safe in
	 * file names
	 */
	public static String suggestedPDFname(DocumentID id) {
		return id.toString().replaceAll("[^A-Za-z0-9._-]", "_")+".pdf";
	}

	/* ------------- misc --------------- */

	/**
	 * Accepts names usable as identifiers: a letter or underscore, then letters, digits and
	 * underscores
	 */
	public static QValidator getLabstoryIdvalidator(QObject parent) {
		return new QRegExpValidator(new QRegExp("[A-Za-z_][A-Za-z0-9_]*"), parent);
	}

	/**
	 * Put a document object on the clipboard, in the form DocumentWindow.paste reads
	 */
	public static void copyObjectToClipboard(DocumentObject dob) {
		QApplication.clipboard().setText(DocumentIO.serializeObjectClipboard(dob));
	}

	/**
	 * Run the event loop of the application until it quits
	 * @return the exit code
	 */
	public static int execStaticQApplication() {
		return QApplication.execStatic();
	}
}
