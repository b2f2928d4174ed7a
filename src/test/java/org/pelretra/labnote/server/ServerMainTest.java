/*
 * Runs ServerMain as a separate JVM against a temporary copy of the example server config. The
 * tests check the role-editing command-line options, that the server prints Ready and listens,
 * that an uploaded revision survives a restart, and that an sql element in the config picks the
 * database. Every start call within one test reuses the config and data folders made on its first
 * call, so later runs see the roles and documents written by earlier ones. extraConfig is read
 * only on that first call, so a test must set it before it starts anything.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * ServerMain started as its own program, from a copy of the shipped example config
 */
public class ServerMainTest {
	/**
	 * JUnit makes a new folder and a new test instance for each test method, so config is null
	 * again at the start of every test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File config, data;
	private int port;
	private String extraConfig = "";

	/**
	 * On first use this copies the password file, replaces the literal 28100 in the server config
	 * with a port that was free a moment ago, and inserts extraConfig before the closing tag. Each
	 * call then launches ServerMain with -config and -data pointing at these folders, followed by
	 * args.
	 */
	private Process start(String... args) throws Exception {
		if (config == null) {
			config = tmp.newFolder("config");
			data = tmp.newFolder("data");
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			Files.copy(new File("config/server/passwords.xml").toPath(), new File(config, "passwords.xml").toPath());
			String xml = new String(Files.readAllBytes(new File("config/server/serverconfig.xml").toPath()), "UTF-8");
			Files.write(new File(config, "serverconfig.xml").toPath(), xml.replace("28100", "" + port).replace("</serverconfig>", extraConfig + "</serverconfig>").getBytes("UTF-8"));
		}
		List<String> all = new ArrayList<String>(Arrays.asList("-config", config.getPath(), "-data", data.getPath()));
		all.addAll(Arrays.asList(args));
		return TestClients.startJava(ServerMain.class, all.toArray(new String[0]));
	}

	@Test
	public void startsListensAndEditsRoles() throws Exception {
		// Each command-line run exits on its own, so its output is read to the end (null marker)
		// before waitFor.
		Process p = start("-addrolebit", "u:admin", "a");
		assertTrue(TestClients.readUntil(p, null).contains("Permissions updated for role u:admin"));
		p.waitFor();
		p = start("-listroles");
		String out = TestClients.readUntil(p, null);
		// Passing the output as the message shows what -listroles printed when the role line is
		// missing.
		assertTrue(out, out.contains("u:admin\tBits:a"));
		p.waitFor();

		// With no command options the server keeps running, so only the Ready line is awaited, and
		// a plain socket connect proves the port is open.
		p = start();
		try {
			assertTrue(TestClients.readUntil(p, "Ready").endsWith("Ready\n"));
			new Socket("127.0.0.1", port).close();
		} finally {
			p.destroy();
			p.waitFor();
		}
	}

	@Test
	public void keepsUploadAcrossStop() throws Exception {
		Client client = TestClients.start(tmp.newFolder());
		LabstoryDocument doc = new LabstoryDocument(TestClients.newAuthor(client, "Ada Lab").createNewDocumentInfo());
		DocumentID id = doc.info.documentID;
		client.storeDocumentLocally(doc);
		assertTrue(client.commitChangesLocally(id));
		Process p = start();
		try {
			assertTrue(TestClients.readUntil(p, "Ready").endsWith("Ready\n"));
			// A null result means the connection succeeded.
			assertNull(ServerProcess.connect(client, port, "admin", "changeme"));
			client.conn.uploadDocument(client, null, id);
			// the server lists the revision once it has indexed it, after its last answer
			for (int i = 0; i < 200 && client.conn.downloadIdRevisionMap(id).isEmpty(); i++)
				Thread.sleep(50);
			// The restart reuses the same data folder, so the single revision must come back from
			// disk.
			p.destroy();
			p.waitFor();
			p = start();
			assertTrue(TestClients.readUntil(p, "Ready").endsWith("Ready\n"));
			assertNull(ServerProcess.connect(client, port, "admin", "changeme"));
			assertEquals(1, client.conn.downloadIdRevisionMap(id).size());
		} finally {
			p.destroy();
			p.waitFor();
		}
	}

	@Test
	public void sqlPartOfTheConfigChoosesTheDatabase() throws Exception {
		// The database path lies outside the data folder, so the two checks below can tell which
		// database was opened.
		File db = new File(tmp.getRoot(), "other/db");
		extraConfig = "<sql name=\"jdbc:hsqldb:file:" + db.getPath() + "\" class=\"org.hsqldb.jdbcDriver\" user=\"SA\" pass=\"\"/>";
		Process p = start("-addrolebit", "u:eve", "a");
		assertTrue(TestClients.readUntil(p, null).contains("Permissions updated for role u:eve"));
		p.waitFor();
		// HSQLDB writes a .properties file next to a file database, so its presence shows the
		// configured URL was used, and the next check shows that no such file appeared in the data
		// folder.
		assertTrue(new File(db.getPath() + ".properties").exists());
		assertFalse(new File(data, "hsql.properties").exists());
	}

	@Test
	public void roleBitsAreReplaced() throws Exception {
		// Adds a, then adds c, then removes a, each in its own run; the role must end with only c.
		for (String[] a : new String[][] { { "-addrolebit", "a" }, { "-addrolebit", "c" }, { "-rmrolebit", "a" } }) {
			Process p = start(a[0], "u:carol", a[1]);
			assertTrue(TestClients.readUntil(p, null).contains("Permissions updated for role u:carol"));
			p.waitFor();
		}
		Process p = start("-listroles");
		String out = TestClients.readUntil(p, null);
		// The tab after c rules out any further bit following it.
		assertTrue(out, out.contains("u:carol\tBits:c\t"));
		p.waitFor();
	}

	@Test
	public void roleBitNeedsTwoArgumentsAndExitsWithSuccess() throws Exception {
		Process p = start("-addrolebit", "u:admin");
		// The timed wait turns a process that keeps running, instead of rejecting the arguments,
		// into a failure rather than a hang.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroy();
			throw new AssertionError("still running");
		}
		String out = TestClients.readUntil(p, null);
		assertTrue(out, out.contains("Expecting two arguments after -addrolebit"));
		// A missing argument gives a nonzero exit code, while the valid -rmrolebit run after it
		// must exit with 0.
		assertTrue(p.exitValue() != 0);
		p = start("-rmrolebit", "u:admin", "a");
		assertTrue(TestClients.readUntil(p, null).contains("Permissions updated for role u:admin"));
		assertEquals(0, p.waitFor());
	}
}
