/*
 * Starts a server with the ACL access policy, giving u:admin the role bit a before start. Admin
 * uploads a document, grants the guest read and share rights on it, and creates and then changes a
 * role. Guest may then pass on only bits it holds: READ to another role succeeds, while FULLEDIT
 * or reverting the roles is refused. Each change is sent as the old permissions together with the
 * new.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;

/**
 * Role and document permissions read and changed through a server with the ACL policy
 */
public class PermissionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Role ids of the user admin and of a role created during the test.
	 */
	private static final RoleID ADMIN = new RoleID("u:admin"), OTHER = new RoleID("u:other");

	@Test
	public void rolesAndDocumentsUnderACL() throws Exception {
		ServerProcess server = new ServerProcess(tmp, null, "<accesspolicy class=\"AccessPolicyACL\"/>", null);
		// A one-off run of the server that grants u:admin the role bit a; it must happen before
		// start.
		server.run("-addrolebit", "u:admin", "a");
		server.start();
		try {
			Client client = TestClients.start(tmp.newFolder());
			LabstoryDocument doc = new LabstoryDocument(TestClients.newAuthor(client, "Ada Lab").createNewDocumentInfo());
			DocumentID id = doc.info.documentID;
			client.storeDocumentLocally(doc);
			assertTrue(client.commitChangesLocally(id));

			assertNull(ServerProcess.connect(client, server.port, "admin", "changeme"));
			assertTrue(client.conn.getRoles().contains(RoleID.GUEST));
			Map<RoleID, RolePermission> roles = client.conn.getRolePermissions();
			// The bit added above shows up as the ADMIN role permission.
			assertTrue(roles.get(ADMIN).bits.isSet(RolePermission.ADMIN));
			client.conn.uploadDocument(client, null, id);
			// the uploader's role gets the full bits; the guest may read and share
			DocumentPermission perm = client.conn.getDocumentPermissions(id);
			assertTrue(perm.permissionsForRole.get(ADMIN).isSet(DocumentPermission.SHAREPERMISSION));
			client.conn.setPermissionsForDocument(id, perm, with(perm, RoleID.GUEST, DocumentPermission.READ, DocumentPermission.SHAREPERMISSION));
			assertTrue(client.conn.getDocumentPermissions(id).permissionsForRole.get(RoleID.GUEST).isSet(DocumentPermission.READ));
			assertTrue(server.output().contains("Set document permission for " + id + "\n"));
			Map<RoleID, RolePermission> roles2 = client.conn.getRolePermissions();
			RolePermission rp = new RolePermission();
			rp.bits.add(RolePermission.CREATEDOCUMENT);
			roles2.put(OTHER, rp);
			// Sends the old map with the new one; the new map holds the added OTHER role.
			client.conn.setPermissionsForRole(client, roles, roles2);
			assertTrue(client.conn.getRolePermissions().get(OTHER).bits.isSet(RolePermission.CREATEDOCUMENT));
			// an existing role changed
			Map<RoleID, RolePermission> roles3 = client.conn.getRolePermissions();
			roles3.get(OTHER).inherits.add(RoleID.GUEST);
			// A freshly fetched map is passed as the old state, since roles no longer matches the
			// server after the previous change.
			client.conn.setPermissionsForRole(client, client.conn.getRolePermissions(), roles3);
			assertTrue(client.conn.getRolePermissions().get(OTHER).inherits.contains(RoleID.GUEST));
			client.disconnect(null);

			// the guest may share the bits it holds, and nothing more
			assertNull(ServerProcess.connect(client, server.port, "guest", "guest"));
			perm = client.conn.getDocumentPermissions(id);
			// Guest holds READ, so passing it to OTHER is allowed.
			client.conn.setPermissionsForDocument(id, perm, with(perm, OTHER, DocumentPermission.READ));
			perm = client.conn.getDocumentPermissions(id);
			// Three roles now have entries on the document: admin, guest and OTHER.
			assertEquals(3, perm.permissionsForRole.size());
			// Two attempts, each of which must throw PermissionDeniedException: granting FULLEDIT
			// to OTHER, and reverting the roles to the map without OTHER.
			for (int i = 0; i < 2; i++)
				try {
					if (i == 0)
						client.conn.setPermissionsForDocument(id, perm, with(perm, OTHER, DocumentPermission.FULLEDIT));
					else
						client.conn.setPermissionsForRole(client, roles2, roles);
					fail("granted a bit the guest does not have");
				} catch (PermissionDeniedException e) {
					// refused
				}
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns a clone of p with the bits added to the role's set, creating an empty set first when
	 * the role has none, so p itself stays unchanged.
	 */
	private static DocumentPermission with(DocumentPermission p, RoleID role, PermissionBit... bits) {
		DocumentPermission q = p.clone();
		if (!q.permissionsForRole.containsKey(role))
			q.permissionsForRole.put(role, new PermissionSet());
		for (PermissionBit b : bits)
			q.permissionsForRole.get(role).add(b);
		return q;
	}
}
