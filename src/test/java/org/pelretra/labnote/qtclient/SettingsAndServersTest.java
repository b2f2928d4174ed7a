package org.pelretra.labnote.qtclient;

import static org.junit.Assert.*;
import static org.pelretra.labnote.qtclient.MainWindowDriver.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.server.ServerProcess;

import com.trolltech.qt.gui.*;

/**
 * Client settings, the local server (ServerLight) used by a second client, the server sessions
 * window, and connecting the main window to a server and disconnecting
 */
public class SettingsAndServersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void settingsLocalServerSessionsAndConnection() throws Exception {
		File dir = tmp.newFolder("client");
		MainWindowDriver drv = new MainWindowDriver(dir, "Ann Author");

		menu(drv.main, "File", "Settings...");
		ClientSettingsWindow settings = window(ClientSettingsWindow.class);
		findOne(settings, QLineEdit.class).setText("Lab bench 3");
		findOne(settings, QComboBox.class).setCurrentIndex(1);
		click(settings, "OK");
		assertEquals("sv", drv.client.getSetting("locale"));
		String config = new String(Files.readAllBytes(new File(LocalConfigDir.getConfigDir(), "clientconfig.xml").toPath()), "UTF-8");
		assertTrue(config, config.contains("Lab bench 3"));

		menu(drv.main, "Server", "Local server...");
		LocalServerSettingsPane pane = window(LocalServerSettingsPane.class);
		int port = ServerProcess.freePort();
		find(pane, QLineEdit.class).get(0).setText("" + port);
		StandInAnswers.add("secret");
		StandInAnswers.add("secret");
		click(pane, "Set full-access password");
		// an administrator of the light server may list its sessions
		click(pane, "Allow access to private keys");
		click(pane, "Start local server");
		assertTrue(drv.client.serverlight.isRunning());

		Process other = ServerProcess.startOtherClient(tmp.newFolder("other"), port, "bob", "secret");
		assertTrue(TestClients.readUntil(other, "done").contains("connected\n"));
		other.waitFor();

		// a cancelled password leaves the client not connected, and the main window says so
		assertThrows(AssertionError.class, () -> drv.connect(port, "ann", null));
		QApplication.execStatic();
		assertNull(drv.client.conn);
		assertTrue(find(drv.main.statusBar(), QLabel.class).stream().anyMatch(l -> l.text().equals("Not connected")));
		drv.connect(port, "ann", "secret");
		menu(drv.main, "Server", "Server sessions...");
		QTableWidget sessions = findOne(window(ServerSessionsWindow.class), QTableWidget.class);
		assertTrue(sessions.item(0, 0).text().contains("127.0.0.1"));
		menu(drv.main, "Server", "Disconnect");
		assertFalse(drv.client.connectionReady());

		click(pane, "Shut down local server");
		// the port is released once its listener thread has seen the socket closed
		for (int i = 0; i < 50 && drv.client.serverlight.isRunning(); i++)
			Thread.sleep(100);
		assertFalse(drv.client.serverlight.isRunning());
	}
}
