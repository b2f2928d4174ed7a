/*
 * One client uploads a profile with favourites, checks that the server lists it and that an added
 * favourite appears after a second upload. A second client process connects as guest and waits for
 * notifications. A notification uploaded by the first client must reach it, and that process must
 * then exit with code 0.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.notification.NotificationMessage;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.ProfileUploadSettings;

/**
 * Profiles listed, downloaded and updated through the server; a notification uploaded by
 * one client is pushed to the other, which then asks for it
 */
public class ProfilesNotificationsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void profilesAndNotifications() throws Exception {
		ServerProcess server = new ServerProcess(tmp, null, null, null).start();
		try {
			Client client = TestClients.start(tmp.newFolder());
			AuthorProfile ada = TestClients.newAuthor(client, "Ada Lab");
			assertNull(ServerProcess.connect(client, server.port, "admin", "changeme"));

			// Favourites are included in the upload, so the tag added below reaches the server.
			ProfileUploadSettings s = new ProfileUploadSettings();
			s.favourites = true;
			client.conn.uploadProfile(ada, s);
			assertTrue(client.conn.getProfileList().contains(ada.authorID));
			// The first upload happened before the tag was added.
			assertFalse(client.conn.downloadProfile(ada.authorID).hasFavourite(new TagID("buffers")));
			ada.addFavourite(new TagID("buffers"));
			client.conn.uploadProfile(ada, s);
			assertTrue(client.conn.downloadProfile(ada.authorID).hasFavourite(new TagID("buffers")));

			Process other = ServerProcess.startOtherClient(tmp.newFolder(), server.port, "guest", "guest", "notifications");
			BufferedReader otherOut = ServerProcess.output(other);
			// Waits until the other client is connected, so the notification is uploaded only
			// after it can be pushed.
			assertTrue(ServerProcess.readUntil(otherOut, "connected").endsWith("connected\n"));
			NotificationMessage n = new NotificationMessage(ada.authorID, new AuthorID("Bo Lab", "Bo.Lab@example.com"), "please sign");
			// The notification is uploaded under the id it computes from its own content.
			client.conn.uploadNotification(n.calculateID(), n);
			String out = ServerProcess.readUntil(otherOut, "done");
			assertTrue(out, out.contains("notification please sign\n"));
			// Exit code 0 means the other client finished its notification run normally.
			assertEquals(0, other.waitFor());
		} finally {
			server.stop();
		}
	}
}
