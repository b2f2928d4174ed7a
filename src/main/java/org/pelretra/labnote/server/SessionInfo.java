package org.pelretra.labnote.server;

import org.pelretra.labnote.testing.LabstoryTestUtil;

/**
 * Information about a specific session that a server has with a client.
 * This should be as clearly-identifying as possible. If the client brings the same
 * client version, address and authentication information, then it will likely
 * pass for the same "user". No guarantees, though.
 */
public class SessionInfo {
	public String clientName;
	public String address;
	public String auth;

	public int hashCode() {
		return clientName.hashCode() + address.hashCode() + auth.hashCode();
	}

	public boolean equals(Object o) {
		if (o instanceof SessionInfo) {
			SessionInfo other = (SessionInfo) o;
			if (clientName.equals(other.clientName)
					&& address.equals(other.address)
					&& auth.equals(other.auth)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public String getClientName() {
		return clientName;
	}

	public String getAddress() {
		return address;
	}

	public String getAuth() {
		return auth;
	}

	public String toString() {
		return "{"+address+", "+clientName+", "+auth+"}";
	}

	public static SessionInfo randomInstance() {
		SessionInfo info = new SessionInfo();
		info.clientName = LabstoryTestUtil.randomString(30);
		info.address = LabstoryTestUtil.randomString(30);
		info.auth = LabstoryTestUtil.randomString(30);

		return info;
	}
}
