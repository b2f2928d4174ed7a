/*
 * Edits which roles a RolePermission inherits, using two sorted sets. rolesHave starts from
 * rp.inherits and rolesAvailable from the server's role list. The add and remove actions move
 * RoleIDs between the sets, and buildListWidgets then redraws both lists from them. Only actionOK
 * writes back, by replacing rp.inherits in place, so Cancel leaves rp unchanged. main opens the
 * dialog on its own, with no client and an empty RolePermission.
 */
package org.pelretra.labnote.qtclient.permissions;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class RoleInheritanceDialog extends QDialog {
	private QListWidget listRolesAvailable = new QListWidget(),
			listRolesHave = new QListWidget();
	private QLineEdit tfRole = new QLineEdit();
	private final String strOK = tr("OK"), strCancel = tr("Cancel");
	private final QPushButton bOK = new QPushButton(strOK, this),
			bCancel = new QPushButton(strCancel, this),
			bAdd = new QPushButton("<<", this),
			bRemove = new QPushButton(">>", this);

	/**
	 * TreeSets keep each side sorted by RoleID ordering and free of duplicates. They are the
	 * source of truth, and the list widgets are only redrawn views of them.
	 */
	private TreeSet<RoleID> rolesHave = new TreeSet<RoleID>(),
			rolesAvailable = new TreeSet<RoleID>();

	private RolePermission rp;

	/**
	 * Both lists are emptied and refilled in set order, with each item's UserRole holding the role
	 * text that the add and remove actions parse back into a RoleID.
	 */
	private void buildListWidgets() {
		while (listRolesAvailable.count() > 0) {
			listRolesAvailable.takeItem(0);
		}
		while (listRolesHave.count() > 0) {
			listRolesHave.takeItem(0);
		}

		for (RoleID e : rolesAvailable) {
			QListWidgetItem item = new QListWidgetItem(e.toString());
			item.setData(Qt.ItemDataRole.UserRole, e.toString());
			listRolesAvailable.addItem(item);
		}
		for (RoleID e : rolesHave) {
			QListWidgetItem item = new QListWidgetItem(e.toString());
			item.setData(Qt.ItemDataRole.UserRole, e.toString());
			listRolesHave.addItem(item);
		}
	}

	private RoleInheritanceDialog(Client client, RolePermission rp) {
		this.rp = rp;
		// The server's roles are not filtered against this set, so a role already inherited can
		// also appear under Available.
		rolesHave.addAll(rp.inherits);

		try {
			// The null check lets main run the dialog without a client, and it then shows an empty
			// Available list.
			if (client != null && client.connectionReady()) {
				rolesAvailable.addAll(client.conn.getRoles());
			}
		} catch (IOException e) {
			rolesAvailable.add(new RoleID(tr("Server I/O error")));
		}

		buildListWidgets();
		listRolesAvailable.selectionModel().selectionChanged.connect(this,
				"actionSelection()");
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		bAdd.clicked.connect(this, "actionAdd()");
		bRemove.clicked.connect(this, "actionRemove()");

		QVBoxLayout arrowlayout = new QVBoxLayout();
		arrowlayout.addWidget(bAdd);
		arrowlayout.addWidget(bRemove);

		QVBoxLayout layoutAvailable = new QVBoxLayout();
		layoutAvailable.addWidget(listRolesAvailable);
		layoutAvailable.addWidget(tfRole);

		QHBoxLayout tothlayout = new QHBoxLayout();
		tothlayout.addWidget(QTutil.withinTitledFrame(tr("Inherits"),
				listRolesHave));
		tothlayout.addLayout(arrowlayout);
		tothlayout.addWidget(QTutil.withinTitledFrame(tr("Available"),
				layoutAvailable));

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(bOK);
		layoutButtons.addWidget(bCancel);

		QVBoxLayout layoutTotal = new QVBoxLayout();
		layoutTotal.addLayout(tothlayout);
		layoutTotal.addLayout(layoutButtons);

		setLayout(layoutTotal);

		setWindowTitle(QtProgramInfo.programName + " - "
				+ tr("Select roles to inherit"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(300);
		setMinimumHeight(300);
		setModal(true);
		show();
	}

	public void actionSelection() {
		for (QListWidgetItem i : listRolesAvailable.selectedItems()) {
			String data = (String) i.data(Qt.ItemDataRole.UserRole);
			tfRole.setText(data);
		}
	}

	public void actionOK() {
		// The inherits collection is cleared and refilled rather than replaced, so the caller's rp
		// object sees the new contents.
		rp.inherits.clear();
		rp.inherits.addAll(rolesHave);
		close();
	}

	public void actionCancel() {
		close();
	}

	/**
	 * A non-empty field takes priority over the selection. Because selecting an item copies its
	 * text into tfRole, a click then << usually takes the field branch. For example, selecting
	 * "lab" fills the field, and << moves RoleID "lab" into rolesHave and clears the field. Only
	 * with an empty field are all selected Available items moved.
	 */
	public void actionAdd() {
		if (tfRole.text().equals("")) {
			LinkedList<RoleID> roles = new LinkedList<RoleID>();
			for (QListWidgetItem i : listRolesAvailable.selectedItems()) {
				RoleID role = new RoleID(
						(String) i.data(Qt.ItemDataRole.UserRole));
				roles.add(role);
			}
			rolesHave.addAll(roles);
			rolesAvailable.removeAll(roles);
		} else {
			RoleID r = new RoleID(tfRole.text());
			rolesHave.add(r);
			rolesAvailable.remove(r);
			tfRole.setText("");
		}
		buildListWidgets();
	}

	/**
	 * Moves each selected inherited role back to rolesAvailable, then redraws both lists.
	 */
	public void actionRemove() {
		LinkedList<RoleID> roles = new LinkedList<RoleID>();
		for (QListWidgetItem i : listRolesHave.selectedItems()) {
			RoleID role = new RoleID((String) i.data(Qt.ItemDataRole.UserRole));
			roles.add(role);
			rolesAvailable.addAll(roles);
			rolesHave.removeAll(roles);
		}
		buildListWidgets();
	}

	/**
	 * Returns nothing. The only result is the change actionOK makes to rp.
	 */
	public static void run(Client client, RolePermission rp) {
		RoleInheritanceDialog d = new RoleInheritanceDialog(client, rp);
		d.exec();
	}

	/**
	 * QApplication is initialized before run, since a dialog's widgets need the application object
	 * to exist.
	 */
	public static void main(String[] args) {
		RolePermission rp = new RolePermission();
		QApplication.initialize(QtProgramInfo.programName, args);
		QCoreApplication.setApplicationName(QtProgramInfo.programName);
		run(null, rp);
	}
}
