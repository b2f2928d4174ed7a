package org.pelretra.labnote.client.event;

/**
 * The list or content of local documents changed
 */
public class ClientEventDocumentsChanged extends ClientEvent {
}
