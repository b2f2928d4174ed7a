/*
 * Runs one client through an author profile's life. The profile is stored with three favourites (a
 * tag, another author's ID and a saved document query) and read back equal. Next, a notification
 * to the author is stored, found, read and deleted. Finally the profile is deleted and reads back
 * as null.
 */
package org.pelretra.labnote.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.query.DocumentQueryAnd;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;
import org.pelretra.labnote.client.document.query.DocumentQueryDate;
import org.pelretra.labnote.client.document.query.DocumentQueryTag;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationMessage;

/**
 * Author profiles with their favourites, and notifications, are stored and read back
 */
public class ProfileStoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void profilesFavouritesAndNotificationsReadBack() throws Exception {
		Client client = TestClients.start(tmp.getRoot());
		AuthorProfile ada = TestClients.newAuthor(client, "Ada Lab");
		AuthorID bob = new AuthorID("Bob Bench", "bob@example.com");
		ada.addFavourite(new TagID("buffers"));
		ada.addFavourite(bob);
		ada.addFavourite(new DocumentQueryBookmark("spring",
				new DocumentQueryAnd(new DocumentQueryTag("bio"), new DocumentQueryDate(new Date(1262304000000L), null))));
		client.storeProfile(ada);

		AuthorProfile back = client.authorStorage.getProfile(ada.authorID);
		assertEquals(ada, back);
		assertEquals(3, back.getFavourites().size());
		assertNotNull(back.key);
		assertTrue(client.authorStorage.getAuthorIDs().contains(ada.authorID));

		NotificationMessage msg = new NotificationMessage(bob, ada.authorID, "please sign the buffer recipe");
		client.notificationStorage.storeNotification(msg);
		// The ID is built from the message itself and finds the stored notification.
		NotificationID id = new NotificationID(msg);
		assertTrue(client.notificationStorage.getNotificationsTo(ada.authorID).contains(id));
		NotificationMessage read = (NotificationMessage) client.notificationStorage.getNotification(id);
		assertEquals("please sign the buffer recipe", read.getMessage());
		assertEquals(bob, client.notificationStorage.getNotificationInfo(id).getFrom());
		assertFalse(client.notificationStorage.isDeleted(id));
		// The same message is stored a second time before the deletion; isDeleted then reports it.
		client.notificationStorage.storeNotification(msg);
		client.deleteNotification(id);
		assertTrue(client.notificationStorage.isDeleted(id));

		client.deleteProfile(ada.authorID);
		assertEquals(null, client.authorStorage.getProfile(ada.authorID));
		client.shutdown();
	}
}
