package org.pelretra.labnote.client.notification;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.AuthorID;

/**
 * Stores notifications keyed by the ID computed from their content. getAllIDs includes deleted
 * notifications, while getLiveIDs leaves them out.
 */
public interface NotificationStorage
{

	/**
	 * Deletes a notification from storage
	 */
	public abstract void deleteNotification(NotificationID id) throws IOException;
	/**
	 * Both storages return null when nothing is stored under id.
	 */
	public abstract Notification getNotification(NotificationID id) throws IOException;
	public abstract Map<NotificationID, NotificationInfo> getNotificationInfoMap();
	public abstract NotificationInfo getNotificationInfo(NotificationID id);
	public abstract boolean isDeleted(NotificationID id) throws IOException;
	/**
	 * Lists all notifications that were sent to a given Author
	 */
	public abstract Set<NotificationID> getNotificationsTo(AuthorID to);

	/**
	 * Loads the database from storage
	 */
	public abstract void loadDatabase() throws IOException;
	/**
	 * @param n Notification to be stored in the system
	 */
	public abstract void storeNotification(Notification n) throws IOException;
	public abstract Collection<NotificationID> getAllIDs();
	public abstract Collection<NotificationID> getLiveIDs();

}
