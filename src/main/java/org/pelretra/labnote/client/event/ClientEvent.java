package org.pelretra.labnote.client.event;

/**
 * Something changed in the client; listeners tell the kinds apart by class
 */
public abstract class ClientEvent {
}
