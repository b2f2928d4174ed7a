package org.pelretra.labnote.client.event;

/**
 * Told by the Client about changes, on the thread that made them
 */
public interface ClientEventListener {
	public void clientEvent(ClientEvent event);
}
