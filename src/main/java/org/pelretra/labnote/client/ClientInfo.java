package org.pelretra.labnote.client;

/**
 * Constants of the client/server protocol
 */
public class ClientInfo {
	/**
	 * Sent first by the server. The client compares each byte with InputStream.read(), which gives
	 * 0..255, so every byte must be below 0x80.
	 */
	public static final byte[] connectionMagicID = {'L', 'A', 'B', 'S', 'T', 'O', 'R', 'Y', 0x01};

	public static final int protocolVersionMajor = 1;
	public static final int protocolVersionMinor = 0;

	/**
	 * When set, every message is checked to serialize and read back before it is sent
	 */
	public static boolean debugMode = false;

	public static final String clientLicenseText =
			"This software is non-free. Its use is governed by the license agreement you received with it.";
}
