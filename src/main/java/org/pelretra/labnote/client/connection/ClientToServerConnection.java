/*
 * Keeps one client connection to a server: it opens a plain or TLS socket, runs a login handshake,
 * then reads incoming messages on its own thread. Callers send a request through
 * sendToServerAndReturn, which registers a ReplyWanted waiter and blocks on its semaphore until
 * run() finds a message whose replyTo equals the request id; messages without a replyTo go to the
 * Listener. disconnect() wakes every waiter with a broken-stream error so no caller stays blocked.
 * The document, blob, profile, notification and permission methods build on these calls, and blob
 * downloads pass through temporary files before reaching the client's storage.
 */
package org.pelretra.labnote.client.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Security;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.ClientInfo;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.Task.TaskListener;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.BlobDataSource;
import org.pelretra.labnote.client.document.BlobDataSourceFactory;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.RevisionStatus;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageDocumentDeleteRequest;
import org.pelretra.labnote.messages.MessageDocumentInfoAnswer;
import org.pelretra.labnote.messages.MessageDocumentInfoRequest;
import org.pelretra.labnote.messages.MessageDocumentRevisionDeleteRequest;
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
import org.pelretra.labnote.messages.MessageErrorBrokenStream;
import org.pelretra.labnote.messages.MessageErrorInternal;
import org.pelretra.labnote.messages.MessageErrorPermission;
import org.pelretra.labnote.messages.MessageErrorUnsupportedMessage;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdateRequest;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileListAnswer;
import org.pelretra.labnote.messages.MessageProfileListRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSessionsInfoAnswer;
import org.pelretra.labnote.messages.MessageSessionsInfoRequest;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.messages.MessageUploadBlobAnswer;
import org.pelretra.labnote.messages.MessageUploadBlobRequest;
import org.pelretra.labnote.messages.MessageUploadDocumentAnswer;
import org.pelretra.labnote.messages.MessageUploadDocumentRequest;
import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.server.SessionInfo;

public class ClientToServerConnection extends Thread{
    
    /**
     * One pending request: run() stores the reply in replyMessage and then releases sem, so a
     * waiter that returns from acquire sees the reply already set.
     */
    private static class ReplyWanted {
        public String messageID;
        public Message replyMessage;
        /**
         * Starts with zero permits, so the first acquire blocks until exactly one release from
         * run() or disconnect().
         */
        public Semaphore sem = new Semaphore(0);
        public ReplyWanted(String messageID) {
            super();
            this.messageID = messageID;
        }
    }
    /**
     * Shared by caller threads and the reader thread; every access synchronizes on this set.
     * ReplyWanted does not override equals, so entries are kept by identity.
     */
    private Set<ReplyWanted> replyWanted = new HashSet<ReplyWanted>();
    
    private Socket socket;
    private DataInputStream is;
    private DataOutputStream os;
    private final Listener listener;
    /**
     * Set by disconnect() before the streams are closed, so the IOException that the closing
     * causes in run() is not reported as a failure.
     */
    private boolean shutDown = false;
    private final String clientName;
    
    public int serverVersionMajor, serverVersionMinor, serverVersionRelease;

    /**
     * host and port are read in connect(), which also stores the server's reported name into
     * servername.
     */
    public ServerBookmark bookmark;

    private boolean useSSL;

    /**
     * Connect timeout in milliseconds, as passed to Socket.connect.
     */
    private final int timeoutTime;

    /** The anonymous suite both ends use; Java disables anon suites until taken out of jdk.tls.disabledAlgorithms */
    public static final String[] cipherSuites = {"TLS_DH_anon_WITH_AES_128_GCM_SHA256"};
    static {
        // Runs once when the class loads and changes the JVM-wide security property: the regex
        // drops each whole word anon and an optional comma after it, so the suite in cipherSuites
        // can be negotiated by every TLS socket in the process.
        Security.setProperty("jdk.tls.disabledAlgorithms", Security.getProperty("jdk.tls.disabledAlgorithms").replaceAll("\\banon\\s*,?", ""));
    }
    
    /**
     * Blob source handed to DocumentIO.readDocument: nothing is fetched until the first
     * getInputStream, and the downloaded file is kept and reused until cleanup deletes it.
     */
    private final class BlobDataSourceImplementation implements BlobDataSource {
        private final Client client;
        private final BlobID blobID;
        private final DocumentID doc;
        private File tempfile;

        private BlobDataSourceImplementation(Client client, BlobID blobID, DocumentID doc) {
            this.client = client;
            this.blobID = blobID;
            this.doc = doc;
        }
        
        /**
         * Blocks until the blob is in tempfile. downloadOneDocumentBlob calls taskFinished on this
         * thread before it returns, so the permit is already there when acquire runs; an interrupt
         * is only printed and the method returns normally.
         */
        public void download() throws IOException {
            Semaphore sem = new Semaphore(0);
            TaskListener listener = new TaskListener() {
                @Override
                public void taskUpdate(Task d) {
                }
                @Override
                public void taskFinished(Task d) {
                    sem.release();
                }
            };
            // The temporary file is assigned before the download, so a failed download still
            // leaves tempfile set and a later getInputStream opens it without fetching again.
            tempfile = DocumentIO.createTempFile("download");

            // Goes through client.conn, the client's current connection, rather than the enclosing
            // instance.
            client.conn.downloadOneDocumentBlob(listener, client, doc, blobID, tempfile);
            try {
                sem.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Only the first call downloads; each call opens a new stream on the same file, and
            // the caller must close it.
            if (tempfile == null) {
                download();
            }
            return new FileInputStream(tempfile);
        }

        @Override
        public void cleanup() throws IOException {
            // Resetting to null lets a later getInputStream download the blob again.
            if (tempfile != null) {
                tempfile.delete();
                tempfile = null;
            }
        }
    }

    /**
     * Stores settings only; no network activity happens until connect().
     */
    public ClientToServerConnection(ServerBookmark bookmark, Listener cb, String clientName, int timeoutTime, boolean useSSL) {
        listener = cb;
        this.bookmark = bookmark;
        this.clientName = clientName;
        this.useSSL = useSSL;
        this.timeoutTime = timeoutTime;
    }
    
    private void debugLog(String s) {
    }
    /**
     * Login handshake; the order of reads and writes must match the server step by step. Any check
     * that fails closes the socket and throws, and on success the reader thread is started, so
     * replies can be awaited only after this returns.
     */
    public void connect() throws IOException {
        if (useSSL) {
            SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket sslsocket = (SSLSocket) sslsocketfactory.createSocket();

            // Restricts the socket to the anonymous suite, which only works because the static
            // block re-enabled anon suites.
            sslsocket.setEnabledCipherSuites(cipherSuites);
            socket = sslsocket;
            sslsocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    debugLog("SSL handshake complete, using cipher "+event.getCipherSuite());
                }
            });
        } else {
            socket = new Socket();
        }
        debugLog("Socket created");
        // The TLS handshake is not started explicitly here; it happens on the first read or write
        // of the streams below.
        socket.connect(new InetSocketAddress(bookmark.host, bookmark.port), timeoutTime);
        debugLog("Connected");
        InputStream bis = new BufferedInputStream(socket.getInputStream());
        OutputStream bos = new BufferedOutputStream(socket.getOutputStream());
        debugLog("Got IO socket 2");

        is = new DataInputStream(bis);
        os = new DataOutputStream(bos);
        
        // The server must send the magic bytes first; the first mismatching byte (or -1 at end of
        // stream) ends the connection before anything is sent.
        for(byte b: ClientInfo.connectionMagicID) {
            int r = is.read();
            if (r != b) {
                socket.close();
                throw new IOException("This is not a connection to "+QtProgramInfo.programName+" server");
            }
        }
        debugLog("Got magic");
        // send client info
        LabnoteUtil.writeString(os, clientName);
        // Major then minor protocol version, each as a four-byte int; flush pushes them past the
        // buffered stream so the server can answer.
        os.writeInt(ClientInfo.protocolVersionMajor);
        os.writeInt(ClientInfo.protocolVersionMinor);
        os.flush();
        debugLog("Client info sent");

        // The server's name is stored in the bookmark even if the version check below fails.
        this.bookmark.servername = LabnoteUtil.readString(is);
        debugLog("Got server name");
        
        // server reports whether it accepts the client's protocol version
        int verok = is.readByte();
        // A zero byte means the server rejects this client's protocol version.
        if (verok == 0) {
            socket.close();
            throw new IOException("Version mismatch");
        }
        // ServerIdentity exchanges its own challenge with the server using the same streams and
        // bookmark before the auth data is read.
        ServerIdentity.sendIdentityChallenge(is, os, this.bookmark);
        // The server lists its accepted auth methods as an int bit set and sends a long challenge;
        // both are passed to the listener so it can build the answer.
        Set<AuthMethod> amethods = AuthMethod.decodeFromInt(is.readInt());
        long challenge = is.readLong();
        debugLog("got auth challenge int");
        
        // use the provided callback to get the authentication info.
        AuthData adata = listener.fillPassword(this, amethods, challenge);
        // A null answer aborts the login; disconnect() also closes the streams and releases any
        // waiters.
        if (adata == null) {
            disconnect();
            debugLog("No adata");
            throw new IOException("No login data given");
        }
        adata.writeNetworkStream(os);
        os.flush();
        debugLog("sent auth");
        // The server replies with a string: BADPASSWORD maps to BadPasswordException, any value
        // other than OK to a generic IOException carrying that text.
        String authResponse = LabnoteUtil.readString(is);
        if (authResponse.equals("BADPASSWORD")) {
            socket.close();
            throw new BadPasswordException();
        }
        if (!authResponse.equals("OK")) {
            socket.close();
            throw new IOException("Auth error: "+authResponse);
        }
        debugLog("is in!");
        // The reader thread is started last so run() never reads while the handshake is still
        // using the input stream.
        this.start();
    }

    /**
     * Synchronized so the header and content of messages from different threads are never
     * interleaved on the stream.
     */
    public synchronized void sendToServer(Message msg) throws IOException {
        // In debug mode a message that fails its own serialization test is rejected before any
        // byte is written.
        if (ClientInfo.debugMode && !msg.testSerialization()) {
            throw new IOException("This message fails to serialize properly: "+msg);
        }
        // os is null until connect() has created the streams, so sending earlier throws instead.
        if (os != null) {
            msg.writeMessageHeader(os);
            msg.writeMessageContent(os);
            os.flush();
        } else {
            throw new IOException("Socket not ready for writing");
        }
    }
    /**
     * Blocks the calling thread until the reply for msg arrives or disconnect() cuts it off. Error
     * replies become exceptions, and any other reply is returned as it is for the caller to cast.
     */
    public Message sendToServerAndReturn(Message msg) throws IOException {
        ReplyWanted w = new ReplyWanted(msg.messageID);
        // The waiter is registered before sending; registering afterwards could let a fast reply
        // reach run() while no waiter matches, and it would be dropped with a warning.
        synchronized (replyWanted) {
            replyWanted.add(w);
        }
        // If the send throws, the waiter stays in replyWanted until disconnect() clears it.
        sendToServer(msg);
        try {
            // Waits with no timeout; only run() or disconnect() release it.
            w.sem.acquire();
            synchronized (replyWanted) {
                replyWanted.remove(w);
            }
            Message reply = w.replyMessage;
            // A MessageErrorBrokenStream reply is what disconnect() gives to pending waiters, so
            // requests cut off by a disconnect end in ServerErrorException.
            if (reply instanceof MessageErrorPermission) {
                throw new PermissionDeniedException();
            } else if (reply instanceof MessageErrorInternal) {
                throw new ServerErrorException();
            } else if (reply instanceof MessageErrorBrokenStream) {
                throw new ServerErrorException();
            } else if (reply instanceof MessageErrorUnsupportedMessage) {
                throw new ServerErrorException();
            }
            // no error
            return reply;
        } catch (InterruptedException e) {
            // The waiter is removed here too, so an interrupted caller leaves no stale entry for
            // run() to match.
            synchronized (replyWanted) {
                replyWanted.remove(w);
            }
            e.printStackTrace();
            throw new IOException("Semaphore error in reply");
        }
    }
    /**
     * Reader loop on this thread: each message is read header first (type, message id, reply id)
     * and then its content. A non-empty replyTo goes to the matching waiter, anything else to
     * listener.incomingMessage. Any IOException ends the loop, and the listener is told only when
     * no shutdown was asked for.
     */
    @Override
    public void run() {
        try {
            // shutDown is only checked between messages; a blocking read is ended by disconnect()
            // closing the stream.
            while (!shutDown) {
                String type = Message.readType(is);
                String messageID = Message.readMessageID(is);
                String replyTo = Message.readMessageID(is);

                // Header has been read. Now read rest of message.
                Message msg = Message.readHeaderContentFromStream(is, type, messageID, replyTo);
                System.out.println("Got message "+msg);
                // Header and content has been read. Now handle it.
                
                if (!msg.replyTo.equals("")) {
                    // Only the first waiter with the matching id gets the reply; the waiter itself
                    // removes its entry after waking.
                    synchronized (replyWanted) {
                        boolean found = false;
                        for(ReplyWanted w: replyWanted) {
                            if (w.messageID.equals(msg.replyTo)) {
                                w.replyMessage = msg;
                                w.sem.release();
                                found = true;
                                break;
                            }
                        }
                        // A reply no one waits for, for example after an interrupted caller
                        // removed its entry, is dropped with a console warning.
                        if (!found) {
                            System.out.println("Warning: no listener for a reply was found");
                        }
                    }
                } else {
                    // Called on the reader thread, so a slow listener delays every later reply.
                    listener.incomingMessage(this, msg);
                }
            }
        } catch (IOException e) {
            // An IOException after disconnect() is expected and passes silently.
            if (!shutDown) {
                e.printStackTrace();
                listener.connectionFailed();
            }
        }
    }

    /**
     * Returns the server's search results keyed by document id; two entries with the same id keep
     * the later one.
     */
    public Map<DocumentID, DocumentSearchResultEntry> searchDocuments(DocumentQuery query) throws IOException {
        Map<DocumentID, DocumentSearchResultEntry> map = new HashMap<DocumentID, DocumentSearchResultEntry>();
        MessageDocumentInfoRequest msg = new MessageDocumentInfoRequest();
        msg.setMessage(query);
        MessageDocumentInfoAnswer reply = (MessageDocumentInfoAnswer)sendToServerAndReturn(msg);
        // Throws ClassCastException if the server answers with a different message type.
        for(DocumentSearchResultEntry i: reply.infoList) {
            map.put(i.doc.documentID,i);
        }
        return map;
    }

    /**
     * Copies the server's list into a new LinkedList, so the result can be changed without
     * touching the reply.
     */
    public List<SessionInfo> getSessionsInfo() throws IOException {
        MessageSessionsInfoRequest msg = new MessageSessionsInfoRequest();
        MessageSessionsInfoAnswer reply = (MessageSessionsInfoAnswer)sendToServerAndReturn(msg);
        List<SessionInfo> list = new LinkedList<SessionInfo>();
        list.addAll(reply.sessionsList);
        return list;
    }

    /**
     * Ends the connection: the flag is set first so run() treats the coming stream error as
     * normal, then the streams are closed and every pending request is woken with an error reply.
     * Safe to call before connect() has made the streams.
     */
    public void disconnect() {
        shutDown = true;
        try {
            if (is != null & os != null) {
                is.close();
                os.close();
            }
            // Each waiter gets a MessageErrorBrokenStream reply and one permit, so every
            // sendToServerAndReturn blocked at this moment throws ServerErrorException instead of
            // hanging.
            synchronized (replyWanted) {
                for(ReplyWanted q: replyWanted) {
                    // set all waiting places a reply that indicates truncated stream
                    q.replyMessage = new MessageErrorBrokenStream();
                    q.sem.release();
                }
                replyWanted.clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the revision map, picks the single head revision, downloads its first file as the
     * document body and decodes it. The result carries a RevisionStatus holding only the head
     * revision, an empty graph and an empty author list. The callback parameter is not used here.
     */
    public LabstoryDocument getDocument(final Client client, final DocumentID id, ClientTaskCallback callback) throws IOException {
        Map<BlobID, Revision> revmap = downloadIdRevisionMap(id);
        
        // if document has multiple heads, download and cannot continue
        HashSet<BlobID> heads = new HashSet<BlobID>(revmap.keySet());
        // A head is a revision that no other revision lists in getDerives. For example, with A and
        // B where B derives A, removing A leaves {B}; if B and C both derive A, heads is {B, C}
        // and the method throws.
        for(BlobID o: revmap.keySet()) {
            heads.removeAll(revmap.get(o).getDerives());
        }
        // An empty map also ends here, with zero heads.
        if (heads.size() != 1) {
            // TODO In this case, download and merge...?
            throw new IOException("Multiple heads or no heads, download and choose one explicitly");
        }
        // headRevision must list at least one file, since its first file is taken as the document
        // body.
        Revision headRevision = revmap.get(heads.iterator().next());
        
        // Download just the head document, containing all edits

        BlobID bodyID = headRevision.getFiles().get(0);

        // downloadOneDocumentBlob finishes the task before it returns, so this semaphore already
        // has its permit by the time acquire is reached.
        Semaphore sem = new Semaphore(0);
        TaskListener listener = new TaskListener() {
            @Override
            public void taskUpdate(Task d) {
            }
            @Override
            public void taskFinished(Task d) {
                sem.release();
            }
        };
        File tempfile = java.io.File.createTempFile("temp", "docbody");

        // Fills tempfile with the blob; task.getFile() is that same file, read below and then
        // deleted.
        Download task = downloadOneDocumentBlob(listener, client, id, bodyID, tempfile);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        FileInputStream is = new FileInputStream(task.getFile());
        try {
            LabstoryDocument doc = decodeDocument(client, is);
            // Replaces whatever revision status decoding produced.
            doc.info.revstatus = new RevisionStatus(headRevision, new CompressedRevisionGraph(), new LinkedList<AuthorID>());
            return doc;
        } finally {
            is.close();
            // Runs whether decoding succeeds or throws, so the temporary body file never outlives
            // this call.
            task.getFile().delete();
        }
        
    }

    /**
     * Reads a document from the stream; each blob it refers to gets a lazy
     * BlobDataSourceImplementation, so blobs are downloaded only when their data is opened.
     */
    public LabstoryDocument decodeDocument(final Client client, InputStream is) throws IOException {
        return DocumentIO.readDocument(is, new BlobDataSourceFactory() {
            
            @Override
            public BlobDataSource getSource(DocumentID id, BlobID blobID) {
                // The factory receives the document id first, while the constructor takes it last.
                return new BlobDataSourceImplementation(client, blobID, id);
            }
        });
    }

    /**
     * Uploads every revision that the local storage knows for the document, one request at a time;
     * the first failing revision throws and stops the loop, leaving earlier revisions on the
     * server.
     */
    public void uploadDocument(Client client, TaskListener listener, DocumentID id) throws IOException {
        Map<BlobID, Revision> idmap = client.storage.getIdRevisionMap(id);
        for (BlobID onerid: idmap.keySet()) {
            uploadDocumentRevision(client, listener, id, onerid);
        }
        // Reached only after every revision upload returned without throwing.
        client.signalDocumentListChanged();
    }
    /**
     * Offers one committed revision to the server, then uploads each blob the server asks for,
     * waiting for each acknowledgement before the next. If the server does not allow the upload,
     * the method returns without sending blobs and without throwing.
     */
    public void uploadDocumentRevision(Client client, TaskListener listener, DocumentID id, BlobID rid) throws IOException {
        // BlobID.ZERO is refused before any message is sent.
        if (rid.equals(BlobID.ZERO)) {
            throw new IOException("Cannot upload working copy, only commits");
        }

        MessageUploadDocumentRequest msgSendDoc = new MessageUploadDocumentRequest();
        msgSendDoc.setMessage(client, id, rid);
        System.out.println("sending");
        MessageUploadDocumentAnswer reply = (MessageUploadDocumentAnswer)sendToServerAndReturn(msgSendDoc);
        System.out.println("reply");
        if (reply.isAllowed) {
            // upload all blobs the server wants
            for(int i=0; i<reply.getNumWantBlobs(); i++) {
                // The server decides which blobs it lacks; blobs it already has are never resent.
                BlobID bid = reply.getWantBlobID(i);
                // generate packet and upload
                MessageUploadBlobRequest msgSendBlob = new MessageUploadBlobRequest();
                msgSendBlob.setMessage(client, id, bid);
                MessageUploadBlobAnswer replyBlob = (MessageUploadBlobAnswer) sendToServerAndReturn(msgSendBlob);
                // The first refused blob throws, and blobs already sent stay on the server.
                if (!replyBlob.isOK) {
                    throw new IOException("Could not upload blob");
                }
            }
        }
    }
    /**
     * Collects the ids of every revision on the server plus every file they list, drops those
     * already in local storage, and downloads the rest on a background Task. For example,
     * revisions {R1, R2} with files {F1, F2} and local {R1, F1} leave {R2, F2} to fetch.
     */
    public Task downloadDocument(Client client, TaskListener listener, DocumentID id) throws IOException {
        Set<BlobID> wantids = new HashSet<BlobID>();
        Map<BlobID, Revision> idmap = downloadIdRevisionMap(id);
        wantids.addAll(idmap.keySet());
        for(Revision rev: idmap.values()) {
            wantids.addAll(rev.getFiles());
        }
        // Blobs already stored locally are never fetched again.
        wantids.removeAll(client.storage.getBlobIDs(id));
        System.out.println("Needed blobs: "+wantids);
        return downloadDocumentBlobs(listener, client, id, wantids);
    }
    /**
     * Downloads one revision and its files. The revision is looked up in the local revision map,
     * so rid must already be known there; the ids already stored are then removed from the set.
     */
    public Task downloadDocumentRevision(Client client, TaskListener listener, DocumentID id, BlobID rid) throws IOException {
        Revision rev = client.storage.getIdRevisionMap(id).get(rid);
        Set<BlobID> wantids = new HashSet<BlobID>();
        wantids.add(rid);
        wantids.addAll(rev.getFiles());
        wantids.removeAll(client.storage.getBlobIDs(id));
        return downloadDocumentBlobs(listener, client, id, wantids);
    }
    /**
     * Starts and returns a Task that downloads the blobs one after another, stores each in local
     * storage (creating the document on first need), then reindexes the document. The first
     * IOException fails the task and stops it; an empty collection goes straight to reindexing.
     */
    public Task downloadDocumentBlobs(TaskListener listener, final Client client, final DocumentID documentID, final Collection<BlobID> rid) throws IOException {
        // getPercentage always reports 0, so listeners learn nothing about progress until the task
        // finishes or fails.
        Task task = new Task(listener) {
            
            @Override
            public double getPercentage() {
                return 0;
            }
            
            @Override
            public void run() {
                // Each blob gets its own semaphore and temporary file; storing waits until that
                // blob has arrived.
                for(BlobID onerid: rid) {
                    Semaphore sem = new Semaphore(0);
                    TaskListener listener = new TaskListener() {
                        @Override
                        public void taskUpdate(Task d) {
                        }
                        @Override
                        public void taskFinished(Task d) {
                            sem.release();
                        }
                    };
                    try {
                        // DocumentIO creates the temporary file; it is deleted in the finally
                        // below once its bytes are stored.
                        File file = DocumentIO.createTempFile("download");
                        Download d = client.conn.downloadOneDocumentBlob(listener, client, documentID, onerid, file);
                        try {
                            sem.acquire();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked per blob, so the document is created locally on the first blob
                        // that arrives.
                        if (!client.storage.documentExists(documentID)) {
                            client.storage.createDocument(documentID);
                        }
                        FileInputStream fis = new FileInputStream(d.getFile());
                        try {
                            client.storage.storeBlob(documentID, onerid, d.getFile().length(), fis);
                        } finally {
                            fis.close();
                            d.getFile().delete();
                        }
                    } catch (IOException e1) {
                        // Blobs stored before the failure stay in local storage, and the document
                        // is not reindexed.
                        taskFailed(e1);
                        return;
                    }
                }
                // Reindexing runs once, after all blobs are stored.
                try {
                    client.reindexDocument(documentID);
                } catch (IOException e) {
                    taskFailed(e);
                    return;
                }
                // Reached only when every blob was stored and reindexing succeeded.
                taskFinished();
            }
        };
        // The task runs on its own thread; this method returns at once.
        task.start();
        return task;
    }
    /**
     * Asks the server for the document's revision map, keyed by revision blob id.
     */
    public Map<BlobID, Revision> downloadIdRevisionMap(DocumentID id) throws IOException {
        MessageDocumentRevisionMapRequest msgSendDoc = new MessageDocumentRevisionMapRequest();
        msgSendDoc.setQuery(id);
        MessageDocumentRevisionMapAnswer reply = (MessageDocumentRevisionMapAnswer)sendToServerAndReturn(msgSendDoc);
        return reply.getMap();
    }
    /**
     * Requests one blob, blocks for the reply and writes its content into file. The listener's
     * taskFinished is called on the calling thread before this returns, which is why callers'
     * semaphores never wait long.
     */
    public Download downloadOneDocumentBlob(TaskListener downloadListener, Client client, DocumentID id, BlobID blobID, File file) throws IOException {
        MessageDownloadBlobRequest msg = new MessageDownloadBlobRequest();
        msg.setMessage(id, blobID);
        // Sends through client.conn rather than this instance.
        MessageDownloadBlobAnswer reply = (MessageDownloadBlobAnswer)client.conn.sendToServerAndReturn(msg);
        // The second argument is passed as 0L, whatever the blob's real size.
        Download download = new Download(downloadListener, 0L, file);
        LabnoteUtil.streamToFile(reply.getBlob(), download.getFile());
        download.downloadComplete();
        // Called only on success; if the request or file write throws, taskFinished is never
        // called.
        downloadListener.taskFinished(download);
        return download;
    }
    
    /**
     * True only between a completed connect() and the end of the reader thread, since os is set
     * before login and the thread is started after it.
     */
    public boolean isReady() {
        // ready once logged in: the reading thread is started after the handshake
        if (os != null && isAlive()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Waits for the server's reply so a denied or failed delete throws.
     */
    public void removeDocument(DocumentID id) throws IOException {
        MessageDocumentDeleteRequest msg = new MessageDocumentDeleteRequest();
        msg.setID(id);
        sendToServerAndReturn(msg);
    }

    /**
     * Sends all the given revisions in one request and waits for its reply.
     */
    public void removeDocumentRevision(DocumentID id, Collection<BlobID> revs) throws IOException {
        MessageDocumentRevisionDeleteRequest msg = new MessageDocumentRevisionDeleteRequest();
        msg.setID(id);
        msg.addRevs(revs);
        sendToServerAndReturn(msg);
    }
    /**
     * Sent without waiting for a reply, so a server-side rejection is not reported to the caller.
     */
    public void uploadProfile(AuthorProfile prof, ProfileUploadSettings s) throws IOException {
        MessageProfileUpdate msgProfile = new MessageProfileUpdate();
        msgProfile.setMessage(prof, s);
        sendToServer(msgProfile);
    }
    /**
     * Expects a MessageProfileUpdate as the reply; the two true flags are passed to setMessage as
     * they stand.
     */
    public AuthorProfile downloadProfile(AuthorID id) throws IOException {
        MessageProfileDownloadRequest msgProfile = new MessageProfileDownloadRequest();
        msgProfile.setMessage(id, true, true);
        MessageProfileUpdate reply = (MessageProfileUpdate)sendToServerAndReturn(msgProfile);
        return reply.getProfile();
    }
    /**
     * Returns the server's author ids as given in the reply.
     */
    public Collection<AuthorID> getProfileList() throws IOException {
        MessageProfileListRequest msgSendDoc = new MessageProfileListRequest();
        MessageProfileListAnswer reply = (MessageProfileListAnswer)sendToServerAndReturn(msgSendDoc);
        return reply.getIDs();
    }

    /**
     * Sent without waiting for a reply.
     */
    public void uploadNotification(NotificationID id, Notification n) throws IOException {
        MessageNotificationUpdate msg = new MessageNotificationUpdate();
        msg.addNotificationContent(id, n);
        sendToServer(msg);
    }

    /**
     * Sends two messages without waiting: first the ids of locally deleted notifications, then
     * every locally known id, so the server hears about deletions before it compares the lists.
     * Both go out even when the deleted list is empty.
     */
    public void updateNotificationsRequest(Client client) throws IOException {
        MessageNotificationUpdate msgDeleted = new MessageNotificationUpdate();
        for(NotificationID id: client.notificationStorage.getAllIDs()) {
            if (client.notificationStorage.isDeleted(id)) {
                msgDeleted.addDeletedNotification(id);
            }
        }
        // Printed after sending, so the console shows exactly what was sent.
        sendToServer(msgDeleted);
        System.out.println("---- del "+msgDeleted.getDeletedNotifications());

        // Each id the client already has is added to the request.
        MessageNotificationUpdateRequest msg = new MessageNotificationUpdateRequest();
        for(NotificationID id: client.notificationStorage.getAllIDs()) {
            msg.hasNotification(id);
        }
        sendToServer(msg);
    }
    
    /**
     * Returns the permission for each role, as sent by the server.
     */
    public Map<RoleID, RolePermission> getRolePermissions() throws IOException{
        MessageDownloadRolePermissionsRequest msgProfile = new MessageDownloadRolePermissionsRequest();
        MessageDownloadRolePermissionsAnswer reply = (MessageDownloadRolePermissionsAnswer)sendToServerAndReturn(msgProfile);
        return reply.getPermissions();
    }
    /**
     * Returns the role ids listed by the server.
     */
    public Collection<RoleID> getRoles() throws IOException {
        MessageDownloadRolesRequest msgProfile = new MessageDownloadRolesRequest();
        MessageDownloadRolesAnswer reply = (MessageDownloadRolesAnswer)sendToServerAndReturn(msgProfile);
        return reply.getIDs();
    }
    
    /**
     * Returns one document's permissions as sent by the server.
     */
    public DocumentPermission getDocumentPermissions(DocumentID id) throws IOException {
        MessageDownloadDocumentPermissionsRequest msgProfile = new MessageDownloadDocumentPermissionsRequest();
        msgProfile.setMessage(id);
        MessageDownloadDocumentPermissionsAnswer reply = (MessageDownloadDocumentPermissionsAnswer)sendToServerAndReturn(msgProfile);
        return reply.getPermissions();
    }

    /**
     * Sends both the old and the new permission in one request and waits for the reply.
     */
    public void setPermissionsForDocument(DocumentID id, DocumentPermission oldPerm, DocumentPermission newPerm) throws IOException {
        MessageSetDocumentPermissions msgProfile = new MessageSetDocumentPermissions();
        msgProfile.setMessage(id, oldPerm, newPerm);
        sendToServerAndReturn(msgProfile);
    }
    
    /**
     * Sends one request per role whose permission changed, each waiting for its reply. A role
     * missing on one side is compared against an empty RolePermission: for old {A, B} and new {B,
     * C} with B unchanged, A is sent as old-to-empty, C as empty-to-new and B is skipped.
     */
    public void setPermissionsForRole(Client client, Map<RoleID, RolePermission> oldPerm,
            Map<RoleID, RolePermission> newPerm) throws IOException {
        // The union of both key sets, so added roles and removed roles are both visited.
        Set<RoleID> allids = new HashSet<RoleID>(oldPerm.keySet());
        allids.addAll(newPerm.keySet());
        
        for(RoleID id : allids) {
            RolePermission oldb = oldPerm.get(id);
            RolePermission newb = newPerm.get(id);
            // Role only in newPerm: sent as a grant from an empty permission.
            if (oldb == null) {
                MessageSetRolePermissions msgProfile = new MessageSetRolePermissions();
                msgProfile.setMessage(id, new RolePermission(), newb);
                sendToServerAndReturn(msgProfile);
            } else if (newb == null) {
                MessageSetRolePermissions msgProfile = new MessageSetRolePermissions();
                msgProfile.setMessage(id, oldb, new RolePermission());
                sendToServerAndReturn(msgProfile);
            } else if (!oldb.equals(newb)) {
                MessageSetRolePermissions msgProfile = new MessageSetRolePermissions();
                msgProfile.setMessage(id, oldb, newb);
                sendToServerAndReturn(msgProfile);
            }
        }
    }
    
    /**
     * Callbacks from the connection: fillPassword runs on the thread calling connect(), the other
     * two on the reader thread.
     */
    public interface Listener {
        /**
         * Gets the accepted methods and the server's challenge; returning null aborts the login
         * with an IOException.
         */
        public AuthData fillPassword(ClientToServerConnection client, Set<AuthMethod> authMethods, long challenge);
        /**
         * Called once when reading fails while no disconnect was asked for; the reader thread then
         * ends.
         */
        public void connectionFailed();
        /**
         * Receives each message that has no replyTo; replies to requests never reach it.
         */
        public void incomingMessage(ClientToServerConnection source, Message msg);
    }
}
