/*
 * Serves one connected client on its own thread. run registers with the server, runs handshake
 * (magic, server name, client name and version, version check, server identity proof,
 * challenge-based authentication), then reads messages in a loop and hands each to
 * incomingMessage. The handlers consult server.accessPolicy, read or change server.client storage
 * and permissions, and reply through sendToClient, which refuses to send before authentication. A
 * document upload that spans several messages is kept in documentUploads until all its blobs have
 * arrived. Handler failures become error messages to the client; end of stream or closeConnection
 * ends the loop.
 */
package org.pelretra.labnote.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.ClientInfo;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageDocumentInfoAnswer;
import org.pelretra.labnote.messages.MessageDocumentInfoRequest;
import org.pelretra.labnote.messages.MessageDocumentRevisionMapAnswer;
import org.pelretra.labnote.messages.MessageDocumentRevisionMapRequest;
import org.pelretra.labnote.messages.MessageDownloadBlobAnswer;
import org.pelretra.labnote.messages.MessageDownloadBlobRequest;
import org.pelretra.labnote.messages.MessageDownloadDocumentPermissionsAnswer;
import org.pelretra.labnote.messages.MessageDownloadDocumentPermissionsRequest;
import org.pelretra.labnote.messages.MessageDownloadRolePermissionsAnswer;
import org.pelretra.labnote.messages.MessageDownloadRolePermissionsRequest;
import org.pelretra.labnote.messages.MessageDownloadRolesAnswer;
import org.pelretra.labnote.messages.MessageDownloadRolesRequest;
import org.pelretra.labnote.messages.MessageErrorInternal;
import org.pelretra.labnote.messages.MessageErrorPermission;
import org.pelretra.labnote.messages.MessageOK;
import org.pelretra.labnote.messages.MessageQuit;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.messages.MessageUploadBlobAnswer;
import org.pelretra.labnote.messages.MessageUploadBlobRequest;
import org.pelretra.labnote.messages.MessageUploadDocumentAnswer;
import org.pelretra.labnote.messages.MessageUploadDocumentRequest;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.authservice.AuthenticationService;
import org.pelretra.labnote.server.loggers.LabnoteLogger;
import org.pelretra.labnote.server.msghandler.MessageHandlerRegistry;
import org.pelretra.labnote.testing.SlowInputStream;
import org.pelretra.labnote.testing.SlowOutputStream;
import org.pelretra.labnote.util.LoggingInputStream;
import org.pelretra.labnote.util.LoggingOutputStream;

/**
 * Extends Thread so each accepted socket is served concurrently; run owns the whole life of the
 * socket, from handshake to unregistering.
 */
public class ServerToClientConnection extends Thread {

	private final Server server;
	private final Socket clientSocket;
	private final DataInputStream is;
	private final DataOutputStream os;
	/**
	 * Set by closeConnection (for example on MessageQuit or from another thread), by an abrupt end
	 * of stream, or by failed authentication; the read loop stops once it is true, and the error
	 * printing in run checks it.
	 */
	private boolean shutdown = false;
	/**
	 * Becomes true only after the client has authenticated successfully; sendToClient checks it
	 * before writing any message.
	 */
	private boolean isAuthenticated = false;
	
	/**
	 * Name and version string sent by the client during the handshake
	 */
	private String clientName;
	
	/**
	 * Read during handshake; the connection continues only if both parts equal the ClientInfo
	 * protocol version exactly.
	 */
	private int clientProtocolMajor;
	private int clientProtocolMinor;
	public Set<RoleID> roles = new HashSet<RoleID>();

	/**
	 * The body is empty, so debugLog calls produce no output.
	 */
	private void debugLog(String msg) {
	}

	// TODO only if testing
	private boolean debug = false;

	/**
	 * Layers the socket streams from the inside out: buffering, then optional logging, then
	 * optional slow emulation, then Data streams. Because of the buffering, nothing reaches the
	 * client until a flush, so every write that the other side waits for must be followed by
	 * flush.
	 */
	public ServerToClientConnection(Server server, Socket clientSocket) throws IOException {
		this.server = server;
		this.clientSocket = clientSocket;
		InputStream bis = new BufferedInputStream(clientSocket.getInputStream());
		OutputStream bos = new BufferedOutputStream(clientSocket.getOutputStream());

		// TODO make dependend on server configuration
		if (debug) {
			bis = new LoggingInputStream(bis);
			bos = new LoggingOutputStream(bos);
		}

		debugLog("IO setup buffered");
		// The slow wrappers go outermost, so they wrap any logging wrappers as well.
		if (server.client.emulateSlowConnection) {
			System.err.println("Warning: emulating slow connection");
			bis = new SlowInputStream(bis);
			bos = new SlowOutputStream(bos);
		}
		is = new DataInputStream(bis);
		os = new DataOutputStream(bos);
		debugLog("IO setup 2");
	}

	/**
	 * Builds a new SessionInfo on each call; clientName stays null until handshake has read it
	 * from the client.
	 */
	public SessionInfo getSessionInfo() {
		SessionInfo info = new SessionInfo();
		info.address = clientSocket.getInetAddress().toString();
		info.auth = "auth"; // this is somewhat wrong; we should use the AuthMethod interface to get this
		info.clientName = clientName;
		return info;
	}

	public String getClientVersionString() {
		return clientName;
	}

	/**
	 * Protocol:
	 * Server sends constant magic connection ID
	 * Server sends server description
	 * Client sends its name and protocol version
	 * Server sends 1 byte continuation marker if it supports the version, else 0 and IOException
	 * Server answers the identity challenge of the client
	 * Server generates random auth challenge and sends supported auth methods and the challenge
	 * Client sends auth data in response
	 * Server sends "OK" on success, else the reason for the failure, and closes the connection
	 * 
	 * Todo: Also verify that identity belongs to a role
	 */
	public void handshake() throws IOException  {
		debugLog("handshake start");
		os.write(ClientInfo.connectionMagicID);
		// The flush is needed because the client waits for the magic bytes before it answers;
		// without it they could sit in the buffer while the server blocks.
		os.flush();
		debugLog("Sent magic");

		LabnoteUtil.writeString(os, server.serverName);
		os.flush();
		debugLog("server info sent");

		// The client name comes first, then the major and then the minor version as two ints;
		// reading them in any other order would misread the stream.
		clientName = LabnoteUtil.readStringN(is, 1000);
		clientProtocolMajor = is.readInt();
		clientProtocolMinor = is.readInt();
		// TODO: check compatibility of protocol versions
		if (clientProtocolMajor == ClientInfo.protocolVersionMajor && clientProtocolMinor == ClientInfo.protocolVersionMinor) {
			// ok
		} else {
			// Closing the stream flushes the buffered 0 byte, so the client still receives the
			// refusal. The IOException then reaches run, which prints it because shutdown is still
			// false.
			os.writeByte(0); // false
			os.close();
			clientSocket.close();
			throw new IOException("Client version mismatch");
		}

		// A 1 byte tells the client that its version is accepted and the handshake continues.
		os.writeByte(1); // true
		os.flush();

		// SecureRandom makes the challenge hard to predict, so an earlier auth reply cannot be
		// replayed on a new connection.
		Random rand = new SecureRandom();
		
		// prove our identity to the client
		server.client.identity.answerIdentityChallenge(is, os);
		
		AuthenticationService authhandler = server.getAuthenticationService();
		
		// send supported auth methods and the challenge
		int authmethods = AuthMethod.encodeAsInt(authhandler.getSupportedAuthmethods());
		// A new challenge is drawn for each connection and passed to parseNetworkStream, so the
		// client's reply is read in relation to this exact value.
		long challenge = rand.nextLong();
		os.writeInt(authmethods);
		os.writeLong(challenge);
		os.flush();
		
		// client replies to that
		AuthData authdata = AuthMethod.parseNetworkStream(is, challenge);
		
		// todo check compatibility
		String authResponse = authhandler.tryAuthenticate(this, authdata);
		
		// tryAuthenticate returns null on success and otherwise a failure reason, which is sent to
		// the client as the answer in place of "OK".
		if (authResponse == null) {
			// authentication successful!
			// todo check roles
			
			for (LabnoteLogger logger : server.loggers) {
				logger.clientHandshaked(this);
			}
			server.servercost.log(this);
			
			// Written directly to the stream rather than through sendToClient, because
			// isAuthenticated is still false here and sendToClient would refuse.
			LabnoteUtil.writeString(os, "OK");
			os.flush();
			
			// From here on, handlers and other threads may send messages through sendToClient.
			this.isAuthenticated = true;
			
			// successful
			return;
		} else {
			// After sending the reason the socket is closed and shutdown set, so run skips the
			// message loop and only runs its cleanup.
			LabnoteUtil.writeString(os, authResponse);
			os.flush();
			this.clientSocket.close();
			// the connection is closed, so no messages are read from it
			shutdown = true;

			return;
		}
		
	}

	/**
	 * Sends a message to the client.
	 * Multiple threads may call this method.
	 * Not all messages can be sent at this phase of connection set up.
	 */
	public synchronized void sendToClient(Message msg) throws IOException {
		// Synchronized so that header, content and flush of one message are never interleaved with
		// those of another thread on the same stream.
		debugLog("Sending msg " + msg);

		// In debug mode each message must survive a serialization round trip before it is written.
		if (ClientInfo.debugMode) {
			if (!msg.testSerialization()) {
				throw new IOException("This message fails to serialize properly: " + msg);
			}
		}

		if (!isAuthenticated) {
			// Due to the nature of the protocol, the following would be ambiguous:
			// 1. client requests data
			// 2. client-side synchronization requests data
			// The client needs to be able to classify the answer. So client-side synchronization must
			// have its own connection. Which means it needs to have its own handshake and authentication.
			throw new IOException("Connection not ready yet");
		}

		// Header, then content, then flush: the same order in which run reads incoming messages.
		msg.writeMessageHeader(os);
		msg.writeMessageContent(os);
		os.flush();
	}


	@Override
	public void run() {
		// Registration happens before the handshake and unregistration at the very end after all
		// catch blocks, so a connection that fails during the handshake is still removed.
		server.registerConnection(this);
		try {
			handshake();

			while (!shutdown) {
				Message msg = null;
				String id = null;

				try {
					// Wire order for each message: type, message ID, ID of the message it answers,
					// then header and content.
					String msgType = Message.readType(is);
					id = Message.readMessageID(is);
					String msgReplyTo = Message.readMessageID(is);

					msg = Message.readHeaderContentFromStream(is, msgType, id, msgReplyTo);
					System.out.println("server got: " + msg);
					incomingMessage(msg);
				} catch (PermissionDeniedException e) {
					System.out.println("Got permission denied");
					MessageErrorPermission newmsg = new MessageErrorPermission();
					newmsg.setIsResponseTo(msg);
					sendToClient(newmsg);
				} catch (EOFException e) {
					if (!shutdown) {
						System.out.println("Client disconnected abruptly");
						shutdown = true;
					}
					if (debug) {
						e.printStackTrace();
					}
				} catch (Throwable e) {
					// TODO: make this log differently
					System.out.println("Internal error: " + e.getMessage());
					e.printStackTrace();
					// Any other failure is reported as MessageErrorInternal. The ID is attached
					// only if it was read before the failure, so the client can match the error to
					// its request; otherwise it is unattributed. If sending the error throws, the
					// IOException leaves the loop and ends the connection.
					MessageErrorInternal newmsg = new MessageErrorInternal();
					if (id != null) {
						newmsg.setIsResponseTo(id);
					}
					sendToClient(newmsg);
				}
			}

			// Reached only when the loop ends normally, for example after MessageQuit or failed
			// authentication.
			is.close();
			os.close();
			clientSocket.close();
		} catch (IOException e) {
			// When closeConnection closes the socket from another thread, the blocked read throws
			// a SocketException; because shutdown is already true, that expected error is not
			// printed.
			if (!shutdown) {
				System.out.println("2nd level internal error: " + e.getMessage());
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs on every exit path so the socket is closed even if the loop ended with an
		// exception.
		closeConnection();
		server.unregisterConnection(this);

	}

	/**
	 * Can be called from any thread. It sets the flag first so the reader treats the failure of
	 * its blocked read as an orderly stop, and it ignores the error from closing an already closed
	 * socket.
	 */
	public void closeConnection() {
		shutdown = true;
		try {
			clientSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * Class that stores the state of the ServerToClientConnection while a document is uploaded in more than one chunk
	 */
	public class DocumentUpload {
		/**
		 * Blobs the client announced that the server does not yet store; the upload is complete
		 * when this set is empty.
		 */
		public Set<BlobID> needBlobs = new HashSet<BlobID>(4);
		/**
		 * Set by handleNewUpload; each incoming blob must name this same document or it is
		 * rejected.
		 */
		public DocumentID documentID;

		/**
		 * Checks the document, logs, stores the blob, marks it as received, acknowledges it, then
		 * checks for completion. A blob not listed in needBlobs is still stored; removing it from
		 * the set then changes nothing.
		 */
		public void handleIncomingBlob(MessageUploadBlobRequest msg) throws IOException {
			Client client = server.client;

			if (!msg.getDocumentID().equals(documentID)) {
				throw new IOException("ID mismatch in blob upload");
			}
			
			for (LabnoteLogger logger : server.loggers) {
				logger.clientUploadBlob(ServerToClientConnection.this, msg.getDocumentID(), msg.getBlobID());
			}

			// store blob
			client.storage.storeBlob(documentID, msg.getBlobID(), msg.content.length, new ByteArrayInputStream(msg.content));
			// Removed only after storeBlob returns, so if storing throws, the blob is still
			// needed.
			needBlobs.remove(msg.getBlobID());

			MessageUploadBlobAnswer newmsg = new MessageUploadBlobAnswer();
			newmsg.setIsResponseTo(msg);
			newmsg.setMessage(true);
			sendToClient(newmsg);
			tryFinish(client);
		}

		/**
		 * For a new document, the initial permissions from accessPolicy are applied before the
		 * document is created; a null result applies nothing. The needed set is the announced
		 * blobs minus those already stored: the client announces {A, B, C} and the server holds
		 * {B}, so the answer asks for A and C. With nothing needed, tryFinish completes the upload
		 * at once.
		 */
		public void handleNewUpload(MessageUploadDocumentRequest request) throws IOException {
			Client client = server.client;
			documentID = request.getDocumentID();

			System.out.println("--handle upload");
			// Check whether the document exists on the server
			if (!client.storage.documentExists(documentID)) {
				MessageSetDocumentPermissions msg =
						server.accessPolicy.createDocumentPermissions(ServerToClientConnection.this, documentID);
				applyPermissions(msg);
				client.storage.createDocument(documentID);
			}

			// Check which blobs we want
			needBlobs.addAll(request.getBlobIDs());
			needBlobs.removeAll(client.storage.getBlobIDs(documentID));
			// The entry is registered before the answer is sent, so the blobs the client sends in
			// reply find it.
			synchronized (documentUploads) {
				documentUploads.put(request.getDocumentID(), this);
			}

			// we want the blobs that we haven't had
			MessageUploadDocumentAnswer newmsg = new MessageUploadDocumentAnswer();
			newmsg.setIsResponseTo(request);
			newmsg.setMessage(true);
			for (BlobID b : needBlobs) {
				newmsg.wantBlob(b);
			}
			sendToClient(newmsg);
			tryFinish(client);
		}

		/**
		 * Once no blobs are missing, the entry is removed from documentUploads and the document is
		 * reindexed. A later blob for the same document then fails with "No such document
		 * currently uploading".
		 */
		public void tryFinish(Client client) throws IOException {
			if (needBlobs.isEmpty()) {
				System.out.println("Document has finished uploading. Storing " + documentID);
				synchronized (documentUploads) {
					documentUploads.remove(documentID);
				}

				client.reindexDocument(documentID);
			} else {
				System.out.println("download still need " + needBlobs);
			}
		}
	}



	/**
	 * Uploads in progress on this connection, keyed by document. A second upload request for the
	 * same document replaces the earlier entry. Every access locks the map itself.
	 */
	private Map<DocumentID,DocumentUpload> documentUploads = new HashMap<DocumentID,DocumentUpload>();


	/**
	 * Checks allowUpload first; a refusal becomes a MessageErrorPermission in run. Each request
	 * gets a new DocumentUpload.
	 */
	public void handleDocumentUpload(MessageUploadDocumentRequest request) throws IOException {
		System.out.println("should upload");

		if (!server.accessPolicy.allowUpload(ServerToClientConnection.this, request.getDocumentID())) {
			System.out.println("upload not allowed");
			throw new PermissionDeniedException();
		}
		System.out.println("do upload");

		DocumentUpload upload = new DocumentUpload();
		upload.handleNewUpload(request);
	}

	/**
	 * We have received a blob. See whether it completes a document.
	 */
	public void handleIncomingBlob(MessageUploadBlobRequest msg) throws IOException {

		DocumentUpload upload;
		synchronized (documentUploads) {
			upload = documentUploads.get(msg.getDocumentID());
		}
		// A blob for a document with no upload in progress fails with an IOException, which run
		// reports to the client as MessageErrorInternal.
		if (upload == null) {
			throw new IOException("No such document currently uploading");
		}

		upload.handleIncomingBlob(msg);
	}


	public void handleIdRevisionRequest(MessageDocumentRevisionMapRequest request) throws IOException {
		Client client = server.client;

		// Download permission is checked before any storage is read, so a refused client learns
		// nothing about the document's revisions.
		if (!server.accessPolicy.allowDownload(ServerToClientConnection.this, request.getDocumentID())) {
			throw new PermissionDeniedException();
		}

		MessageDocumentRevisionMapAnswer answer = new MessageDocumentRevisionMapAnswer();
		answer.add(client.storage.getIdRevisionMap(request.getDocumentID()));
		answer.setIsResponseTo(request);
		sendToClient(answer);
	}


	/**
	 * Logs the query, searches locally, and keeps only results whose document accessPolicy reports
	 * as visible; when nothing matches, an answer with an empty list is still sent.
	 */
	public void handleDocumentInfoRequest(MessageDocumentInfoRequest msg) throws IOException {
		Client client = server.client;

		MessageDocumentInfoAnswer newmsg = new MessageDocumentInfoAnswer();
		newmsg.setIsResponseTo(msg);
		
		for (LabnoteLogger logger : server.loggers) {
			logger.clientQuery(this, msg.getQuery());
		}

		for (DocumentSearchResultEntry sre : client.searchLocally(msg.getQuery())) {
			if (server.accessPolicy.isDocumentVisible(ServerToClientConnection.this, sre.doc.documentID)) {
				System.out.println("title: " + sre.doc.title);
				newmsg.infoList.add(sre);
			}
		}
		sendToClient(newmsg);
	}


	public void handleDownloadBlobRequest(MessageDownloadBlobRequest msg) throws IOException {
		Client client = server.client;
		// The download is checked and logged before the blob content is loaded into the answer.
		if (!server.accessPolicy.allowDownload(ServerToClientConnection.this, msg.getDocumentID())) {
			throw new PermissionDeniedException();
		}
		
		for (LabnoteLogger logger : server.loggers) {
			logger.clientDownloadBlob(this, msg.getDocumentID(), msg.getBlobID());
		}
		
		MessageDownloadBlobAnswer newmsg = new MessageDownloadBlobAnswer();
		newmsg.setIsResponseTo(msg);
		newmsg.setMessage(client, msg.getDocumentID(), msg.getBlobID());
		sendToClient(newmsg);
	}


	/**
	 * An authenticated client asks for the roles
	 */
	private void handleDownloadRolesRequest(MessageDownloadRolesRequest msg) throws IOException {
		// Answers with the roles from server.authService.
		MessageDownloadRolesAnswer newmsg = new MessageDownloadRolesAnswer();
		newmsg.setMessage(server.authService.getRoles());
		newmsg.setIsResponseTo(msg);
		sendToClient(newmsg);
	}


	public void handleDownloadRolePermissionsRequest(MessageDownloadRolePermissionsRequest request) throws IOException {
		Client client = server.client;

		// The answer is filled from server.client.
		MessageDownloadRolePermissionsAnswer newmsg = new MessageDownloadRolePermissionsAnswer();
		newmsg.setMessage(client);
		newmsg.setIsResponseTo(request);
		sendToClient(newmsg);
	}


	public void handleDownloadDocumentPermissionsRequest(MessageDownloadDocumentPermissionsRequest msg) throws IOException {
		Client client = server.client;
		// Document permissions can be read only by a client that accessPolicy allows to download
		// the document.
		if (!server.accessPolicy.allowDownload(ServerToClientConnection.this, msg.getDocumentID())) {
			throw new PermissionDeniedException();
		}
		MessageDownloadDocumentPermissionsAnswer newmsg = new MessageDownloadDocumentPermissionsAnswer();
		newmsg.setMessage(client, msg.getDocumentID());
		newmsg.setIsResponseTo(msg);
		sendToClient(newmsg);
	}


	/**
	 * A trusted part of the server has created this SetDocumentPermission message. Interpret it.
	 */
	private void applyPermissions(MessageSetDocumentPermissions msg) throws IOException {
		// A null message means there is nothing to apply. Otherwise the current permissions are
		// cloned, changed by msg.apply, and stored back as a whole with setPermissionsForDocument.
		if (msg != null) {
			Client client = server.client;
			DocumentPermission dp = client.permissions.getPermissionsForDocument(msg.documentID).clone();
			msg.apply(dp);
			client.permissions.setPermissionsForDocument(msg.documentID, dp);	
		}
	}


	public void handleSetDocumentPermissions(MessageSetDocumentPermissions msg) throws IOException {
		

		// Logging and applying happen only after accessPolicy approves. On refusal the
		// PermissionDeniedException makes run send MessageErrorPermission; on success the client
		// gets MessageOK.
		if (server.accessPolicy.allowDocumentPermissionChange(this, msg)) {
			for (LabnoteLogger logger : server.loggers) {
				logger.clientSetDocumentPermission(this, msg);
			}			
			
			// The user is allowed to do this
			applyPermissions(msg);

			MessageOK newmsg = new MessageOK();
			newmsg.setIsResponseTo(msg);
			sendToClient(newmsg);
		} else {
			throw new PermissionDeniedException();
		}
	}


	/**
	 * A user wants to change the permissions for this role
	 */
	public void handleSetRolePermissions(MessageSetRolePermissions msg) throws IOException {
		Client client = server.client;
		// Same pattern as for documents: check, log, apply the change to a clone of the role's
		// permissions, store it back, confirm with MessageOK.
		if (server.accessPolicy.allowRolePermissionChange(ServerToClientConnection.this, msg)) {
			for (LabnoteLogger logger : server.loggers) {
				logger.clientSetRolePermission(this, msg);
			}
			// The user is allowed to do this
			RolePermission rp = client.permissions.getPermissionsForRole(msg.roleID).clone();

			msg.apply(rp);

			client.permissions.setPermissionsForRole(msg.roleID, rp);

			MessageOK newmsg = new MessageOK();
			newmsg.setIsResponseTo(msg);
			sendToClient(newmsg);
		} else {
			throw new PermissionDeniedException();
		}
	}


	public void incomingMessage(Message msg) throws IOException {
		System.out.println("server got " + msg);
		// The first matching instanceof wins; message types not listed here go to
		// MessageHandlerRegistry. MessageQuit gets no reply: closeConnection stops the loop before
		// another read.
		if (msg instanceof MessageQuit) {
			closeConnection();
		} else if (msg instanceof MessageDocumentInfoRequest) {
			handleDocumentInfoRequest((MessageDocumentInfoRequest)msg);
		} else if (msg instanceof MessageUploadDocumentRequest) {
			handleDocumentUpload((MessageUploadDocumentRequest)msg);
		} else if (msg instanceof MessageUploadBlobRequest) {
			handleIncomingBlob((MessageUploadBlobRequest)msg);
		} else if (msg instanceof MessageDocumentRevisionMapRequest) {
			handleIdRevisionRequest((MessageDocumentRevisionMapRequest)msg);
		} else if (msg instanceof MessageDownloadBlobRequest) {
			handleDownloadBlobRequest((MessageDownloadBlobRequest) msg);
		} else if (msg instanceof MessageDownloadRolePermissionsRequest) {
			handleDownloadRolePermissionsRequest((MessageDownloadRolePermissionsRequest)msg);
		} else if (msg instanceof MessageDownloadRolesRequest) {
			handleDownloadRolesRequest((MessageDownloadRolesRequest)msg);
		} else if (msg instanceof MessageDownloadDocumentPermissionsRequest) {
			handleDownloadDocumentPermissionsRequest((MessageDownloadDocumentPermissionsRequest) msg);
		} else if (msg instanceof MessageSetDocumentPermissions) {
			handleSetDocumentPermissions((MessageSetDocumentPermissions) msg);
		} else if (msg instanceof MessageSetRolePermissions) {
			handleSetRolePermissions((MessageSetRolePermissions) msg);
		} else {
			MessageHandlerRegistry.handle(server.client, server, this, msg);
		}
	}

}
