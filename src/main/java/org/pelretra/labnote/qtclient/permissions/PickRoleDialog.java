/*
 * Modal picker that returns one role. It lists the server's roles when the connection is ready.
 * Selecting a list entry copies its text into an editable field, and OK parses the field's text,
 * so a role typed by hand that is not in the list can also be picked. run returns null when the
 * dialog closes without a valid OK.
 */
package org.pelretra.labnote.qtclient.permissions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class PickRoleDialog extends QDialog {
	private QListWidget listRoles = new QListWidget();
	private QLineEdit tfRole = new QLineEdit();
	private final String strOK = tr("OK"), strCancel = tr("Cancel");
	private final QPushButton bOK = new QPushButton(strOK, this), bCancel = new QPushButton(
			strCancel, this);

	/**
	 * Stays null unless actionOK accepts a non-empty field.
	 */
	private RoleID selRole;

	private PickRoleDialog(Client client) {
		LinkedList<RoleID> roles = new LinkedList<RoleID>();
		// If the connection is not ready, the list stays empty and the user can only type a role.
		// On an IOException the list holds a single entry carrying the error text.
		try {
			if (client.connectionReady()) {
				roles.addAll(client.conn.getRoles());
			}
		} catch (IOException e) {
			roles.add(new RoleID(tr("Server I/O error")));
		}
		for (RoleID e : roles) {
			QListWidgetItem item = new QListWidgetItem(e.toString());
			item.setData(Qt.ItemDataRole.UserRole, e.toString());
			listRoles.addItem(item);
		}

		listRoles.selectionModel().selectionChanged.connect(this,
				"actionSelection()");
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(bOK);
		layoutButtons.addWidget(bCancel);

		QVBoxLayout layoutTotal = new QVBoxLayout();
		layoutTotal.addWidget(listRoles);
		layoutTotal.addWidget(tfRole);
		layoutTotal.addLayout(layoutButtons);

		setLayout(layoutTotal);
		
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Select role"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(300);
		setMinimumHeight(300);
		setModal(true);
		show();
	}

	/**
	 * The field ends up holding the text of the last selected item.
	 */
	public void actionSelection() {
		for (QListWidgetItem i : listRoles.selectedItems()) {
			String data = (String) i.data(Qt.ItemDataRole.UserRole);
			tfRole.setText(data);
		}
	}
	
	public void actionOK() {
		// An empty field leaves the dialog open with selRole still null.
		if (!tfRole.text().equals("")) {
			selRole = RoleID.parseID(tfRole.text());
			close();
		}
	}

	public void actionCancel() {
		close();
	}
	
	public static RoleID run(Client client) {
		PickRoleDialog d = new PickRoleDialog(client);
		d.exec();
		return d.selRole;
	}
}
