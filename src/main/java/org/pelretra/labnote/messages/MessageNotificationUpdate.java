/*
 * Sends changes to a set of notifications: the IDs of deleted ones and the full content of live
 * ones keyed by ID. On sending, each notification's content stream is read into bytes and written
 * after its length; on receiving, the bytes are decoded as UTF-8, parsed as tuple text and turned
 * back into a Notification, so the stream content must be tuple text in UTF-8. Callers fill the
 * message through the two add methods and read it through the unmodifiable getters.
 */
package org.pelretra.labnote.messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;

public class MessageNotificationUpdate extends Message {
	private LinkedList<NotificationID> deletedNotifications = new LinkedList<NotificationID>();
	private HashMap<NotificationID,Notification> notifications = new HashMap<NotificationID, Notification>();
	
	public void addDeletedNotification(NotificationID id) {
		deletedNotifications.add(id);
	}
	
	public void addNotificationContent(NotificationID id,Notification n) {
		// A second call with the same ID replaces the earlier notification.
		this.notifications.put(id,n);
	}
	
	@Override
	public void serializeMessage(DataOutputStream os) throws IOException {
		os.writeInt(deletedNotifications.size());
		for(NotificationID id : deletedNotifications) {
			LabnoteUtil.writeString(os, id.toString());
		}
		
		os.writeInt(notifications.size());
		// HashMap order is unspecified, so notifications can go out in any order; the receiver
		// stores them in a map, so order does not matter.
		for(NotificationID id : notifications.keySet()) {
			Notification n = notifications.get(id);
			byte[] arr = LabnoteUtil.readStreamToArray(n.getInputStream());
			
			LabnoteUtil.writeString(os, id.toString());
			os.writeInt(arr.length);
			os.write(arr);
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int numDeleted = is.readInt();
		for(int i=0;i<numDeleted;++i)
			deletedNotifications.add(new NotificationID(LabnoteUtil.readStringN(is, 1000)));
		
		int numNotDeleted = is.readInt();
		for(int i=0;i<numNotDeleted;++i) {
			String id = LabnoteUtil.readStringN(is, 1000);
			int len = is.readInt();
			byte[] arr = readBytes(is, len);
			String s = LabnoteUtil.arrayToUTF8string(arr);
			TupleFormat tf = TupleFormat.parseString(s);
			Notification n = Notification.fromTuple(tf);
			notifications.put(new NotificationID(id), n);
		}
	}

	private static byte[] readBytes(DataInputStream is, int len) throws IOException {
		if(len < 0)
			throw new IOException("Invalid notification length "+len);
		// Capacity is capped at 8192 so a large declared length does not allocate up front; bytes
		// are gathered chunk by chunk instead. For len 20000 and a stream that fills each read,
		// the reads take 8192, 8192 and 3616 bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buf = new byte[8192];
		int remaining = len;
		while(remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if(n < 0)
				throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	@Override
	public void randomContent() throws IOException {
		
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageNotificationUpdate o = (MessageNotificationUpdate)msg;
		if(deletedNotifications.equals(o.deletedNotifications)
				&& notifications.equals(o.notifications))
			return true;
		else
			return false;
	}

	public Collection<NotificationID> getDeletedNotifications() {
		return Collections.unmodifiableList(deletedNotifications);
	}
	
	public Map<NotificationID,Notification> getLiveNotifications() {
		return Collections.unmodifiableMap(notifications);
	}
}
