/*
 * Answer message carrying a list of role IDs, written with LabnoteUtil.writeCollection and read
 * back with readCollection, where each string becomes a RoleID in order.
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
import org.pelretra.labnote.client.permission.RoleID;

/**
 * The roles the server's authentication service knows.
 */
public class MessageDownloadRolesAnswer extends Message {
	/**
	 * setMessage and unserializeMessage both append and nothing clears the list, so filling one
	 * instance twice keeps both sets of IDs.
	 */
	private LinkedList<RoleID> ids = new LinkedList<RoleID>();

	public MessageDownloadRolesAnswer() {
	}

	public void setMessage(Collection<RoleID> ids) {
		this.ids.addAll(ids);
	}

	public List<RoleID> getIDs() {
		return Collections.unmodifiableList(ids);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeCollection(dos, ids);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// RoleID.maxLength is passed as the bound for each string read.
		for (String s : LabnoteUtil.readCollection(is, RoleID.maxLength)) {
			ids.add(new RoleID(s));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDownloadRolesAnswer o = (MessageDownloadRolesAnswer)msg;
		// LinkedList equality depends on order, so the same roles in a different order do not
		// match.
		return ids.equals(o.ids);
	}

	@Override
	public void randomContent() throws IOException {
		ids.add(RoleID.randomInstance());
	}
}
