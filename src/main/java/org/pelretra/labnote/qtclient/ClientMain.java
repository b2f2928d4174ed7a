/*
 * Starts the Qt client. It parses the command line, and if another instance answers over DBUS it
 * hands over the file arguments and exits. Otherwise it redirects output to a log file, starts its
 * own DBUS server, opens the database and builds the Client. It then picks a language, shows the
 * main window plus one import window per file, and runs the first-time wizard when no authors
 * exist. The Qt event loop then blocks until the application ends, after which the client is shut
 * down.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QTranslator;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.qtclient.dbus.LabstoryDBUS;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.wizard.FirstTimeWizard;
import org.pelretra.labnote.util.SystemOutFileLogger;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.pelretra.labnotePostload.PostloaderQT;

/** The Qt client main. */
public class ClientMain {

	/**
	 * Set in main to qt.log inside the configuration directory, before output is redirected there.
	 */
	public static File qtlog;

	public static void main(String[] args) {
		// Qt must be initialized before any widget or translator is created below.
		QApplication.initialize(QtProgramInfo.programName, args);
		QCoreApplication.setApplicationName(QtProgramInfo.programName);

		boolean enableREST = false;
		
		// Empty means no language was given on the command line; the stored setting is used later
		// in that case.
		String locale = "";

		LinkedList<String> openFiles = new LinkedList<String>();
		boolean emulateSlowNetwork = false;
		// Options that take a value consume the next argument through i++. If the value is
		// missing, as with "-lang" as the last argument, the option falls through and is reported
		// as unrecognized.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-lang") && i + 1 < args.length) {
				locale = args[i + 1];
				i++;
			} else if (args[i].equals("-slownetwork")) {
				emulateSlowNetwork = true;
			} else if (args[i].equals("-datadir") && i + 1 < args.length) {
				// Must take effect before getConfigDir is used for the log file and the data.
				LocalConfigDir.setGlobalConfigDir(new File(args[i + 1]));
				i++;
			} else if (args[i].equals("-rest")) {
				enableREST = true;
			} else if (args[i].equals("-help")) {
				System.out.println(QtProgramInfo.programName
						+ " QT client, version " + QtProgramInfo.getVersionString());
				System.out.println("Copyright (C) Sample Software AB. www.sample-software.example");
				System.out
						.println("See the users manual for the license of this software");
				System.out
						.println("-------------------------------------------------------------------------------------------");
				System.out.println();
				System.out
						.println("  -datadir DIR   Set a different directory for the configuration and data");
				System.out
						.println("  -lang LANG     Set the language of the client");
				System.out
						.println("  xxx.giftfile   Open the given file for import");
				System.out.println();

				// Ends the process with -1 after printing help.
				System.exit(-1);
			} else if (args[i].endsWith(".labgift")) {
				openFiles.add(args[i]);
			} else {
				System.out.println("Could not recognize " + args[i]
						+ " - See -help for information");
			}
		}

		// Runs before the log redirect and the database open, so a second launch only forwards its
		// files and exits with 0.
		if (LabstoryDBUS.connect()) {
			System.out.println("Connecting to already a running instance");
			if (!openFiles.isEmpty())
				LabstoryDBUS.openFile(openFiles);
			System.exit(0);
		} else {
			System.out.println("No previous session found through DBUS");
		}
		// A logging failure is only printed; startup continues.
		try {
			qtlog = new File(LocalConfigDir.getConfigDir(), "qt.log");
			SystemOutFileLogger.logToFile(qtlog);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Lets later launches find this instance through the DBUS check above.
		LabstoryDBUS.startServer();
		
		try {
			LabstorySqlConnection db = new LabstorySqlHsql().connect();
			org.pelretra.labnote.client.Client client = new Client(db);
			PostloaderQT.run(client);
			client.emulateSlowConnection = emulateSlowNetwork;
			client.clientName = "Qt client " + QtProgramInfo.getVersionString();

			// Read the lang from the configuration.
			if (locale.equals("")) {
				locale = client.getSetting("locale"); // Only load lang from
														// configuration, if not
														// set by command line.
				if (locale == null)
					locale = "";
			}
			System.out.println("Locale: " + QLocale.system().name()
					+ ", chosen lang: " + locale);
			QTranslator translator = new QTranslator();
			// Translations are looked up relative to the working directory as "qt_" plus the
			// locale; a failed load only prints a message.
			File transdir = new File(new File("."), "translations");
			
			if (!translator.load("qt_" + locale, transdir.getAbsolutePath())) {
				System.out.println("Unable to load translation");
			}
			QApplication.installTranslator(translator);

			MainWindow mainWindow = new MainWindow(client);
			mainWindow.resize(640, 600);

			mainWindow.show();

			// If there are any files given as arguments, open them
			for (String fs : openFiles) {
				GiftFile gf = new GiftFile();
				gf.readFile(new File(fs), client.getCurrentUserProfile());
				GiftFileWindow w = new GiftFileWindow(client, gf);
				w.show();
			}

			// The wizard runs only when no author IDs are stored and no files were passed.
			if (client.authorStorage.getAuthorIDs().isEmpty()
					&& openFiles.isEmpty()) {
				FirstTimeWizard.runWizard(client);
			}
			

			if (enableREST) {
				System.out.println("TODO REST");
			}
			
			// Blocks until the event loop ends; the client is shut down only after that.
			final int ret = QTutil.execStaticQApplication();
			System.out.println(ret);
			client.shutdown();

		} catch (IOException e) {
			e.printStackTrace();
			QMessageBox.critical(null, QtProgramInfo.programName, "Error: " + e.getMessage());
		}
	}

	/**
	 * Loads a resource relative to this class; returns null if it is missing or unreadable, so
	 * callers must handle null.
	 */
	public static QPixmap getIcon(String name) {
		try {
			QPixmap pm = new QPixmap();
			pm.loadFromData(readStreamIntoArray(ClientMain.class
					.getResourceAsStream(name)));
			return pm;
		} catch (IOException e) {
			System.out.println("Unable to read " + name + " "
					+ e.getMessage());
			return null;
		}
		
	}
	
	/**
	 * Turns a missing resource stream into an IOException and closes the stream after reading it.
	 */
	public static byte[] readStreamIntoArray(InputStream is) throws IOException {
		if (is == null)
			throw new IOException("Inputstream is null");
		byte[] arr = LabnoteUtil.readStreamToArray(is);
		is.close();
		return arr;
	}

}
