/*
 * Modal editor for a map of role permissions, shown as a table with one checkbox column per
 * permission bit, a read-only Inherits column and a read-only Role column. The constructor copies
 * each incoming entry into mapRolePerm. updateTableOfPermissions rebuilds the table from that map,
 * and storeInDP goes the other way, rebuilding the map from the checkboxes and the hidden item
 * data. Every action calls storeInDP first, so checkbox edits survive the next table rebuild. run
 * blocks in exec and returns the edited map only if OK was pressed.
 */
package org.pelretra.labnote.qtclient.permissions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.core.Qt.CheckState;
import com.trolltech.qt.core.Qt.ItemFlag;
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
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * 
 * Edit the list of RolePermissions
 */
public class RolePermissionsDialog extends QDialog {
	/**
	 * Passed on to the role picker and the inheritance dialog.
	 */
	private Client client;

	/**
	 * Set only by actionOK; run uses it to choose between returning the map and null, so closing
	 * the window any other way counts as Cancel.
	 */
	private boolean wasOK = false;

	/** map of permissions, we edit this. */
	private Map<RoleID, RolePermission> mapRolePerm = new TreeMap<RoleID, RolePermission>();

	private List<PermissionBit> permissionNames() {
		return RolePermission.permissionNames();
	}

	private final QTableWidget tablePermissions;
	private final String strAddRole = tr("Add role");
	private final String strRemoveRole = tr("Remove role");
	private final String strEditInherit = tr("Change inheritance");
	private final String strOK = tr("OK");
	private final String strCancel = tr("Cancel");

	private final QPushButton bAddRole = new QPushButton(new QIcon(
			QtLabstoryResource.roleAdd), strAddRole, this);
	private final QPushButton bRemoveRole = new QPushButton(new QIcon(
			QtLabstoryResource.roleDelete), strRemoveRole, this);
	private final QPushButton bEditInherit = new QPushButton(new QIcon(
			QtLabstoryResource.roleGroup), strEditInherit, this);
	private final QPushButton bOK = new QPushButton(strOK, this);
	private final QPushButton bCancel = new QPushButton(strCancel, this);

	/**
	 * @param rplist
	 *            - each will be cloned, so we don't need to bother about issues
	 *            with changing them.
	 */
	private RolePermissionsDialog(Client client,
			Map<RoleID, RolePermission> rplist) {
		// Each value goes through the RolePermission copy constructor into a new TreeMap, so
		// neither the caller's map nor its values are the objects edited here.
		for (RoleID id : rplist.keySet()) {
			mapRolePerm.put(id, new RolePermission(rplist.get(id)));
		}
		this.client = client;

		// Header order fixes the column layout used everywhere else: permission bits at 0..n-1,
		// Inherits at n, Role at n+1; with three bits, Inherits is column 3 and Role is column 4.
		LinkedList<String> header = new LinkedList<String>();
		for (PermissionBit b : permissionNames())
			header.add(b.toString());
		header.add(tr("Inherits"));
		header.add(tr("Role"));
		tablePermissions = new QTableWidget();
		tablePermissions.setColumnCount(header.size());
		tablePermissions.setShowGrid(false);
		tablePermissions.setHorizontalHeaderLabels(header);
		tablePermissions.verticalHeader().hide();
		tablePermissions.horizontalHeader().setStretchLastSection(true);
		tablePermissions.setAlternatingRowColors(true);
		tablePermissions.setSortingEnabled(true);
		// Selecting a cell selects its whole row, so the row's selectable Inherits and Role items
		// show up in selectedItems.
		tablePermissions
				.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		tablePermissions.horizontalHeader().setResizeMode(
				QHeaderView.ResizeMode.ResizeToContents);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(bAddRole);
		layoutButtons.addWidget(bRemoveRole);
		layoutButtons.addWidget(bEditInherit);
		layoutButtons.addStretch();
		layoutButtons.addWidget(bOK);
		layoutButtons.addWidget(bCancel);

		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		bAddRole.clicked.connect(this, "actionAddRole()");
		bRemoveRole.clicked.connect(this, "actionRemoveRole()");
		bEditInherit.clicked.connect(this, "actionEditInherit()");

		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(tablePermissions);
		totalLayout.addLayout(layoutButtons);
		totalLayout.addWidget(new QLabel("a: " + tr("Administrator")));
		totalLayout.addWidget(new QLabel("c: " + tr("Create new documents")));

		setLayout(totalLayout);
		updateTableOfPermissions();
		this
				.setWindowTitle(QtProgramInfo.programName + " - "
						+ tr("Role permissions"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(600);
		setModal(true);
	}

	/**
	 * Wraps a checkbox with stretches above and below so it sits vertically centered in its cell;
	 * storeInDP casts every permission cell widget back to this type to read the checkbox.
	 */
	private static class CenterCB extends QWidget {
		public QCheckBox cb = new QCheckBox();

		public CenterCB() {
			QVBoxLayout layout = new QVBoxLayout();
			layout.addStretch();
			layout.addWidget(cb);
			layout.addStretch();
			setLayout(layout);
		}
	}

	/**
	 * Populate the QTableWidget
	 */
	private void updateTableOfPermissions() {
		List<PermissionBit> permname = permissionNames();
		final int inhCol = permname.size(), roleCol = inhCol + 1; // column
		// numbers

		tablePermissions.setSortingEnabled(false);
		// Sorting is switched off first because, with sorting on, setting an item can move its
		// row, and the row index used by the following setItem calls would then point at another
		// row; it is switched back on at the end.
		while (tablePermissions.rowCount() > 0)
			tablePermissions.removeRow(0);
		for (RoleID role : mapRolePerm.keySet()) {
			RolePermission rp = mapRolePerm.get(role);
			int row = tablePermissions.rowCount();
			tablePermissions.insertRow(row);
			for (int i = 0; i < permname.size(); i++) {
				CenterCB w = new CenterCB();
				// Each checkbox starts from the matching bit of this role's stored permissions.
				w.cb.setChecked(rp.bits.isSet(permname.get(i)));
				tablePermissions.setCellWidget(row, i, w);
			}
			tablePermissions.setItem(row, inhCol, new QTableWidgetItem(
					LabnoteUtil.commaSeparateOrNone(rp.inherits)));
			// Selectable and enabled but not editable: inheritance changes only through
			// actionEditInherit.
			tablePermissions.item(row, inhCol).setFlags(
					new ItemFlag[] { ItemFlag.ItemIsSelectable,
							ItemFlag.ItemIsEnabled });
			// The Set itself is kept in UserRole so storeInDP can read it back; the displayed text
			// is only its comma-separated rendering.
			tablePermissions.item(row, inhCol).setData(
					Qt.ItemDataRole.UserRole, rp.inherits);

			tablePermissions.setItem(row, roleCol, new QTableWidgetItem(role
					.toString()));
			tablePermissions.item(row, roleCol).setFlags(
					new ItemFlag[] { ItemFlag.ItemIsSelectable,
							ItemFlag.ItemIsEnabled });
			// The role is stored as a string and read back with RoleID.parseID, so parseID must
			// accept what toString produces.
			tablePermissions.item(row, roleCol).setData(
					Qt.ItemDataRole.UserRole, role.toString());
		}
		tablePermissions.setSortingEnabled(true);
		tablePermissions.resizeColumnsToContents();
	}

	/**
	 * Collect the roles of the selected rows
	 */
	@SuppressWarnings("unchecked")
	private Collection<RoleID> getCurrentlySelectedProfiles() {
		final int roleCol = permissionNames().size() + 1;

		HashSet<RoleID> rows = new HashSet<RoleID>();
		// selectedItems returns table items, not the checkbox widgets, and one selected row gives
		// both its Inherits and Role items; the HashSet reduces these to one RoleID per row.
		for (QTableWidgetItem i : tablePermissions.selectedItems())
			rows.add(RoleID.parseID((String) tablePermissions.item(i.row(),
					roleCol).data(Qt.ItemDataRole.UserRole)));
		return rows;
	}

	public void actionAddRole() {
		RoleID r = PickRoleDialog.run(client);
		// A null pick or a role already in the map leaves the map and the table unchanged.
		if (r != null && !mapRolePerm.containsKey(r)) {
			// Save the checkbox state before the rebuild, or edits made since the last rebuild
			// would be lost.
			storeInDP();
			mapRolePerm.put(r, new RolePermission());
			updateTableOfPermissions();
		}
	}

	/**
	 * Store the table into mapRolePerm.
	 */
	@SuppressWarnings("unchecked")
	private void storeInDP() {
		// The map is rebuilt entirely from the table rows, so a role without a row disappears from
		// it.
		mapRolePerm.clear();
		final int inhCol = permissionNames().size(), roleCol = permissionNames()
				.size() + 1;
		for (int row = 0; row < tablePermissions.rowCount(); row++) {
			RolePermission rp = new RolePermission();
			for (int i = 0; i < permissionNames().size(); i++) {
				CenterCB cb = (CenterCB) tablePermissions.cellWidget(row, i);
				// A bit is set only when its checkbox is fully Checked.
				rp.bits.set(permissionNames().get(i), cb.cb.checkState() == CheckState.Checked);
			}
			Set<RoleID> inh = (Set<RoleID>) tablePermissions.item(row, inhCol).data(Qt.ItemDataRole.UserRole);
			rp.inherits.addAll(inh);
			RoleID role = RoleID.parseID((String) tablePermissions.item(row,
					roleCol).data(Qt.ItemDataRole.UserRole));
			mapRolePerm.put(role, rp);
		}
	}

	public void actionRemoveRole() {
		// Store first, so edits on the remaining rows survive the rebuild.
		storeInDP();
		for (RoleID r : getCurrentlySelectedProfiles())
			mapRolePerm.remove(r);
		updateTableOfPermissions();
	}

	/** open a dialog to edit which roles the selected role inherits from. */
	public void actionEditInherit() {
		storeInDP();
		// Acts only when exactly one distinct role is selected; zero or several selected roles do
		// nothing.
		if (getCurrentlySelectedProfiles().size() == 1) {
			RoleID id = getCurrentlySelectedProfiles().iterator().next();
			// The dialog gets the RolePermission object held in mapRolePerm, and the table is then
			// rebuilt from the map to show the result.
			RoleInheritanceDialog.run(client, mapRolePerm.get(id));
			updateTableOfPermissions();
		}
	}

	public void actionOK() {
		storeInDP();
		wasOK = true;
		close();
	}

	public void actionCancel() {
		storeInDP();
		close();
	}

	/**
	 * @return the modified data structure on OK, or null on Cancel.
	 */
	public static Map<RoleID, RolePermission> run(Client client,
			Map<RoleID, RolePermission> dp) {
		// exec blocks until actionOK or actionCancel closes the dialog.
		RolePermissionsDialog w = new RolePermissionsDialog(client, dp);
		w.exec();
		if (w.wasOK)
			return w.mapRolePerm;
		else
			return null;
	}
}
