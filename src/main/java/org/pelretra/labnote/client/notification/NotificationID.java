/*
 * Wraps the string form of a notification's identity, normally the Base64 SHA-512 digest from
 * Notification.calculateID. Equality, hashing and ordering all go by that string, so it can key
 * maps and sets.
 */
package org.pelretra.labnote.client.notification;

import java.io.Serializable;

import org.pelretra.labnote.testing.LabstoryTestUtil;

public class NotificationID implements Comparable<NotificationID>, Serializable
{
	private String id;

	public NotificationID(String id)
	{
		this.id=id;
	}

	public NotificationID(Notification n)
	{
		// Recomputes the digest from the notification's current tuple, so a later change such as
		// adding a signature gives a different ID.
		id = n.calculateID().id;
	}

	@Override
	public String toString()
	{
		return id;
	}
	
	@Override
	public int hashCode()
	{
		return id.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof NotificationID)
			return id.equals(((NotificationID)obj).id);
		else
			return false;
	}
	
	@Override
	public int compareTo(NotificationID o)
	{
		return id.compareTo(o.id);
	}
	
	public static NotificationID parse(String s)
	{
		return new NotificationID(s);
	}
	
	public static NotificationID randomInstance()
	{
		return new NotificationID(LabstoryTestUtil.randomString(30));
	}
}
