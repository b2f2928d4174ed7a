package org.pelretra.labnote.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationMessage;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventListener;

/**
 * A ServerMain in a JVM of its own, from a copy of config/server with a free port, its output
 * collected; and the connecting of a test's clients to a server on loopback
 */
public class ServerProcess {
	public final File config, data;
	public final int port;
	private Process process;
	/** ServerMain arguments for start, such as -slownetwork */
	public String[] args = new String[0];
	private final StringBuffer out = new StringBuffer();

	/**
	 * Makes the config. Non-null lines replace the example config's authentication and access
	 * policy lines; extra goes before the end of the config.
	 */
	public ServerProcess(TemporaryFolder tmp, String authentication, String policy, String extra) throws Exception {
		config = tmp.newFolder();
		data = tmp.newFolder();
		port = freePort();
		Files.copy(new File("config/server/passwords.xml").toPath(), new File(config, "passwords.xml").toPath());
		String xml = new String(Files.readAllBytes(new File("config/server/serverconfig.xml").toPath()), "UTF-8").replace("28100", "" + port);
		if (authentication != null)
			xml = xml.replace("<authentication class=\"AuthenticationServiceUserPasswordFile\"/>", authentication);
		if (policy != null)
			xml = xml.replace("<accesspolicy class=\"AccessPolicyFull\"/>", policy);
		xml = xml.replace("</serverconfig>", (extra == null ? "" : extra) + "</serverconfig>");
		Files.write(new File(config, "serverconfig.xml").toPath(), xml.getBytes("UTF-8"));
	}

	/** Runs ServerMain with the given arguments (such as -addrolebit) to its end */
	public String run(String... args) throws Exception {
		Process p = launch(new String[0], args);
		String s = TestClients.readUntil(p, null);
		p.waitFor();
		return s;
	}

	/** Starts the server and waits until it is ready */
	public ServerProcess start(String... jvmArgs) throws Exception {
		process = launch(jvmArgs, args);
		Thread reader = new Thread(() -> {
			try {
				BufferedReader r = output(process);
				for (String line; (line = r.readLine()) != null;)
					out.append(line).append('\n');
			} catch (IOException e) {
				// the server has stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
		waitFor("Ready\n");
		return this;
	}

	private Process launch(String[] jvmArgs, String[] args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath()));
		cmd.addAll(Arrays.asList(jvmArgs));
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), ServerMain.class.getName(),
				"-config", config.getPath(), "-data", data.getPath()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/** Waits up to 60 s for the server to print text, and returns all it printed */
	public String waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 600 && out.indexOf(text) < 0 && process.isAlive(); i++)
			Thread.sleep(100);
		if (out.indexOf(text) < 0)
			throw new AssertionError("Server did not print " + text + ":\n" + out);
		return out.toString();
	}

	public String output() {
		return out.toString();
	}

	public void stop() throws InterruptedException {
		System.out.println("SERVER OUTPUT\n" + out);
		if (process != null) {
			process.destroy();
			process.waitFor();
		}
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Connects a client with Client.connect, as the main window does, and waits for the outcome
	 * @return null when connected, else why not
	 */
	public static IOException connect(Client client, int port, String user, String pass) throws InterruptedException {
		ServerBookmark b = new ServerBookmark();
		b.host = "127.0.0.1";
		b.port = port;
		b.user = user;
		b.pass = pass;
		final Semaphore done = new Semaphore(0);
		final IOException[] error = new IOException[1];
		client.registerDocumentListListener(new ClientEventListener() {
			boolean first = true;

			public void clientEvent(ClientEvent ev) {
				if (ev instanceof ClientEventConnectionChanged && first) {
					first = false;
					error[0] = ((ClientEventConnectionChanged) ev).getException();
					done.release();
				}
			}
		});
		client.connect(b);
		if (!done.tryAcquire(60, TimeUnit.SECONDS))
			throw new AssertionError("No answer from the server");
		return error[0];
	}

	/**
	 * Starts a second client in a JVM of its own (one Client per JVM): data dir, port, user,
	 * password, then the command for OtherClient
	 */
	public static Process startOtherClient(File dir, int port, String user, String pass, String... command) throws IOException {
		List<String> args = new ArrayList<String>(Arrays.asList(dir.getPath(), "" + port, user, pass));
		args.addAll(Arrays.asList(command));
		return TestClients.startJava(OtherClient.class, args.toArray(new String[0]));
	}

	/** Reads a started program's output up to a line starting with marker, or to its end */
	public static String readUntil(BufferedReader r, String marker) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String line; (line = r.readLine()) != null;) {
			sb.append(line).append('\n');
			if (line.startsWith(marker))
				break;
		}
		return sb.toString();
	}

	public static BufferedReader output(Process p) throws IOException {
		return new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
	}

	/**
	 * The second client
	 */
	public static class OtherClient {
		public static void main(String[] args) throws Exception {
			try {
				run(args);
			} finally {
				System.out.println("done");
				System.exit(0);
			}
		}

		private static void run(String[] args) throws Exception {
			Client client = TestClients.start(new File(args[0]));
			IOException e = connect(client, Integer.parseInt(args[1]), args[2], args[3]);
			System.out.println(e == null ? "connected" : "refused " + e.getMessage());
			String cmd = args.length > 4 ? args[4] : "";
			if (cmd.equals("stay")) {
				// stays connected until the test closes its input
				while (System.in.read() >= 0)
					;
			} else if (cmd.equals("download")) {
				DocumentID id = DocumentID.parse(args[5]);
				final Semaphore done = new Semaphore(0);
				client.conn.downloadDocument(client, new Task.TaskListener() {
					public void taskUpdate(Task t) {
					}

					public void taskFinished(Task t) {
						done.release();
					}
				}, id);
				done.acquire();
				System.out.println("text " + client.getDocument(id).getSearchFullText());
			} else if (cmd.equals("notifications")) {
				// waits for a notification pushed by the server
				for (int i = 0; i < 300 && client.notificationStorage.getAllIDs().isEmpty(); i++)
					Thread.sleep(100);
				for (NotificationID n : client.notificationStorage.getAllIDs())
					System.out.println("notification " + ((NotificationMessage) client.notificationStorage.getNotification(n)).getMessage());
			}
		}
	}
}
