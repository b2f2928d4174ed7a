/*
 * Request message listing notification IDs. hasNotification appends one, serialization writes an
 * int count and then each ID as a string, and unserializeMessage reads them back in the same
 * order.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.notification.NotificationID;

/**
 * Asks for the notifications of the client. It lists the notifications the client already has,
 * so the server need only send the others.
 */
public class MessageNotificationUpdateRequest extends Message {
	/**
	 * Kept in insertion order and not deduplicated, so adding the same ID twice sends it twice.
	 */
	private LinkedList<NotificationID> has = new LinkedList<NotificationID>();

	public MessageNotificationUpdateRequest() {
	}

	public void hasNotification(NotificationID id) {
		has.add(id);
	}

	/**
	 * A read-only view of the live list, so later hasNotification calls show through it.
	 */
	public Collection<NotificationID> getHasNotifications() {
		return Collections.unmodifiableList(has);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeInt(has.size());
		for (NotificationID id : has) {
			LabnoteUtil.writeString(dos, id.toString());
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// A zero or negative count leaves the list empty.
		int count = is.readInt();
		for (int i=0;i<count;i++) {
			has.add(new NotificationID(LabnoteUtil.readStringN(is, 1000)));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageNotificationUpdateRequest o = (MessageNotificationUpdateRequest)msg;
		// Order matters: the same IDs in a different order compare unequal.
		return has.equals(o.has);
	}

	@Override
	public void randomContent() throws IOException {
		has.add(NotificationID.randomInstance());
	}
}
