package org.pelretra.labnote.qtclient.document;

import static org.pelretra.labnote.qtclient.document.ScreenDriver.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry.Exists;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.StandInAnswers;

/**
 * With a server: the documents overview uploads, downloads, synchronizes and deletes on the
 * server.
 */
public class DocumentServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Whether the document is stored locally and remotely as given */
	private static boolean stored(ScreenDriver s, DocumentID id, Exists local, Exists remote) throws Exception {
		for (DocumentSearchResultEntry e : s.client.searchDocuments(null))
			if (e.doc.documentID.equals(id))
				return e.existLocal == local && e.existRemote == remote;
		return local == Exists.NO && remote == Exists.NO;
	}

	@Test(timeout = 120000)
	public void uploadDownloadSynchronizeDelete() throws Exception {
		ScreenDriver s = new ScreenDriver(tmp.newFolder());
		try {
			s.connectToNewServer(tmp.newFolder());
			s.newDocument("Gel run", "Text").close();
			s.waitForDocuments(1);
			DocumentID id = s.select("Gel run");
			button(s.main, "Upload").click();
			waitFor(() -> stored(s, id, Exists.YES, Exists.YES));

			s.select("Gel run");
			StandInAnswers.add(QMessageBox.StandardButton.Yes);
			menuBar(s.main, "Document", "Delete locally");
			waitFor(() -> stored(s, id, Exists.NO, Exists.YES));
			s.select("Gel run");
			button(s.main, "Download").click();
			waitFor(() -> stored(s, id, Exists.YES, Exists.YES));

			// a committed change and one not committed yet are uploaded by synchronizing all
			s.addText("Gel run");
			s.select("Gel run");
			menuBar(s.main, "Document", "Commit");
			s.addText("Gel run");
			waitFor(() -> stored(s, id, Exists.YES, Exists.PARTIAL));
			StandInAnswers.add(QMessageBox.StandardButton.Yes);
			// clicked from the event loop, as in the client: the download it waits for posts GUI work
			QApplication.invokeLater(() -> button(s.main, "Synchronize all").click());
			waitFor(() -> stored(s, id, Exists.YES, Exists.YES) && !s.client.storage.getRevisionStatus(id).isModified());

			s.select("Gel run");
			StandInAnswers.add(QMessageBox.StandardButton.Yes);
			menuBar(s.main, "Document", "Delete on server");
			waitFor(() -> stored(s, id, Exists.YES, Exists.NO));
		} finally {
			s.stopServer();
		}
	}
}
