/*
 * Dispatches incoming messages to handlers chosen by each message's exact runtime class. The
 * static block fills one shared map when the class loads. handle then looks up msg.getClass() and
 * passes the message to that handler's handleMessage, which casts it to the handled type. A
 * message with no handler is logged and answered with an unsupported-message error.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageDocumentDeleteRequest;
import org.pelretra.labnote.messages.MessageDocumentRevisionDeleteRequest;
import org.pelretra.labnote.messages.MessageErrorUnsupportedMessage;
import org.pelretra.labnote.messages.MessageLimsCacheRequest;
import org.pelretra.labnote.messages.MessageLimsColumnQueryRequest;
import org.pelretra.labnote.messages.MessageLimsNaturalQueryRequest;
import org.pelretra.labnote.messages.MessageLimsTableLastUpdatedRequest;
import org.pelretra.labnote.messages.MessageLimsTableListRequest;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdateRequest;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileListRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSessionsInfoRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

/**
 * The handlers for the messages that ServerToClientConnection does not handle itself.
 * A message no handler takes is answered with MessageErrorUnsupportedMessage.
 */
public class MessageHandlerRegistry {
	/**
	 * Keyed by exact class: the lookup uses getClass and walks no superclasses, so a subclass of a
	 * registered message finds no handler.
	 */
	private static Map<Class<? extends Message>, MessageHandler<?>> handlers = 
		new HashMap<Class<? extends Message>, MessageHandler<?>>();

	static {
		// Registers one handler instance per message class; that instance is reused for every
		// message of its class.
		registerHandler(MessageSessionsInfoRequest.class, new MessageHandlerSessionsInfoRequest());
		registerHandler(MessageDocumentDeleteRequest.class, new MessageHandlerDocumentDeleteRequest());
		registerHandler(MessageDocumentRevisionDeleteRequest.class, new MessageHandlerRevisionDeleteRequest());
		registerHandler(MessageProfileDownloadRequest.class, new MessageHandlerProfileDownloadRequest());
		registerHandler(MessageProfileUpdate.class, new MessageHandlerProfileUpdate());
		registerHandler(MessageProfileListRequest.class, new MessageHandlerProfileListRequest());
		registerHandler(MessageNotificationUpdate.class, new MessageHandlerNotificationUpdate());
		registerHandler(MessageNotificationUpdateRequest.class, new MessageHandlerNotificationUpdateRequest());
		registerHandler(MessageLimsNaturalQueryRequest.class, new MessageHandlerLimsNaturalQueryRequest());
		registerHandler(MessageLimsColumnQueryRequest.class, new MessageHandlerLimsColumnQueryRequest());
		registerHandler(MessageLimsTableListRequest.class, new MessageHandlerLimsTableListRequest());
		registerHandler(MessageLimsTableLastUpdatedRequest.class, new MessageHandlerLimsTableLastUpdatedRequest());
		registerHandler(MessageLimsCacheRequest.class, new MessageHandlerLimsCacheRequest());
	}

	/**
	 * The shared type parameter ties each handler to the class it is stored under, which is what
	 * makes the unchecked cast in handleMessage hold. Registering a class a second time replaces
	 * its earlier handler.
	 */
	public static <T extends Message> void registerHandler(Class<T> cl, MessageHandler<T> handler) {
		handlers.put(cl, handler);
	}

	public static void handle(Client client, Server server, ServerToClientConnection conn, Message msg) throws IOException {
		// For example, a MessageLimsCacheRequest finds MessageHandlerLimsCacheRequest, while a
		// class never registered gets null and takes the else branch.
		MessageHandler<?> handler = handlers.get(msg.getClass());
		if (handler != null) {
			handler.handleMessage(client, server, conn, msg);
		} else {
			System.out.println("No handler for message "+msg);
			// The error is linked to msg as its reply, so the sender gets an answer even when no
			// handler takes the message.
			MessageErrorUnsupportedMessage answer = new MessageErrorUnsupportedMessage();
			answer.setIsResponseTo(msg);
			conn.sendToClient(answer);
		}
	}
}
