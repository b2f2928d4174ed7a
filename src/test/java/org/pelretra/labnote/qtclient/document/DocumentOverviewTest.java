/*
 * Runs the documents overview of a client with no server through a ScreenDriver and checks each
 * action's effect. The effects are checked in the document list's row count, the client's signed
 * state and the storage's revision status. Dialogs are answered ahead of time through
 * StandInAnswers, and waits run the GUI queue until a condition asked on the GUI thread holds. The
 * second test checks QtAsynchUpdater alone: an update asked for while one is running must run
 * after it, not beside it.
 */
package org.pelretra.labnote.qtclient.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.pelretra.labnote.qtclient.document.ScreenDriver.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.SignedState;
import org.pelretra.labnote.qtclient.docsection.signature.DialogSignMultiple;
import org.pelretra.labnote.qtclient.document.search.OptionalDateRangeWidget;
import org.pelretra.labnote.qtclient.document.search.WidgetFavourites;
import org.pelretra.labnote.qtclient.document.search.WidgetTabAdvancedSearch;
import org.pelretra.labnote.qtclient.document.search.WidgetTabMinimalSearchFilter;
import org.pelretra.labnote.qtclient.qtutil.QtAsynchUpdater;
import org.pelretra.labnote.qtclient.revisions.WindowRevisionsEditor;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDateEdit;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.StandInAnswers;

/**
 * Without a server: the documents overview makes, opens, signs, commits and deletes
 * documents, shows the version graph, and its search panel and favourites filter the list.
 */
public class DocumentOverviewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void overviewActionsAndSearch() throws Exception {
		// The driver starts a client in a fresh folder with the author "Ann Author" and shows its
		// main window.
		ScreenDriver s = new ScreenDriver(tmp.newFolder());
		// Saved with one Text section and closed. waitForDocuments keeps asking the pane to
		// refresh until the list shows that many rows.
		s.newDocument("Buffer recipe", "Text").close();
		s.waitForDocuments(1);

		// The id is kept so the signed state can be read from the client later.
		DocumentID recipe = s.select("Buffer recipe");
		// The next action shows a progress dialog; this answer runs the GUI queue until the
		// dialog's task hides it.
		StandInAnswers.add(untilClosed());
		menuBar(s.main, "Document", "New from template");
		DocumentWindow w = window(DocumentWindow.class);
		// The copy made from the template holds one document object.
		assertEquals(1, w.getDocument().getObjectCount());
		setTitle(w, "From template");
		menuBar(w, "Document", "Save");
		w.close();
		s.waitForDocuments(2);

		assertEquals("Buffer recipe", s.open("Buffer recipe").getDocument().info.title);
		window(DocumentWindow.class).close();

		// signed with the key's password
		StandInAnswers.add(untilClosed());
		menuBar(s.main, "Document", "Sign");
		DialogSignMultiple sign = window(DialogSignMultiple.class);
		find(sign, QLineEdit.class).setText("secret");
		button(sign, "Sign").click();
		waitFor(() -> s.client.getDocument(recipe).info.revstatus.getSignedState() == SignedState.Signed);

		DocumentID id = s.select("From template");
		// After commit the storage must report the document as unmodified.
		menuBar(s.main, "Document", "Commit");
		assertFalse(s.client.storage.getRevisionStatus(id).isModified());
		s.select("From template");
		menuBar(s.main, "Document", "Version graph");
		window(WindowRevisionsEditor.class).close();

		// minimal search, then a date range from next year, then a boolean query
		QLineEdit text = find(find(s.main, WidgetTabMinimalSearchFilter.class), QLineEdit.class);
		text.setText("template");
		// setText alone starts no search, so the return key signal is emitted by hand; only "From
		// template" matches "template".
		text.returnPressed.emit();
		s.waitForDocuments(1);
		OptionalDateRangeWidget range = find(s.main, OptionalDateRangeWidget.class);
		// The range starts on 1 January of next year, so no document made during this test falls
		// in it once the checkbox turns the range on.
		find(range, QDateEdit.class).setDate(new QDate(QDate.currentDate().year() + 1, 1, 1));
		find(range, QCheckBox.class).click();
		s.waitForDocuments(0);
		WidgetTabAdvancedSearch bool = find(s.main, WidgetTabAdvancedSearch.class);
		// The boolean query replaces the narrower filters, so only "Buffer recipe" matches
		// "title:buffer".
		find(bool, QLineEdit.class).setText("title:buffer");
		button(bool, "Search").click();
		s.waitForDocuments(1);

		// that search kept as a favourite, which filters the list again later
		StandInAnswers.add("Buffers");
		button(s.main, "Store current search").click();
		WidgetFavourites favourites = find(s.main, WidgetFavourites.class);
		// Waits until the favourites panel holds more than one button; "Buffers" is clicked below.
		waitFor(() -> findAll(favourites, QPushButton.class).size() > 1);
		// The wider query lists both documents, and the favourite then brings back its own query
		// and one row.
		find(bool, QLineEdit.class).setText("title:template OR title:buffer");
		button(bool, "Search").click();
		s.waitForDocuments(2);
		button(favourites, "Buffers").click();
		s.waitForDocuments(1);

		button(bool, "Search").click();
		s.waitForDocuments(2);
		s.select("From template");
		// Yes answers the delete confirmation, leaving one document.
		StandInAnswers.add(QMessageBox.StandardButton.Yes);
		menuBar(s.main, "Document", "Delete locally");
		s.waitForDocuments(1);
	}

	/** A list refresh asked for during a pass is one more pass of the same thread, never a second one at once */
	@Test
	public void refreshDuringAPassRunsAfterIt() throws Exception {
		// running counts passes in progress, and most keeps the highest value running ever
		// reached.
		QtAsynchUpdater updater = new QtAsynchUpdater();
		AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
		CountDownLatch started = new CountDownLatch(1), passes = new CountDownLatch(2);
		Runnable pass = () -> {
			// If a second pass started while the first slept, running would reach 2 here and most
			// would keep it.
			most.accumulateAndGet(running.incrementAndGet(), Math::max);
			started.countDown();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			running.decrementAndGet();
			passes.countDown();
		};
		updater.update(pass);
		// The second update is asked for only once the first pass has begun, inside its 300 ms
		// sleep.
		started.await();
		updater.update(pass);
		// Both passes must end within 10 s, and with most at 1 they never overlapped.
		assertTrue(passes.await(10, TimeUnit.SECONDS));
		assertEquals(1, most.get());
	}
}
