/*
 * Carries an author profile from one author to another as a notification registered as
 * suggestfavourites. The content tuple holds the profile under a prof element, and
 * readNotificationContent rebuilds it into a fresh AuthorProfile.
 */
package org.pelretra.labnote.client.notification;

import java.io.IOException;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class NotificationSuggestFavourites extends Notification
{
	private AuthorProfile prof=new AuthorProfile();
	
	public AuthorProfile getProfile()
	{
		return prof;
	}
	
	/**
	 * Needed by Notification.createNotificationInstance, which builds instances with newInstance
	 * before fromTuple fills the fields.
	 */
	public NotificationSuggestFavourites()
	{
		
	}
	
	public NotificationSuggestFavourites(AuthorID from,AuthorID to,AuthorProfile prof)
	{
		this.from=from;
		this.to=to;
		timestamp=System.currentTimeMillis();
		this.prof=prof;
	}
	
	@Override
	protected TupleFormat writeNotificationContent()
	{
		return new TupleFormat(new TupleFormat("prof",prof.toTuple(false)));
	}

	@Override
	protected void readNotificationContent(TupleFormat tf)
	{
		try
		{
			this.prof=new AuthorProfile();
			this.prof.fromTuple(tf.findTuple("prof").getTuple(1));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// The checked IOException from parsing is rethrown unchecked because
			// readNotificationContent declares none.
			throw new RuntimeException("This should never happen, "+e.getMessage());
		}
	}

}
