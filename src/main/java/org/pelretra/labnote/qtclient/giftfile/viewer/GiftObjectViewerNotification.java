/*
 * Shows and opens notification entries by handing the wrapped notification to
 * NotificationViewerRegistry. The table description is the title that registry gives, and open
 * passes it on together with the client.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectNotification;
import org.pelretra.labnote.qtclient.notification.NotificationViewerRegistry;

public class GiftObjectViewerNotification implements GiftObjectViewer {

	public String getType(GiftObject go) {
		return "Notification";
	}

	public void open(Client client, GiftObject go) {
		GiftObjectNotification o=(GiftObjectNotification)go;
		NotificationViewerRegistry.open(client, o.notification);
	}

	public String getDesc(GiftObject go) {
		GiftObjectNotification o=(GiftObjectNotification)go;
		return NotificationViewerRegistry.getTitle(o.notification);
	}

}
