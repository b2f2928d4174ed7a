package org.pelretra.labnote.server.msghandler;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.messages.MessageNotificationShouldUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

/**
 * A client uploads new notifications and the IDs of those it deleted. If this changes what the
 * server holds, the other connected clients are told to ask for their notifications again.
 */
public class MessageHandlerNotificationUpdate extends MessageHandler<MessageNotificationUpdate> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageNotificationUpdate msg) throws IOException {
		// only real changes are passed on, else the clients' answers would bounce between them
		boolean changed = false;
		Collection<NotificationID> live = client.notificationStorage.getLiveIDs();
		Collection<NotificationID> all = client.notificationStorage.getAllIDs();
		for (NotificationID id : msg.getDeletedNotifications()) {
			if (live.contains(id)) {
				changed = true;
			}
		}
		for (NotificationID id : msg.getLiveNotifications().keySet()) {
			if (!all.contains(id)) {
				changed = true;
			}
		}
		if (!changed) {
			return;
		}
		client.updateNotifications(msg);

		for (ServerToClientConnection c : server.getConnections()) {
			if (c != conn) {
				c.sendToClient(new MessageNotificationShouldUpdate());
			}
		}
	}

}
