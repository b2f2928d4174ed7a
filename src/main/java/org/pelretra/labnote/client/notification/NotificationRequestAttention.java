/*
 * Carries a document ID from one author to another, asking the recipient to look at it. The ID
 * travels through writeNotificationContent and readNotificationContent as a "document" tuple.
 */
package org.pelretra.labnote.client.notification;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Asks the recipient to look at a document. It is registered as "reqattn".
 */
public class NotificationRequestAttention extends Notification
{
	private DocumentID documentID;
	
	/**
	 * Needed for reflective creation when reading.
	 */
	public NotificationRequestAttention()
	{
		
	}
	
	public NotificationRequestAttention(AuthorID from,AuthorID to,DocumentID documentID)
	{
		this.from=from;
		this.to=to;
		// The creation time is taken in milliseconds here. The no-argument constructor leaves
		// documentID null until readNotificationContent fills it.
		timestamp=System.currentTimeMillis();
		this.documentID=documentID;
	}
	
	public DocumentID getDocumentID()
	{
		return documentID;
	}
	
	@Override
	protected TupleFormat writeNotificationContent()
	{
		return new TupleFormat(new TupleFormat("document",documentID.toString()));
	}

	@Override
	protected void readNotificationContent(TupleFormat tf)
	{
		// getString(1) takes the ID string that writeNotificationContent stored after the
		// "document" name.
		documentID=new DocumentID(tf.findTuple("document").getString(1));
	}

}
