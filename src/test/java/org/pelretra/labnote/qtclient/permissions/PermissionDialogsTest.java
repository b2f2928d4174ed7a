/*
 * Connects to a new server, creates and uploads a document, then changes permissions through the
 * Document and Server menus. It checks the results through the client's server connection. Answers
 * for the role picker and the inheritance dialog are queued from inside the outer dialog's answer,
 * just before the button that opens them.
 */
package org.pelretra.labnote.qtclient.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.qtclient.document.ScreenDriver.*;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.qtclient.document.ScreenDriver;

import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.StandInAnswers;

/**
 * The document permissions dialog and the role permissions dialog, with the inheritance
 * dialog, change the server's permission store.
 */
public class PermissionDialogsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Adds a role through the role picker, typed */
	private static void addRole(QDialog d, String role) {
		// Queued before Add role is clicked, so the picker that click opens gets the typed role.
		StandInAnswers.add((StandInAnswers.DialogAction) p -> {
			find(p, QLineEdit.class).setText(role);
			button(p, "OK").click();
		});
		button(d, "Add role").click();
	}

	/** Ticks the checkbox of a bit in the only row of a permissions table */
	private static void tick(QDialog d, int column) {
		QTableWidget t = find(d, QTableWidget.class);
		// The checkbox sits inside the cell widget, not in the table item, so it is searched for
		// below that widget.
		find(t.cellWidget(0, column), QCheckBox.class).setChecked(true);
	}

	@Test
	public void dialogsChangeThePermissionStore() throws Exception {
		ScreenDriver s = new ScreenDriver(tmp.newFolder());
		try {
			s.connectToNewServer(tmp.newFolder());
			s.newDocument("Shared plan").close();
			s.waitForDocuments(1);
			DocumentID id = s.select("Shared plan");
			// Uploading puts the document on the server, whose permissions are changed next.
			button(s.main, "Upload").click();

			s.select("Shared plan");
			StandInAnswers.add((StandInAnswers.DialogAction) d -> {
				addRole(d, "u:guest");
				tick(d, 1);
				button(d, "OK").click();
			});
			menuBar(s.main, "Document", "Permissions...");
			DocumentPermission dp = s.client.conn.getDocumentPermissions(id);
			assertEquals(Collections.singleton(DocumentPermission.READ), dp.permissionsForRole.get(RoleID.GUEST).getAllBits());

			StandInAnswers.add((StandInAnswers.DialogAction) d -> {
				addRole(d, "g:lab");
				tick(d, 1);
				// Selects row 0 at column 3 before Change inheritance, because that dialog acts on
				// the current row.
				find(d, QTableWidget.class).setCurrentCell(0, 3);
				StandInAnswers.add((StandInAnswers.DialogAction) i -> {
					find(i, QLineEdit.class).setText("u:guest");
					// The << button moves the typed role into the inherited list before OK.
					button(i, "<<").click();
					button(i, "OK").click();
				});
				button(d, "Change inheritance").click();
				button(d, "OK").click();
			});
			menuBar(s.main, "Server", "Role permissions...");
			RolePermission rp = s.client.conn.getRolePermissions().get(RoleID.parseID("g:lab"));
			// In the role table, column 1 sets CREATEDOCUMENT.
			assertTrue(rp.bits.isSet(RolePermission.CREATEDOCUMENT));
			assertEquals(Collections.singleton(RoleID.GUEST), rp.inherits);
		} finally {
			// Runs in finally, so the server stops even when an assertion fails.
			s.stopServer();
		}
	}
}
