/*
 * Drives the main window's profiles pane against a real server process, checking each effect in
 * the client's author storage. A new author is created, tagged, has its key exported and is saved
 * as a gift file. The profile is then uploaded, deleted locally and downloaded again, deleted once
 * more and restored from the gift file with its secret key re-imported. Each StandInAnswers entry
 * is queued before the action that opens the matching prompt, so queue order follows prompt order.
 */
package org.pelretra.labnote.qtclient.profiles;

import static org.junit.Assert.*;
import static org.pelretra.labnote.qtclient.MainWindowDriver.*;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.MainWindowDriver;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.server.ServerProcess;

import com.trolltech.qt.gui.*;

/**
 * The profiles pane of the main window: new author, attributes, keys, gift files, and upload and
 * download with a server
 */
public class ProfilesPaneTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final AuthorID BOB = new AuthorID("Bob Builder", "bob@example.com");

	/**
	 * Builds a dialog action that accepts whatever dialog it is handed by clicking its OK button,
	 * so the dialog's defaults are kept.
	 */
	private static StandInAnswers.DialogAction ok() {
		return new StandInAnswers.DialogAction() {
			public void run(QDialog d) {
				click(d, "OK");
			}
		};
	}

	@Test
	public void authorsKeysGiftFilesAndServer() throws Exception {
		// The server must outlive every step below, so it is stopped only in the finally block,
		// even when an assertion fails.
		ServerProcess server = new ServerProcess(tmp, null, null, null).start();
		try {
			MainWindowDriver drv = new MainWindowDriver(tmp.newFolder("client"), "Ann Author");
			drv.connect(server.port, "admin", "changeme");
			UserProfilesPane pane = findOne(drv.main, UserProfilesPane.class);
			QTableWidget list = findOne(pane, QTableWidget.class);

			// The five line edits are filled in the order find returns them: first name, last
			// name, email, then the password twice, which must match.
			click(pane, "New");
			DialogNewAuthor dialog = window(DialogNewAuthor.class);
			List<QLineEdit> fields = find(dialog, QLineEdit.class);
			String[] values = { "Bob", "Builder", "bob@example.com", "pw", "pw" };
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			click(dialog, "OK");
			QApplication.execStatic();
			// The new author's profile is looked up by the BOB id, so the names typed above must
			// produce exactly that AuthorID.
			assertTrue(drv.client.authorStorage.getProfile(BOB).key.hasSecretKey());

			selectRow(list, "Bob Builder");
			click(pane, "Show profile");
			// Queued before the attributes window opens; the Tag menu entry takes this text as the
			// tag it adds to the favourites.
			StandInAnswers.add("cells");
			UserAttributesWindow attributes = window(UserAttributesWindow.class);
			menu(findOne(attributes, QPushButton.class), "Tag");
			QApplication.execStatic();
			click(attributes, "Close");
			assertTrue(drv.client.authorStorage.getProfile(BOB).hasFavourite(new TagID("cells")));

			File keys = tmp.newFolder("keys");
			selectRow(list, "Bob Builder");
			// Answers the folder prompt of Export key, so the key file lands in the keys folder
			// that is checked below.
			StandInAnswers.add(keys.getPath());
			click(pane, "Export key");
			assertTrue(keys.list().length > 0);

			File gift = new File(tmp.getRoot(), "bob.labgift");
			click(pane, "Export profile");
			// Queued after Export profile but before Save as gift file, because only the gift
			// window's save button asks for the file path.
			StandInAnswers.add(gift.getPath());
			click(window(GiftFileWindow.class), "Save as gift file");
			assertTrue(gift.length() > 0);

			// The upload dialog is accepted with its defaults, which determine what the downloaded
			// profile holds further down.
			StandInAnswers.add(ok());
			click(pane, "Upload");
			selectRow(list, "Bob Builder");
			// Yes answers the delete confirmation; without it the profile would stay and the null
			// check would fail.
			StandInAnswers.add(QMessageBox.StandardButton.Yes);
			click(pane, "Delete");
			assertNull(drv.client.authorStorage.getProfile(BOB));
			QApplication.execStatic();
			selectRow(list, "Bob Builder");
			click(pane, "Download");
			assertNotNull(drv.client.authorStorage.getProfile(BOB));
			// uploaded with the dialog's defaults: with its public key, without the secret key
			assertFalse(drv.client.authorStorage.getProfile(BOB).key.hasSecretKey());

			selectRow(list, "Bob Builder");
			StandInAnswers.add(QMessageBox.StandardButton.Yes);
			click(pane, "Delete");
			StandInAnswers.add(gift.getPath());
			// The queued gift path answers the file prompt opened by this menu entry.
			menu(drv.main, "File", "Open gift file...");
			GiftFileWindow w = window(GiftFileWindow.class);
			QTableWidget objects = findOne(w, QTableWidget.class);
			// Selects the first row, the only object the gift file was saved with, before
			// importing.
			objects.setCurrentIndex(objects.model().index(0, 0));
			click(w, "Import selected");
			AuthorProfile bob = drv.client.authorStorage.getProfile(BOB);
			assertEquals(BOB, bob.authorID);

			QApplication.execStatic();
			selectRow(list, "Bob Builder");
			// Re-imports from the folder written by Export key; the profile from the gift file
			// alone is not expected to carry the secret key.
			StandInAnswers.add(keys.getPath());
			click(pane, "Import key");
			assertTrue(drv.client.authorStorage.getProfile(BOB).key.hasSecretKey());
		} finally {
			server.stop();
		}
	}
}
