/*
 * Edits a private copy of a document's per-role permissions in a modal table. Each row is one
 * role, with one checkbox column per permission bit and a final read-only role column.
 * updateTableOfPermissions builds the table from the copy, and storeInDP reads the checkboxes back
 * into it. Every button action first calls storeInDP, then changes the map, then rebuilds the
 * table, so checkbox edits survive a rebuild. run blocks until the dialog closes and returns the
 * edited copy only after OK, otherwise null.
 */
package org.pelretra.labnote.qtclient.permissions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocumentPermissionsDialog extends QDialog {
	private Client client;
	private boolean wasOK = false;
	/**
	 * Working copy of the permissions. The constructor replaces it with a new DocumentPermission
	 * built from the caller's object, so edits touch only this copy until run hands it back.
	 */
	private DocumentPermission dp = new DocumentPermission();

	/**
	 * Fixes the column order. Column i shows permissionNames().get(i), and the role column's index
	 * equals the list size, so the table and storeInDP must both use this same order.
	 */
	private List<PermissionBit> permissionNames() {
		return DocumentPermission.permissionNames();
	};

	private final String strAddRole = tr("Add role"),
			strRemoveRole = tr("Remove role"), strOK = tr("OK"),
			strCancel = tr("Cancel");

	private final QTableWidget tablePermissions;
	private final QPushButton bAddRole = new QPushButton(new QIcon(
			QtLabstoryResource.roleAdd), strAddRole, this), bRemoveRole = new QPushButton(
			new QIcon(QtLabstoryResource.roleDelete), strRemoveRole, this),
			bOK = new QPushButton(strOK, this), bCancel = new QPushButton(
					strCancel, this);

	private DocumentPermissionsDialog(Client client, DocumentPermission dp) {
		this.dp = new DocumentPermission(dp);
		this.client = client;

		List<String> header = new LinkedList<String>();
		for (PermissionBit s : permissionNames()) {
			header.add(s.toString());
		}
		// The role column is added last, so with, say, six bits it is column 6, the value every
		// method computes as roleCol.
		header.add(tr("Role"));

		tablePermissions = new QTableWidget();
		tablePermissions.setColumnCount(header.size());
		tablePermissions.setShowGrid(false);
		tablePermissions.setHorizontalHeaderLabels(header);
		tablePermissions.verticalHeader().hide();
		tablePermissions.horizontalHeader().setStretchLastSection(true);
		tablePermissions.setAlternatingRowColors(true);
		tablePermissions.setSortingEnabled(true);
		tablePermissions
				.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		tablePermissions.horizontalHeader().setResizeMode(
				QHeaderView.ResizeMode.ResizeToContents);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(bAddRole);
		layoutButtons.addWidget(bRemoveRole);
		layoutButtons.addStretch();
		layoutButtons.addWidget(bOK);
		layoutButtons.addWidget(bCancel);

		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		bAddRole.clicked.connect(this, "actionAddRole()");
		bRemoveRole.clicked.connect(this, "actionRemoveRole()");

		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(tablePermissions);
		totalLayout.addLayout(layoutButtons);
		totalLayout.addWidget(new QLabel("v: " + tr("Visible to user")));
		totalLayout.addWidget(new QLabel("r: " + tr("Read access")));
		totalLayout.addWidget(new QLabel("e: "
				+ tr("Restricted editing access")));
		totalLayout.addWidget(new QLabel("E: " + tr("Full editing access")));
		totalLayout.addWidget(new QLabel("d: "
				+ tr("Able to delete document")));
		totalLayout.addWidget(new QLabel("s: "
				+ tr("Can share permissions with other roles")));
		setLayout(totalLayout);

		updateTableOfPermissions();

		setWindowTitle(QtProgramInfo.programName + " - "
				+ tr("Document permissions"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(600);
		setModal(true);
	}

	private static class CenterCB extends QWidget {
		public QCheckBox cb = new QCheckBox();

		public CenterCB() {
			QVBoxLayout layout = new QVBoxLayout();
			layout.addStretch();
			layout.addWidget(cb);
			layout.addStretch();
			setLayout(layout);
		}
	};

	private void updateTableOfPermissions() {
		List<PermissionBit> permname = permissionNames();
		int roleCol = permname.size();
		// Sorting is off while rows are filled, because a sorting table can move a row as items
		// are set, and later setItem calls for the same row index would land in the wrong row.
		tablePermissions.setSortingEnabled(false);

		// Clears every row before rebuilding, so the table always mirrors dp exactly.
		while (tablePermissions.rowCount() > 0) {
			tablePermissions.removeRow(0);
		}
		for (RoleID role : dp.permissionsForRole.keySet()) {
			PermissionSet perm = dp.permissionsForRole.get(role);
			int row = tablePermissions.rowCount();
			tablePermissions.insertRow(row);
			for (int i = 0; i < roleCol; i++) {
				CenterCB w = new CenterCB();
				w.cb.setChecked(perm.isSet(permname.get(i)));
				tablePermissions.setCellWidget(row, i, w);
			}
			tablePermissions.setItem(row, roleCol, new QTableWidgetItem(role
					.toString()));
			tablePermissions.item(row, roleCol).setFlags(
					new Qt.ItemFlag[] { Qt.ItemFlag.ItemIsSelectable,
							Qt.ItemFlag.ItemIsEnabled });

			// the role id is kept in the item so rows can be mapped back after sorting
			tablePermissions.item(row, roleCol).setData(
					Qt.ItemDataRole.UserRole, role.toString());
		}

		tablePermissions.setSortingEnabled(true);
		tablePermissions.resizeColumnsToContents();
	}

	/**
	 * Returns the roles in the selected rows. Each role is read from the UserRole data of the
	 * role-column item in the selected item's row, and the HashSet drops duplicates when a row has
	 * more than one selected item. No selection gives an empty set.
	 */
	private Collection<RoleID> getCurrentlySelectedProfiles() {
		int roleCol = permissionNames().size();
		Collection<RoleID> rows = new HashSet<RoleID>();
		for (QTableWidgetItem i : tablePermissions.selectedItems()) {
			rows.add(RoleID.parseID((String) tablePermissions.item(i.row(),
					roleCol).data(Qt.ItemDataRole.UserRole)));
		}
		return rows;
	}

	/**
	 * PickRoleDialog returns null on cancel, and then nothing happens. A role already in the map
	 * is ignored. A new role gets a new PermissionSet after storeInDP has saved the current
	 * checkbox states, so those states are not lost.
	 */
	public void actionAddRole() {
		RoleID r = PickRoleDialog.run(client);
		if (r != null) {
			if (!dp.permissionsForRole.containsKey(r)) {
				storeInDP();
				dp.permissionsForRole.put(r, new PermissionSet());
				updateTableOfPermissions();
			}
		}
	}

	/**
	 * Rebuilds the whole map from the table. Rows are walked in their displayed, possibly sorted,
	 * order, and each row's role comes from its own role-column item, so sorting cannot pair the
	 * wrong role with its checkboxes. The cast assumes every permission cell holds a CenterCB, as
	 * updateTableOfPermissions sets up.
	 */
	private void storeInDP() {
		dp.permissionsForRole.clear();
		int roleCol = permissionNames().size();
		for (int row = 0; row < tablePermissions.rowCount(); row++) {
			PermissionSet b = new PermissionSet();
			for (int i = 0; i < roleCol; i++) {
				CenterCB cb = (CenterCB) tablePermissions.cellWidget(row, i);
				b.set(permissionNames().get(i), cb.cb.checkState() == Qt.CheckState.Checked);
			}
			RoleID role = RoleID.parseID((String) tablePermissions.item(row,
					roleCol).data(Qt.ItemDataRole.UserRole));
			dp.permissionsForRole.put(role, b);
		}
	}

	public void actionRemoveRole() {
		// The table is saved first so that unsaved checkbox changes on the remaining rows are kept
		// when the table is rebuilt.
		storeInDP();
		for (RoleID r : getCurrentlySelectedProfiles()) {
			dp.permissionsForRole.remove(r);
		}
		updateTableOfPermissions();
	}

	public void actionOK() {
		storeInDP();
		// wasOK is set before close(), because close() ends exec() and run then reads this flag.
		wasOK = true;
		close();
	}

	public void actionCancel() {
		storeInDP();
		close();
	}

	/**
	 * Blocks in exec() until OK or Cancel closes the dialog. A cancelled or otherwise closed
	 * dialog returns null, and the caller's permissions stay as they were.
	 */
	public static DocumentPermission run(Client client, DocumentPermission dp) {
		DocumentPermissionsDialog w = new DocumentPermissionsDialog(client, dp);
		w.exec();
		if (w.wasOK) {
			return w.dp;
		} else {
			return null;
		}
	}
}
