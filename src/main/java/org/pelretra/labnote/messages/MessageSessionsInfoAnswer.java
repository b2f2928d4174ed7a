/*
 * Answers a sessions request with a list of session entries, each sent as three strings: address,
 * client name and auth. unserializeMessage reads them back in that order into new SessionInfo
 * objects.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.server.SessionInfo;

public class MessageSessionsInfoAnswer extends Message {
	public List<SessionInfo> sessionsList = new LinkedList<SessionInfo>();
	
	public void setMessage(LinkedList<SessionInfo> list) {
		// Appends to the current list rather than replacing it, so a second call accumulates both
		// lists.
		sessionsList.addAll(list);
	}
	
	@Override
	public void serializeMessage(DataOutputStream os) throws IOException {
		os.writeInt(sessionsList.size());
		for(SessionInfo info : sessionsList) {
			LabnoteUtil.writeString(os, info.getAddress());
			LabnoteUtil.writeString(os, info.getClientName());
			LabnoteUtil.writeString(os, info.getAuth());
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int count = is.readInt();
		for(int i=0;i<count;++i) {
			// A fresh SessionInfo is filled through its fields directly, in the order the strings
			// were written.
			SessionInfo info = new SessionInfo();
			
			String address = LabnoteUtil.readStringN(is, 1000);
			String clientName = LabnoteUtil.readStringN(is, 1000);
			String auth = LabnoteUtil.readStringN(is, 1000);
			
			info.address = address;
			info.clientName = clientName;
			info.auth = auth;
			
			sessionsList.add(info);
		}
	}

	@Override
	public void randomContent() throws IOException {
		for(int i=0;i<10;++i)
			sessionsList.add(SessionInfo.randomInstance());
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageSessionsInfoAnswer o = (MessageSessionsInfoAnswer)msg;
		// Lists are equal only with the same length and equal entries at each position, so order
		// matters.
		if(sessionsList.size()==o.sessionsList.size()) {
			for(int i=0;i<sessionsList.size();++i) {
				SessionInfo infoA = sessionsList.get(i);
				SessionInfo infoB = o.sessionsList.get(i);
				if(!infoA.equals(infoB))
					return false;
			}
			return true;
		} else
			return false;
	}

}
