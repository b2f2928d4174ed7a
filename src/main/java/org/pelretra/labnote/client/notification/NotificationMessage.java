/*
 * Carries a plain text message from one author to another; writeNotificationContent stores it as a
 * "message" tuple, and readNotificationContent takes it back from there.
 */
package org.pelretra.labnote.client.notification;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;

/**
 * A plain text message to the recipient. It is registered as "message".
 */
public class NotificationMessage extends Notification
{
	private String message="";
	
	public NotificationMessage()
	{
		
	}
	
	public NotificationMessage(AuthorID from,AuthorID to,String message)
	{
		this.from=from;
		this.to=to;
		timestamp=System.currentTimeMillis();
		this.message=message;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	@Override
	protected TupleFormat writeNotificationContent()
	{
		return new TupleFormat(new TupleFormat("message",message));
	}

	@Override
	protected void readNotificationContent(TupleFormat tf)
	{
		// Element 1 is the text, since element 0 of the tuple written above is the name "message".
		message=tf.findTuple("message").getString(1);
	}

}
