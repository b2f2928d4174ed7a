/*
 * Answer message listing author IDs. They are written as an int count followed by each ID's string
 * form, and read back by parsing each string with AuthorID.parseID.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;

/**
 * The IDs of the author profiles on the server.
 */
public class MessageProfileListAnswer extends Message {
	/**
	 * setMessage appends rather than replaces, so the list grows with each call.
	 */
	private LinkedList<AuthorID> ids = new LinkedList<AuthorID>();

	public MessageProfileListAnswer() {
	}

	public void setMessage(Collection<AuthorID> ids) {
		this.ids.addAll(ids);
	}

	public List<AuthorID> getIDs() {
		// The view is read-only but still shows later additions to the list.
		return Collections.unmodifiableList(ids);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeInt(ids.size());
		for (AuthorID id : ids) {
			LabnoteUtil.writeString(dos, id.toString());
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int count = is.readInt();
		for (int i=0;i<count;i++) {
			// Entries keep the order they were written in, and equalContent depends on that order.
			ids.add(AuthorID.parseID(LabnoteUtil.readStringN(is, 10000)));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageProfileListAnswer o = (MessageProfileListAnswer)msg;
		return ids.equals(o.ids);
	}

	@Override
	public void randomContent() throws IOException {
		ids.add(AuthorID.randomInstance());
	}
}
