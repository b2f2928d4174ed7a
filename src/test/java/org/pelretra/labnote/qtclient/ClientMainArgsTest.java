/*
 * Runs ClientMain in child JVMs and checks the exit code and output of -help, and what starts that
 * find a running instance send to it. A loopback ServerSocket plays the running instance; its port
 * is written to instance.port in the data dir. A daemon thread accepts each connection, reads one
 * greeting line, answers LABSTORY and records the file name of each following line. A final
 * hand-over from this JVM marks the end, and the test waits for it before comparing every recorded
 * connection.
 */
package org.pelretra.labnote.qtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.qtclient.dbus.LabstoryDBUS;

/** ClientMain's arguments: -help, and what a start hands over to a running instance. */
public class ClientMainArgsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Echoes the child's output into the test log and returns its exit code.
	 */
	private static int run(String... args) throws Exception {
		Process p = TestClients.startJava(ClientMain.class, args);
		System.out.print(TestClients.readUntil(p, null));
		return p.waitFor();
	}

	@Test
	public void helpPrintsTheOptions() throws Exception {
		Process p = TestClients.startJava(ClientMain.class, "-help");
		String out = TestClients.readUntil(p, null);
		// -help exits with 255, not 0, and its usage text names each option together with its
		// argument.
		assertEquals(out, 255, p.waitFor());
		assertTrue(out, out.contains("-datadir DIR") && out.contains("-lang LANG"));
	}

	/** -rest takes no value, -lang or -datadir last is no value, and only files are handed over */
	@Test
	public void startsHandOverOnlyTheirFiles() throws Exception {
		File dir = tmp.newFolder("data");
		// Stands for the running instance: answers the greeting, keeps the lines of each connection
		final ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Files.write(new File(dir, "instance.port").toPath(), ("" + ss.getLocalPort()).getBytes("UTF-8"));
		final List<List<String>> conns = Collections.synchronizedList(new ArrayList<List<String>>());
		Thread t = new Thread(() -> {
			try {
				while (true)
					try (Socket s = ss.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
						List<String> lines = new ArrayList<String>();
						in.readLine();
						new PrintWriter(s.getOutputStream(), true).println("LABSTORY");
						for (String l; (l = in.readLine()) != null;)
							lines.add(new File(l).getName());
						conns.add(lines);
					}
			} catch (Exception e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();

		String d = dir.getPath();
		assertEquals(0, run("-datadir", d, "-rest", "a.labgift", "-lang"));
		assertEquals(0, run("-datadir", d, "-slownetwork"));
		assertEquals(0, run("-datadir", d, "-datadir"));
		// The last connection, from here, shows all earlier ones were taken
		LocalConfigDir.setGlobalConfigDir(dir);
		LabstoryDBUS.openFile(Arrays.asList("end"));
		// Polls up to 200 times at 50 ms, about ten seconds, for the end marker. Closing the
		// socket afterwards makes accept throw, which ends the thread.
		for (int i = 0; i < 200 && !conns.contains(Arrays.asList("end")); i++)
			Thread.sleep(50);
		ss.close();
		List<String> none = Collections.emptyList();
		// Connections are compared in arrival order. A start that hands over no file still
		// connects but sends no lines, which gives an empty list.
		assertEquals(Arrays.asList(none, Arrays.asList("a.labgift"), none, none, Arrays.asList("end")), conns);
	}
}
