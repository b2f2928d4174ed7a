package org.pelretra.labnote.qtclient.dbus;

import com.trolltech.qt.gui.QApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;

/**
 * Keeps one running client per user and hands files given to a second start over to the running
 * one. No D-Bus library is available, so instead of the session bus the running client listens on
 * a loopback socket whose port it writes to the file instance.port in the configuration
 * directory. A start that finds that file and gets an answer on the port connects to it; with no
 * running instance, connect() is false.
 */
public class LabstoryDBUS {
	private static final String HELLO = "LABSTORY";
	private static final int TIMEOUT = 2000;

	/** The client that opens handed-over files, set by the main window */
	private static Client client;

	private static File getPortFile() {
		return new File(LocalConfigDir.getConfigDir(), "instance.port");
	}

	/**
	 * Open a connection to the running instance, or null if there is none
	 */
	private static Socket open() {
		Socket s = null;
		try {
			int port = Integer.parseInt(new String(Files.readAllBytes(getPortFile().toPath()), "UTF-8").trim());
			s = new Socket(InetAddress.getLoopbackAddress(), port);
			s.setSoTimeout(TIMEOUT);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			out.println(HELLO);
			if (HELLO.equals(in.readLine()))
				return s;
			s.close();
		} catch (Exception e) {
			// No port file, a stale port or another program on it: no running instance
			if (s != null) {
				try {
					s.close();
				} catch (IOException e2) {
					// Already unusable
				}
			}
		}
		return null;
	}

	/**
	 * @return true if another instance of the client is running for this user
	 */
	public static boolean connect() {
		Socket s = open();
		if (s == null)
			return false;
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Ask the running instance to open the given gift files
	 */
	public static void openFile(List<String> files) {
		Socket s = open();
		if (s == null)
			return;
		try {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
			for (String f : files)
				out.println(new File(f).getAbsolutePath());
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start listening for later starts of the client
	 */
	public static void startServer() {
		try {
			final ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
			Files.write(getPortFile().toPath(), ("" + server.getLocalPort()).getBytes("UTF-8"));
			Thread th = new Thread() {
				public void run() {
					while (true) {
						try {
							serve(server.accept());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
			th.setDaemon(true);
			th.start();
		} catch (IOException e) {
			System.out.println("Unable to listen for other instances: " + e.getMessage());
		}
	}

	/**
	 * Answer the greeting, then open each file named on the following lines
	 */
	private static void serve(Socket s) throws IOException {
		try {
			s.setSoTimeout(TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
			if (!HELLO.equals(in.readLine()))
				return;
			out.println(HELLO);
			String line;
			while ((line = in.readLine()) != null) {
				final File f = new File(line);
				QApplication.invokeLater(new Runnable() {
					public void run() {
						openGiftFile(f);
					}
				});
			}
		} finally {
			s.close();
		}
	}

	private static void openGiftFile(File f) {
		if (client == null) {
			System.out.println("No client to open " + f);
			return;
		}
		try {
			GiftFile gf = new GiftFile();
			gf.readFile(f, client.getCurrentUserProfile());
			new GiftFileWindow(client, gf).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the client that opens files handed over from other starts
	 */
	public static void setClient(Client c) {
		client = c;
	}
}
