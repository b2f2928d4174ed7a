package org.pelretra.labnote.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.permission.RoleID;

/**
 * This class logs client connections, with a timestamp and the
 * roles of the connection, as a basis for working out server cost.
 */
public class ServerCostCalculator {
	private PrintWriter bw;
	
	public ServerCostCalculator() {
	}

	private static File getFile() {
		return  new File(LocalConfigDir.getConfigDir(), "servercost.log");
	}
	
	public synchronized void log(ServerToClientConnection conn) throws IOException {
		if (bw == null) {
			bw = new PrintWriter(new FileWriter(getFile(), true));
		}
		
		bw.print(System.currentTimeMillis());
		for (RoleID id: conn.roles) {
			bw.print("\t"+id);
		}
		bw.println();
		bw.flush();
	}
	
	/**
	 * Close the log file
	 */
	public synchronized void close() {
		if (bw != null) {
			bw.close();
		}
		bw = null;
	}
}
