/*
 * Starts a server whose config adds a log4j logger, with a properties file sending INFO to a file
 * appender and a cost log seeded with one earlier line. It then logs in a guest from a second JVM
 * and an admin from this one. The checks cover the session count, that both logins are appended
 * after the seeded line in login order, and that the guest's handshake reaches the log4j file.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;

/**
 * The sessions list shows both connected clients; servercost.log gets a line per login
 * after those of an earlier run;
 * the terminal and log4j loggers write
 */
public class SessionsLoggersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sessionsCostLogAndLoggers() throws Exception {
		ServerProcess server = new ServerProcess(tmp, null, null, "<logger class=\"LoggerLog4j\"/>");
		File log = new File(server.config, "server.log");
		Files.write(new File(server.config, "log4j.properties").toPath(), ("log4j.rootLogger=INFO, F\n"
				+ "log4j.appender.F=org.apache.log4j.FileAppender\nlog4j.appender.F.File=" + log.getPath() + "\n"
				+ "log4j.appender.F.layout=org.apache.log4j.SimpleLayout\n").getBytes("UTF-8"));
		File costLog = new File(server.config, "servercost.log");
		// Because the seeded line must remain first, the server has to append to the cost log
		// rather than overwrite it.
		Files.write(costLog.toPath(), "1\tu:earlier\n".getBytes("UTF-8"));
		server.start();
		Process other = null;
		try {
			// The stay command keeps the guest session open until the test closes the process's
			// input in the finally block.
			other = ServerProcess.startOtherClient(tmp.newFolder(), server.port, "guest", "guest", "stay");
			BufferedReader otherOut = ServerProcess.output(other);
			assertTrue(ServerProcess.readUntil(otherOut, "connected").endsWith("connected\n"));
			Client client = TestClients.start(tmp.newFolder());
			assertNull(ServerProcess.connect(client, server.port, "admin", "changeme"));
			assertEquals(2, client.conn.getSessionsInfo().size());

			// The cost log is read only after the server has printed the admin handshake, so both
			// logins have been handled by then.
			assertTrue(server.waitFor("/127.0.0.1 - Handshaked, client:Undefined, roles: [u:admin]").length() > 0);
			List<String> cost = Files.readAllLines(costLog.toPath());
			assertEquals(3, cost.size());
			assertEquals("1\tu:earlier", cost.get(0));
			assertTrue(cost.get(1).endsWith("\tu:guest"));
			assertTrue(cost.get(2).endsWith("\tu:admin"));
			String log4j = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertTrue(log4j, log4j.contains("INFO - /127.0.0.1 - Handshaked, client:Undefined, roles: [u:guest]"));
		} finally {
			// Closing the second client's input ends its read loop, so its JVM prints done and
			// exits.
			if (other != null)
				other.getOutputStream().close();
			server.stop();
		}
	}
}
