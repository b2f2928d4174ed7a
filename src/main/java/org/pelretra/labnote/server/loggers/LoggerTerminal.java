package org.pelretra.labnote.server.loggers;

import org.pelretra.labnote.server.ServerToClientConnection;

/**
 * Writes the log lines to standard output.
 */
public class LoggerTerminal extends LoggerFormattedText {

	@Override
	protected void println(ServerToClientConnection conn, String text) {
		System.out.println(conn.getSessionInfo().address+" - "+text);
	}

}
