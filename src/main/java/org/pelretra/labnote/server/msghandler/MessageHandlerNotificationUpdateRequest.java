package org.pelretra.labnote.server.msghandler;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdateRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

/**
 * A client asks for its notifications, listing those it has. It is sent the ones it lacks and
 * told which of its own were deleted. The answer goes out as a plain update, not as a reply,
 * as the client handles it like any update the server pushes.
 */
public class MessageHandlerNotificationUpdateRequest extends MessageHandler<MessageNotificationUpdateRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageNotificationUpdateRequest msg) throws IOException {
		Collection<NotificationID> has = msg.getHasNotifications();
		MessageNotificationUpdate answer = new MessageNotificationUpdate();
		for (NotificationID id : server.accessPolicy.getNotificationsForConnection(conn)) {
			if (client.notificationStorage.isDeleted(id)) {
				if (has.contains(id)) {
					answer.addDeletedNotification(id);
				}
			} else if (!has.contains(id)) {
				answer.addNotificationContent(id, client.notificationStorage.getNotification(id));
			}
		}
		conn.sendToClient(answer);
	}

}
