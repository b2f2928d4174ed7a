package org.pelretra.labnote.client.event;

/**
 * Notifications were added or removed
 */
public class ClientEventNotificationsChanged extends ClientEvent {
}
