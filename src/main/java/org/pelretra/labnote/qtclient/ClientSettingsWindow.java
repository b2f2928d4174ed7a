/*
 * Lets the user edit the device name and language. OK stores both in the client, saves the client
 * configuration and closes the window. The language is only read at startup, so the label marks it
 * as needing a restart.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class ClientSettingsWindow extends QWidget {

	private final String strOK = tr("OK");
	private QPushButton bOk = new QPushButton(this.strOK);

	private QLineEdit tfServerName = new QLineEdit();

	private Client client;
	private QComboBox comboLang = new QComboBox();
	/**
	 * The order matches the combo box indexes; index 0, "<Default>", stands for an empty stored
	 * locale.
	 */
	private LinkedList<String> localeList = new LinkedList<String>();

	public ClientSettingsWindow(Client client) {
		this.client = client;
		this.bOk.clicked.connect(this, "actionOK()");
		this.bOk.setDefault(true);

		localeList.add("<Default>");
		localeList.add("sv");
		for (String s : localeList)
			comboLang.addItem(s);

		QHBoxLayout bLayout = new QHBoxLayout();
		bLayout.addStretch();
		bLayout.addWidget(bOk);

		QVBoxLayout totalLayout = new QVBoxLayout();
		this.setLayout(totalLayout);

		totalLayout
				.addLayout(QTutil.withLabel(tr("Name of device") + ": ", this.tfServerName));
		totalLayout
				.addLayout(QTutil.withLabel(tr("Language") + "*: ", this.comboLang));
		totalLayout
				.addWidget(new QLabel("* " + tr("requires restart")));
		totalLayout.addLayout(bLayout);

		this.tfServerName.setText(client.deviceName);
		
		// Preselects the stored locale; a null or empty setting leaves "<Default>" selected.
		String currentLocale = client.getSetting("locale");
		if (currentLocale != null && !currentLocale.isEmpty())
			this.comboLang.setCurrentIndex(localeList.indexOf(currentLocale));
		
		this.setWindowTitle(QtProgramInfo.programName+" - "+tr("Client setup"));
		QtLabstoryResource.setWindowIcon(this);

	}

	/**
	 * Index 0 is saved as "", and any other entry as its code, for example "sv".
	 */
	public void storeSettings() {
		client.deviceName = tfServerName.text();
		
		// The first entry stands for the default locale, stored as empty
		String locale;
		if (comboLang.currentIndex() == 0)
			locale = "";
		else
			locale = comboLang.currentText();
			
		client.setSetting("locale", locale);
		client.storeClientConfig();

	}


	/**
	 * Settings are stored before the window closes.
	 */
	public void actionOK() {
		this.storeSettings();				
		this.close();
	}

}
