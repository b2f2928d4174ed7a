package org.pelretra.labnote.client.event;

/**
 * Author profiles or the current profile changed
 */
public class ClientEventProfilesChanged extends ClientEvent {
}
