package org.pelretra.labnote.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.pelretra.labnote.client.connection.ClientToServerConnection;

public class ServerPortListener {
	private Server server;
	
	public ServerPortListener(Server server) {
		this.server = server;
	}
	
	public class OneServerListener extends Thread {
		private ServerSocket serverSocket;
		private int port;
		private volatile boolean shutdown = false;
		
		public OneServerListener(int port, boolean useSSL) throws IOException {
			this.port = port;
			if (useSSL) {
				// Just create ssl socket, once the client's connection class has enabled its anonymous suite
				String[] cipherSuites = ClientToServerConnection.cipherSuites;
				SSLServerSocketFactory sslSocketFactory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
				SSLServerSocket sslServerSocket = (SSLServerSocket) sslSocketFactory.createServerSocket(port);
				
				// Restrict the socket to the single cipher suite the client uses
				sslServerSocket.setEnabledCipherSuites(cipherSuites);
				
				serverSocket = sslServerSocket;
			} else {
				// Just create open socket
				serverSocket = new ServerSocket(port);
			}				
			start();
		}
		
		public void close() {
			shutdown = true;
			try {
				serverSocket.close();
			} catch (IOException e) {
				System.out.println("Failed to close server socket. Ignored");
				e.printStackTrace();
			}
		}
		
		public void run() {
			// The thread will exit once the close() method is called and serverSocket has been closed
			while (!shutdown) {
				// The blocking call
				Socket clientSocket = null;
				try {
					clientSocket = serverSocket.accept();
				} catch (SocketTimeoutException e) {
					// Just ignore this
				} catch (IOException e) {
					System.out.println("Failed to accept");
				}
				
				if (clientSocket != null) {
					try {
						new ServerToClientConnection(server, clientSocket).start();
					} catch (SocketException e) {
						// Ignored
					} catch (IOException e) {
						System.out.println("Failed to create socket, before handshake");
						e.printStackTrace();
					}
				}
			}
			portWasClosed(port);
		}
	}
	private Map<Integer,OneServerListener> serverPorts = new TreeMap <Integer,OneServerListener>();

	public synchronized void listenToPort(int port) throws IOException {
		OneServerListener listener = new OneServerListener(port, true);
		serverPorts.put(port, listener);
	}
	
	public synchronized void stopListeningOnPort(int port) {
		serverPorts.get(port).close();
	}
	
	public synchronized Collection<Integer> getOpenPorts() {
		return new LinkedList<Integer>(serverPorts.keySet());
	}

	/**
	 * A listener has stopped, remove it from the list of open ports
	 * @param port
	 */
	private synchronized void portWasClosed(int port) {
		serverPorts.remove(port);
	}
}
