package org.pelretra.labnote.qtclient;

import static org.junit.Assert.*;
import static org.pelretra.labnote.qtclient.MainWindowDriver.*;

import java.util.Collection;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.qtclient.profiles.DialogSelectRecipients;

import com.trolltech.qt.gui.*;

/**
 * Faults of the settings and profile screens
 */
public class ScreenFaultsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void portWhileTypedAndRecipientsFollowProfiles() throws Exception {
		final MainWindowDriver drv = new MainWindowDriver(tmp.newFolder("client"), "Ann Author");

		// the port field is stored on each keystroke: emptying it keeps the last port
		menu(drv.main, "Server", "Local server...");
		QLineEdit port = find(window(LocalServerSettingsPane.class), QLineEdit.class).get(0);
		port.setText("28123");
		port.setText("");
		assertEquals(28123, drv.client.serverlight.settings.port);

		// a profile made while the recipients dialog is open is listed at once
		StandInAnswers.add(new StandInAnswers.DialogAction() {
			public void run(QDialog d) {
				try {
					TestClients.newAuthor(drv.client, "Carl Clerk");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				drv.client.signalProfilesChanged();
				selectRow(findOne(d, QTableWidget.class), "Carl Clerk");
				click(d, "OK");
			}
		});
		Collection<AuthorID> to = DialogSelectRecipients.openDialog(drv.client);
		assertEquals(Collections.singleton(new AuthorID("Carl Clerk", "Carl.Clerk@example.com")), to);
	}
}
