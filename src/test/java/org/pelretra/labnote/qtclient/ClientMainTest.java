/*
 * Drives a real first start of ClientMain on an empty data dir. A queued dialog action clicks
 * through the setup wizard, and while the wizard is still open it starts a second ClientMain with
 * a gift file, which must hand the file over and exit with 0. After main returns, the test checks
 * the second start's message, the panes and current author in the main window, and that a
 * GiftFileWindow lists the handed-over author. The helpers walk Qt's object tree and the top-level
 * widgets.
 */
package org.pelretra.labnote.qtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.StandInAnswers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;
import org.pelretra.labnote.qtclient.document.DocumentOverviewPane;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.lims.LimsOverviewPane;
import org.pelretra.labnote.qtclient.profiles.UserProfilesPane;

/** A first start with a fresh data dir runs the wizard and opens the main window; a second start hands its file over. */
public class ClientMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The widgets of a type under w, in the order they were laid out */
	static <T> List<T> find(QObject w, Class<T> type) {
		// Depth first, each child is added before its own descendants, so the order follows
		// children(). w itself is never included.
		List<T> found = new ArrayList<T>();
		for (QObject c : w.children()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			found.addAll(find(c, type));
		}
		return found;
	}

	/** Clicks the shown button with that text, as a user would */
	static void click(QWidget w, String text) {
		for (QAbstractButton b : find(w, QAbstractButton.class))
			if (b.isVisible() && b.text().equals(text)) {
				b.click();
				return;
			}
		throw new AssertionError("No button " + text);
	}

	/** The shown window of a type, or null */
	static <T> T window(Class<T> type) {
		// Returns the first matching top-level widget in the order QApplication lists them.
		for (QWidget w : QApplication.topLevelWidgets())
			if (type.isInstance(w))
				return type.cast(w);
		return null;
	}

	@Test
	public void firstStartRunsWizardAndTakesOverASecondStartsFile() throws Exception {
		final File dir = tmp.newFolder("data");
		final File gift = new File(tmp.getRoot(), "ann.labgift");
		GiftObjectAuthor ga = new GiftObjectAuthor();
		// The gift author is a bare profile carrying only an ID, written to ann.labgift before any
		// client starts.
		ga.p = new AuthorProfile();
		ga.p.authorID = new AuthorID("Ann Other", "ann@example.com");
		GiftFile gf = new GiftFile();
		gf.addObject(ga);
		gf.writeFile(gift, ga.p, null, false);

		final StringBuilder second = new StringBuilder();
		// Queued before main runs, so the wizard dialog receives it when it opens.
		StandInAnswers.add((StandInAnswers.DialogAction) d -> {
			try {
				click(d, "Next");
				click(d, "I agree");
				click(d, "Next");
				click(d, "I am a first-time user and wish to create a profile");
				// The five line edits are used by position: first name, last name, e-mail, then
				// the password twice. The combo text checked later joins the first three.
				List<QLineEdit> f = find(d, QLineEdit.class);
				f.get(0).setText("Ada");
				f.get(1).setText("Lovelace");
				f.get(2).setText("ada@example.com");
				f.get(3).setText("secret pass");
				f.get(4).setText("secret pass");
				click(d, "Next");
				// While this instance runs, a second start hands its gift file over
				Process p = TestClients.startJava(ClientMain.class, "-datadir", dir.getPath(), gift.getPath());
				second.append(TestClients.readUntil(p, null));
				assertEquals(second.toString(), 0, p.waitFor());
				// The modal wizard's event loop opens the handed-over file
				long end = System.currentTimeMillis() + 10000;
				// Polls for up to ten seconds, calling QApplication.execStatic every 50 ms so
				// queued events, including the opening of the handed-over file, are processed.
				while (window(GiftFileWindow.class) == null && System.currentTimeMillis() < end) {
					Thread.sleep(50);
					QApplication.execStatic();
				}
				click(d, "Finish");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ClientMain.main(new String[] { "-datadir", dir.getPath() });

		assertTrue(second.toString(), second.toString().contains("Connecting to already a running instance"));
		MainWindow main = window(MainWindow.class);
		// Each of the three overview panes must appear exactly once in the main window.
		for (Class<?> pane : Arrays.asList(DocumentOverviewPane.class, UserProfilesPane.class, LimsOverviewPane.class))
			assertEquals(pane.getSimpleName(), 1, find(main, pane).size());
		List<String> combos = new ArrayList<String>();
		for (QComboBox c : find(main, QComboBox.class))
			combos.add(c.currentText());
		// Some combo box must show the wizard's profile as name and e-mail.
		assertTrue(combos.toString(), combos.contains("Ada Lovelace <ada@example.com>"));
		QTableWidget table = find(window(GiftFileWindow.class), QTableWidget.class).get(0);
		// Exactly one row, the author from the gift file, whose name appears in column 1.
		assertEquals(1, table.rowCount());
		assertTrue(table.item(0, 1).text(), table.item(0, 1).text().contains("Ann Other"));
	}
}
