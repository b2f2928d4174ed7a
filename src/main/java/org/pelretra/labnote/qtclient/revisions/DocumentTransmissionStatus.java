/*
 * Pairs a document ID with one of four outcome codes. Both fields are final and set only by the
 * constructor, so a status never changes after creation.
 */
package org.pelretra.labnote.qtclient.revisions;

import org.pelretra.labnote.client.document.DocumentID;

/**
 * Outcome of sending one document, as listed by DocumentTransmissionStatusDialog.
 */
public class DocumentTransmissionStatus {
	public enum Message {
		OK, LOCALCONFLICT, REMOTECONFLICT, UPLOADNOPERMISSION
	}

	public final DocumentID did;
	public final Message message;

	public DocumentTransmissionStatus(DocumentID did, Message message) {
		this.did = did;
		this.message = message;
	}
}
