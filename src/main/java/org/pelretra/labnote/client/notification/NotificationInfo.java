package org.pelretra.labnote.client.notification;

import org.pelretra.labnote.client.document.AuthorID;

/**
 * Metadata of a stored notification without its content. The storage classes set the fields
 * directly, and deleted starts out false.
 */
public class NotificationInfo
{
	/**
	 * The author sending the message
	 */
	AuthorID from;

	/**
	 * The author receiving the message
	 */
	AuthorID to;

	/**
	 * True if the notification has been deleted
	 */
	boolean deleted;

	long timestamp;
	
	public NotificationInfo()
	{
		
	}
	public NotificationInfo(Notification n)
	{
		from=n.getFrom();
		to=n.getTo();
		timestamp=n.getDate();
	}
	public AuthorID getFrom()
	{
		return from;
	}
	public AuthorID getTo()
	{
		return to;
	}
	public boolean getDeleted()
	{
		return deleted;
	}
	public long getDate() {
		return timestamp;
	}
	
}
