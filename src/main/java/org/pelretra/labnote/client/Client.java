/*
 * Holds the local state of a notebook client (document storage with its indexers, author profiles,
 * permissions, notifications and key/value settings kept in an XML config file) plus an optional
 * server connection. The constructor loads storage and settings in a fixed order, then picks the
 * current profile. Each change to documents, profiles or notifications goes to the matching store,
 * updates the registered indexers where documents are involved, and then sends one event to every
 * registered listener. Searches merge local index hits with remote results by DocumentID.
 * Connecting runs on a background thread, and a null conn means disconnected.
 */
package org.pelretra.labnote.client;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pelretra.labnote.client.connection.ClientConnectionCallback;
import org.pelretra.labnote.client.connection.ClientServerConnectionListener;
import org.pelretra.labnote.client.connection.ClientTaskCallback;
import org.pelretra.labnote.client.connection.ClientToServerConnection;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.connection.ServerIdentity;
import org.pelretra.labnote.client.docobject.DefaultObjectsPlugin;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIndexer;
import org.pelretra.labnote.client.document.DocumentIndexerText;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.DocumentStorage;
import org.pelretra.labnote.client.document.DocumentStorageSQL;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.ScoredDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventNotificationsChanged;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.lims.LimsObjectsPlugin;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationStorage;
import org.pelretra.labnote.client.notification.NotificationStorageSQL;
import org.pelretra.labnote.client.permission.PermissionStore;
import org.pelretra.labnote.client.permission.PermissionStoreSQL;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.profile.AuthorProfileStorage;
import org.pelretra.labnote.client.profile.AuthorProfileStorageSQL;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordPlain;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.serverlight.ServerLight;
import org.jdom2.Document;
import org.jdom2.Element;

public class Client {
	public boolean emulateSlowConnection = false;
	/**
	 * Signal methods iterate over a snapshot of this list, so a listener can register or
	 * unregister during a dispatch, or from the connect thread, without a
	 * ConcurrentModificationException.
	 */
	private List<ClientEventListener> clientListeners = new CopyOnWriteArrayList<ClientEventListener>();
	/**
	 * Answers from the connection's bookmark until the program sets its own callback: its user and
	 * password, hashed with the challenge, or sent plain where the server takes only that.
	 * Without a password in the bookmark it gives up connecting.
	 */
	public ClientConnectionCallback clientCallback = new ClientConnectionCallback(){
		@Override
		public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> methods, long challenge) {
			ServerBookmark b = conn.bookmark;
			if (!b.hasPassword())
				return null;
			// A missing user name is sent as an empty string rather than null.
			String user = b.user == null ? "" : b.user;
			// Example: methods {USERPLAINPASSWORD} gives the plain form, while {USERPLAINPASSWORD,
			// CHALLENGEPASSWORD} or an empty set falls through to the challenge form.
			if (methods.contains(AuthMethod.USERPLAINPASSWORD) && !methods.contains(AuthMethod.USERCHALLENGEPASSWORD)
					&& !methods.contains(AuthMethod.CHALLENGEPASSWORD)) {
				AuthDataUserPasswordPlain a = new AuthDataUserPasswordPlain();
				a.setUserPass(user, b.pass);
				return a;
			}
			AuthDataUserPasswordChallenge a = new AuthDataUserPasswordChallenge();
			a.setChallenge(challenge);
			a.setUserPass(user, b.pass);
			return a;
		}		
	};
	/**
	 * Filled from the config file by loadSettings and written back by storeClientConfig; changes
	 * made directly to this list persist only when storeClientConfig is next called.
	 */
	public List<ServerBookmark> serverBookmarks = new LinkedList<ServerBookmark>();
	public AuthorProfileStorage authorStorage = new AuthorProfileStorageSQL(this);
	/**
	 * Changed through setCurrentUserProfile so listeners hear of it; commitChangesLocally reads
	 * its authorID.
	 */
	private AuthorProfile currentUserProfile;
	public String clientName = "Undefined";
	public String deviceName = "Unnamed device";
	public final DocumentStorage storage;
	/**
	 * Keyed by each indexer's exact runtime class, so getDocumentIndexer must be given that class
	 * and a subclass instance is not found under its parent class.
	 */
	private Map<Class<?>, DocumentIndexer> documentIndexers = new HashMap<Class<?>, DocumentIndexer>();
	/**
	 * Not assigned here; searchLocally uses it for every non-null query, so it must be set before
	 * such a search.
	 */
	public DocumentIndexerText textIndexer;
	public LabstorySqlConnection db;
	public final PermissionStore permissions = new PermissionStoreSQL(this);
	public NotificationStorage notificationStorage = new NotificationStorageSQL(this);
	public ClientToServerConnection conn;
	public ServerLight serverlight = new ServerLight(this);
	/**
	 * In-memory copy of the setting elements of the config file; every setSetting rewrites the
	 * whole file from this map.
	 */
	private HashMap<String, String> settingsStore = new HashMap<String,String>();
	public ServerIdentity identity = new ServerIdentity();
	
	static{
		// Runs once when the class loads, before any Client is constructed.
		new DefaultObjectsPlugin().install();
		new LimsObjectsPlugin().install();
	}
	
	
	
	
	/**
	 * storage is created first, but its init runs only after db is set. In the loop below, each
	 * profile holding a secret key becomes current in turn, so the last one iterated wins; with
	 * none, the current profile stays null.
	 */
	public Client(LabstorySqlConnection sqlconn) throws IOException {
		storage = new DocumentStorageSQL();
		db = sqlconn;
		
		KeyTypeRegistry.init();
		storage.init(this);
		loadSettings();
		LimsTableManagerBase.init(this);
		serverlight.loadSettings();
		
		for(AuthorProfile p : authorStorage.getAllAuthorProfiles()){
			if(p.key != null && p.key.hasSecretKey()){
				setCurrentUserProfile(p);
			}
		}
		System.out.println("cur prof: "+getCurrentUserProfile());
	}
	
	

	
	
	private static File getClientConfigFile(){
		return new File(LocalConfigDir.getConfigDir(), "clientconfig.xml");
	}

	public String getSetting(String key){
		return settingsStore.get(key);
	}
	public TupleFormat getSettingTuple(String key){
		String s = getSetting(key);
		// An absent key yields null instead of a parse.
		if(s!=null)
			return TupleFormat.parseString(s);
		return null;
	}
	
	public void setSetting(String key, String value){
		settingsStore.put(key, value);
		storeClientConfig();
	}

	public void setSetting(String key, TupleFormat tf){
		setSetting(key, tf.toString());
	}

	/**
	 * A missing or unreadable config file leaves the defaults in place. Values read from the file
	 * are added to what is already in memory, so a second call appends the same bookmarks again.
	 */
	public void loadSettings(){
		//Load client config from local store
		if(!getClientConfigFile().exists()){
			System.out.println("No client configuration, skipping");
		}else{
			try {
				Element roote = LabnoteUtil.readXML(getClientConfigFile()).getRootElement();
		
				serverBookmarks.addAll(ServerBookmark.loadBookmarks(roote));
				// JDOM returns null when the element is absent; the default name is kept then.
				String dn = roote.getChildText("devicename");
				if(dn != null)
					deviceName = dn;
				
		    	for(Element e : roote.getChildren("setting")){
		    		// A setting element without key or value puts null into the map.
		    		settingsStore.put(e.getAttributeValue("key"), e.getAttributeValue("value"));
		    	}
			} catch (Exception e) {
				System.out.println("Could not read client config");
			}			
		}
		// Each store below loads on its own, so a failure in one is printed and the rest still
		// load.
		try {
			permissions.load();
		} catch (Exception e1) {
			System.out.println("Error reading permissions");
			e1.printStackTrace();
		}
		try {
			authorStorage.loadDatabase();
		} catch (IOException e) {
			System.out.println("Failed to load author profiles");
			e.printStackTrace();
		}
		try {
			notificationStorage.loadDatabase();
		} catch (IOException e) {
			System.out.println("Failed to load notification store");
			e.printStackTrace();
		}
	}

	
	
	//set* changes this file but does not signal connection to do it. always signal when necessary!
	public void storeClientConfig(){
		try {
			// The document is rebuilt from memory each time, so keys no longer in settingsStore
			// vanish from the file.
			Element root = new Element("clientconfig");

			Document doc = new Document(root);

			ServerBookmark.storeBookmarks(root, serverBookmarks);
		
			root.addContent(LabnoteUtil.elementWithValue("devicename", deviceName));	
			
			for(String key : settingsStore.keySet()){
				Element se = new Element("setting");
				se.setAttribute("key",key);
				se.setAttribute("value",settingsStore.get(key));
				root.addContent(se);
			}
			
			LabnoteUtil.writeXmlData(doc, getClientConfigFile());
		} catch (IOException e) {
			//Try and continue.. it only means that the info will be lost on restart. But that may be even better than a crash or whatever!!
			System.out.println("Could not save client config");
		}
	}
	
	
	
	
	
	public void registerDocumentListListener(ClientEventListener l){
		clientListeners .add(l);
	}
	public void unregisterDocumentListListener(ClientEventListener l){
		clientListeners.remove(l);
	}
	public void signalDocumentListChanged(){
		// One event object is shared by all listeners, and each is called synchronously on the
		// caller's thread, which may be the connect thread.
		ClientEventDocumentsChanged ev = new ClientEventDocumentsChanged();
		for(ClientEventListener l : clientListeners){
			l.clientEvent(ev);
		}		
	}

	private void signalConnectionChanged(IOException e) {
		ClientEventConnectionChanged ev = new ClientEventConnectionChanged(e);
		for(ClientEventListener l : clientListeners){
			l.clientEvent(ev);
		}				
	}

	public void signalProfilesChanged() {
		ClientEventProfilesChanged ev = new ClientEventProfilesChanged();
		for(ClientEventListener l : clientListeners){
			l.clientEvent(ev);
		}						
	}

	public void signalNotificationsChanged() {
		ClientEventNotificationsChanged ev = new ClientEventNotificationsChanged();
		for(ClientEventListener l : clientListeners){
			l.clientEvent(ev);
		}								
	}
	
	/**
	 * The remote side is asked only when a ready connection exists, and the local search is
	 * unlimited. Example: local hits {A,B} and remote hits {B,C} give three entries; B combines
	 * both, A gets a null remote part and C a null local part.
	 */
	public Collection<DocumentSearchResultEntry> searchDocuments(DocumentQuery query) throws IOException{
		Map<DocumentID,DocumentSearchResultEntry> mapLocal = new HashMap<DocumentID,DocumentSearchResultEntry>();
		Map<DocumentID,DocumentSearchResultEntry> mapRemote = new HashMap<DocumentID,DocumentSearchResultEntry>();

		if(conn != null && conn.isReady()){
			mapRemote.putAll( conn.searchDocuments(query));
		}
		
		for(DocumentSearchResultEntry i : searchLocally(-1, query)){
			mapLocal.put(i.doc.documentID, i);
		}

		HashSet<DocumentID> allids = new HashSet<DocumentID>();
		allids.addAll(mapRemote.keySet());
		allids.addAll(mapLocal.keySet());

		Map<DocumentID,DocumentSearchResultEntry> mapTotal = new HashMap<DocumentID,DocumentSearchResultEntry>();
		for(DocumentID id : allids){
			DocumentSearchResultEntry c = new DocumentSearchResultEntry();
			c.combine(mapLocal.get(id), mapRemote.get(id));
			mapTotal.put(id, c);
		}
		
		return mapTotal.values();
	}
	
	
	public void removeDocumentLocally(DocumentID id) throws IOException{
		storage.removeDocument(id);

		// The document is gone, so reindexDocument removes it from every indexer and signals; the
		// following call sends a second event.
		reindexDocument(id);
		signalDocumentListChanged(); //TODO: optimize to only reindex, not signal!
	}
	/**
	 * Affects only the server; local storage and indexes are left as they are.
	 */
	public void removeDocumentRemote(DocumentID id) throws IOException{
		if(conn == null)
			throw new IOException("Not connected to server");
		conn.removeDocument(id);
	}

	/**
	 * Every listed revision is deleted first, then the document is reindexed once.
	 */
	public void removeRevisionsLocally(DocumentID id, Collection<BlobID> revs) throws IOException{
		for(BlobID rid : revs)
			storage.deleteRevision(id, rid);
		reindexDocument(id);
	}
	public void removeRevisionsRemote(DocumentID id, Collection<BlobID> revs) throws IOException{
		if(conn == null)
			throw new IOException("Not connected to server");
		conn.removeDocumentRevision(id, revs);
	}

	
	
	
	/**
	 * Returns at once; the outcome reaches listeners as a connection-changed event, with a null
	 * exception on success or the IOException on failure.
	 */
	public void connect(ServerBookmark bookmark){
		Thread th = new Thread(){
			public void run(){
				// 10*1000 gives 10000, passed as the connection timeout.
				int timeout = 10*1000;
				try {
					// conn is set before connect() runs, so isConnected is already true during the
					// handshake while connectionReady still depends on conn.isReady.
					conn = new ClientToServerConnection(bookmark, new ClientServerConnectionListener(Client.this), clientName, timeout, true);
					conn.connect();
					signalConnectionChanged(null);
					signalDocumentListChanged();
				} catch (IOException e) {
					conn = null;
					signalConnectionChanged(e);
					System.err.println("Failed to connect "+e.getMessage());
					e.printStackTrace();
					return;
				}	
				try {
					// A local copy is taken because disconnect may set the field to null from
					// another thread between the check and the calls.
					ClientToServerConnection c = conn;
					if(c == null)
						return;
					c.updateNotificationsRequest(Client.this);
					// An IOException from the notification request or from an indexer skips the
					// remaining indexers and is only printed.
					for(DocumentIndexer ind : documentIndexers.values()){
						ind.eventConnectedToServer();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		th.start();
	}



	/**
	 * Does nothing, and sends no event, when there is no connection; e is passed to listeners and
	 * may be null.
	 */
	public void disconnect(IOException e) {
		if(conn!=null){
			conn.disconnect();
			conn = null;			
			signalConnectionChanged(e);
		}
	}

	/**
	 * True as soon as a connection object exists, even before it is ready.
	 */
	public boolean isConnected(){
		if(conn!=null){
			return true;
		}
		return false;
	}
	public boolean connectionReady(){
		if(conn!=null && conn.isReady()){
			return true;
		}
		return false;		
	}
	
	//Return a document from database or server
	public LabstoryDocument getDocument(DocumentID id, ClientTaskCallback callback) throws IOException{
		LabstoryDocument doc = storage.getDocument(id);

		// A local miss without a ready connection returns null.
		if(doc==null && connectionReady()){	
			System.err.println("Fetching remote document");
			return conn.getDocument(this, id, callback);
		}else{
			System.err.println("Fetching local document");
			return doc;
		}
	}

	public LabstoryDocument getDocument(DocumentID id) throws IOException{
		// Progress reports are discarded.
		return getDocument(id, new ClientTaskCallback(){
			@Override
			public void setProgress(double x) {				
			}
		});
	}




	/**
	 * Deletions are applied before live notifications are stored, so an ID present in both lists
	 * ends up stored; listeners get a single event at the end.
	 */
	public void updateNotifications(MessageNotificationUpdate msg) throws IOException {
		for(NotificationID id : msg.getDeletedNotifications()){
			notificationStorage.deleteNotification(id);
		}
		Map<NotificationID, Notification> map = msg.getLiveNotifications();
		for(NotificationID id:map.keySet()){
			Notification notification = map.get(id);
			notificationStorage.storeNotification(notification);
		}

		signalNotificationsChanged();
	}
	public void backgroundError(String string, IOException e) {
		System.out.println(string);
		e.printStackTrace();
	}

	/**
	 * A document that still exists is finished before it is read, so the indexers see its settled
	 * state; a null result means it was removed, and it is dropped from every indexer.
	 */
	public void reindexDocument(DocumentID documentID) throws IOException {
		//Fetch document from storage, once storage has settled its current revision
		if(storage.documentExists(documentID))
			storage.finishDocument(documentID);
		LabstoryDocument doc = storage.getDocument(documentID);
		if(doc==null){
			System.out.println("Reindex: Have removed document "+documentID);
			//it has been removed, just update index
			for(DocumentIndexer ind : documentIndexers.values()){
				ind.removeDocument(documentID);
			}
			signalDocumentListChanged();
		}else{
			reindexDocument(doc);	
			signalDocumentListChanged();
		}
	}
	/**
	 * Adds the document to every indexer but sends no event; callers do the signalling.
	 */
	private void reindexDocument(LabstoryDocument doc) throws IOException{
		storage.finishDocument(doc.info.documentID);
		
		//Update all indexers
		for(DocumentIndexer ind : documentIndexers.values()){
			ind.addDocument(doc);
		}
	}
	public void storeDocumentLocally(LabstoryDocument doc) throws IOException {
		storage.storeDocumentLocally(doc);
		reindexDocument(doc);
		signalDocumentListChanged();
	}


	/**
	 * The stored profile becomes current when none is current or when it has the same author ID,
	 * and in that case listeners receive two profile events.
	 */
	public void storeProfile(AuthorProfile p)  throws IOException{
		authorStorage.storeProfile(p);
		if(currentUserProfile == null || (currentUserProfile != null && currentUserProfile.authorID.equals(p.authorID))){
			setCurrentUserProfile(p);
		}
		signalProfilesChanged();
		System.out.println("Storing a profile, signaling");
	}
	public void deleteProfile(AuthorID id)  throws IOException{
		authorStorage.deleteProfile(id);
		// Deleting the current author's profile leaves no current profile.
		if(currentUserProfile != null && currentUserProfile.authorID.equals(id)){
			setCurrentUserProfile(null);
		}
		signalProfilesChanged();
	}

	
	/**
	 * Each per-document reindex already signals, so listeners get one event per stored document
	 * plus this final one.
	 */
	public void reindexAllDocuments() throws IOException {
		//Throw out old index and start from scratch
		for(DocumentIndexer ind : documentIndexers.values()){
			ind.clearIndex();
		}
		
		for(DocumentID id : storage.getDocumentIDs()){
			reindexDocument(id);
		}
		
		signalDocumentListChanged();
	}
	
	/**
	 * Hits without DocumentInfo are dropped, so the result can be shorter than the input; the
	 * order of the hits is kept.
	 */
	private List<DocumentSearchResultEntry> getInfoForSearchResults(List<ScoredDocument> searchList){
		LinkedList<DocumentSearchResultEntry> outlist = new LinkedList<DocumentSearchResultEntry>();
		for(ScoredDocument hit : searchList){
			DocumentSearchResultEntry res = new DocumentSearchResultEntry();
			
			DocumentInfo info = storage.getDocumentInfo(hit.id);
			if(info!=null){
				res.doc = info;
				res.score = hit.score;
				outlist.add(res);
			}else{
				//No document info for this hit, skip it
				System.out.println("Throwing out search result because it has no document info: "+hit.id);
			}
		}
		return outlist;
	}
	
	public List<DocumentSearchResultEntry> searchLocally(DocumentQuery q) throws IOException{
		return searchLocally(-1, q);
	}
	/**
	 * numResult reaches only the text indexer; a null query returns every stored document with
	 * score 0, whatever numResult is.
	 */
	public List<DocumentSearchResultEntry> searchLocally(int numResult, DocumentQuery q) throws IOException{
		List<ScoredDocument> listDocuments = new LinkedList<ScoredDocument>();
		if(q == null){
			//assume all documents
			for(DocumentID id : storage.getDocumentIDs()){
				ScoredDocument scored = new ScoredDocument();
				scored.id=id;
				scored.score=0;
				listDocuments.add(scored);
			}
		}else{
			listDocuments = textIndexer.search(numResult, q);
		}
		return getInfoForSearchResults(listDocuments);		
	}


	public boolean isModified(DocumentID id) throws IOException {
		return storage.isModified(id);
	}
	public void checkoutRevision(DocumentID id, BlobID rid) throws IOException {
		storage.checkoutRevision(id, rid);
		signalDocumentListChanged();
	}
	public boolean revertLocalChanges(DocumentID id) throws IOException {
		boolean reverted = storage.revertChanges(id);
		signalDocumentListChanged();
		return reverted;
	}
	public boolean commitChangesLocally(DocumentID id) throws IOException {
		// Requires a current profile, because its authorID is read directly; with none this throws
		// NullPointerException.
		boolean committed = storage.commitChanges(getCurrentUserProfile().authorID, deviceName, id);
		signalDocumentListChanged();
		return committed;
	}

	/**
	 * db is set to null after closing, so later calls, including the one from finalize, do
	 * nothing.
	 */
	public void shutdown() throws IOException {
		if(db!=null){
			db.close();
			db = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		shutdown();
	}

	public <T extends DocumentIndexer> T getDocumentIndexer(Class<T> cl) {
		DocumentIndexer ind = documentIndexers.get(cl);
		if(ind == null){
			// Thrown when no indexer is registered under exactly this class.
			throw new RuntimeException("Did not find indexer "+cl);
		}
		return cl.cast(ind);
	}

	public void addDocumentIndexer(DocumentIndexer ind) {
		// A second indexer of the same runtime class is rejected rather than replacing the first.
		if(documentIndexers.get(ind.getClass())!=null){
			throw new RuntimeException("Indexer already exists: "+ind.getClass());
		}
		documentIndexers.put(ind.getClass(), ind);
	}






	public void deleteNotification(NotificationID id) throws IOException{
		notificationStorage.deleteNotification(id);
		signalNotificationsChanged();
	}







	public AuthorProfile getCurrentUserProfile() {
		return currentUserProfile;
	}







	/**
	 * Signals every time, even when the value is unchanged or null.
	 */
	public void setCurrentUserProfile(AuthorProfile currentUserProfile) {
		this.currentUserProfile = currentUserProfile;
		signalProfilesChanged();
	}
}
