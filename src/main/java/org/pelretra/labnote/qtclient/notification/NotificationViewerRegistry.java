/*
 * Gives each kind of notification a readable, translated title and shows a notification in a
 * message box. A static map from the exact notification class to a kind name feeds getTitle, and
 * open builds its message from that title plus the receiver and the date.
 */
package org.pelretra.labnote.qtclient.notification;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QMessageBox;

import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationMessage;
import org.pelretra.labnote.client.notification.NotificationRequestAttention;
import org.pelretra.labnote.client.notification.NotificationRequestSignature;
import org.pelretra.labnote.client.notification.NotificationSuggestFavourites;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Names each kind of notification and shows a notification to the user.
 */
public class NotificationViewerRegistry {
	/**
	 * Looked up by the object's exact class, so a subclass of a registered kind finds no entry.
	 * The static block fills it once, so the names are translated when the class is loaded.
	 */
	private static Map<Class<? extends Notification>, String> names = new HashMap<Class<? extends Notification>, String>();

	static {
		names.put(NotificationRequestSignature.class, tr("Request for signature"));
		names.put(NotificationRequestAttention.class, tr("Request for attention"));
		names.put(NotificationMessage.class, tr("Message"));
		names.put(NotificationSuggestFavourites.class, tr("Suggested profile"));
	}

	private static String tr(String s) {
		return QCoreApplication.translate("notification", s);
	}

	/**
	 * Kind of notification and sender, e.g. "Message from ..."
	 */
	public static String getTitle(Notification n) {
		// A class with no entry falls back to the generic name; e.g. a NotificationMessage from X
		// gives "Message from X".
		String name = names.get(n.getClass());
		if (name == null)
			name = tr("Notification");
		return name + " " + tr("from") + " " + n.getFrom();
	}

	/**
	 * Show the notification: its kind, sender, receiver and date
	 */
	public static void open(Client client, Notification n) {
		QMessageBox.information(null, QtProgramInfo.programName, getTitle(n) + "\n"
				+ tr("To") + ": " + n.getTo() + "\n"
				+ tr("Date") + ": " + QTutil.formatDateTime(n.getDate()));
	}
}
