/*
 * Routes LIMS queries and table-declaration lookups either to the server over client.conn or to a
 * local LimsTableIndexer. The choice is made on each call: the server is used when the connection
 * exists, is ready and useRemoteTables is set. Instances are only created by init, which builds
 * the indexer with this manager, registers that indexer with the client and then loads per-table
 * settings from the "limstables" client setting. getBaseInstance later reaches the manager again
 * through that registered indexer. Settings live in memory and are written back only by
 * saveTableSettings.
 */
package org.pelretra.labnote.client.lims;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.messages.MessageLimsCacheAnswer;
import org.pelretra.labnote.messages.MessageLimsCacheRequest;
import org.pelretra.labnote.messages.MessageLimsColumnQueryRequest;
import org.pelretra.labnote.messages.MessageLimsNaturalQueryRequest;
import org.pelretra.labnote.messages.MessageLimsQueryAnswer;
import org.pelretra.labnote.messages.MessageLimsTableLastUpdatedAnswer;
import org.pelretra.labnote.messages.MessageLimsTableLastUpdatedRequest;
import org.pelretra.labnote.messages.MessageLimsTableListAnswer;
import org.pelretra.labnote.messages.MessageLimsTableListRequest;

/**
 * LimsTableManagerBase manages the LIMS tables on the Client side.
 * 
 * It creates the local indexer and registers it with the client.
 */
public class LimsTableManagerBase implements LimsTableManager {

	/**
	 * Public switch: false sends naturalQuery, columnQuery and getTableDeclarations to the local
	 * indexer even while connected; cacheTable and the getRemote methods ignore it.
	 */
	public boolean useRemoteTables = true;
	private LimsTableIndexer indexer;
	private Client client;
	
	/**
	 * A TreeMap with no comparator, so lookups go through LimsTableReference's own ordering rather
	 * than hashing.
	 */
	private Map<LimsTableReference,LimsTableSettings> mapTableSettings = new TreeMap<LimsTableReference,LimsTableSettings>();
	
	/**
	 * Private, so the only way to get an instance is init.
	 */
	private LimsTableManagerBase() {
	}
	
	public LimsTableSettings getTableSettings(LimsTableReference ref) {
		return mapTableSettings.get(ref);
	}
	
	public void setTableSettings(LimsTableReference ref,LimsTableSettings settings) {
		mapTableSettings.put(ref,settings);		
	}
	
	/**
	 * The new instance is not returned; callers find it later through getBaseInstance, which looks
	 * up the indexer registered here with this client.
	 */
	public static void init(Client client) throws IOException {
		LimsTableManagerBase instance = new LimsTableManagerBase();
		instance.client = client;
		instance.indexer = LimsTableIndexer.init(client,instance);
		client.addDocumentIndexer(instance.indexer);
		instance.loadTableSettings();
	}
	
	/**
	 * Works only after init has run for this same client, because it reads the limsManager field
	 * of the registered indexer.
	 */
	public static LimsTableManagerBase getBaseInstance(Client client) {
		LimsTableIndexer ind = client.getDocumentIndexer(LimsTableIndexer.class);
		return ind.limsManager;
	}
	
	public LimsTableIndexer getLocalIndexer() {
		return indexer;
	}
	
	/**
	 * Do a natural query, on the server if connected and remote tables are used,
	 * otherwise on the local indexer.
	 */
	public LimsResultSet naturalQuery(LimsView view,LimsQuery query,int maxhits) throws IOException {
		// All three conditions must hold for the server path; otherwise the same arguments go to
		// the local indexer.
		if(client.conn != null && client.conn.isReady() && useRemoteTables) {
			return remoteLimsQuery(view,query,maxhits);
		} else {
			return indexer.naturalQuery(view, query, maxhits);
		}
	}
	
	public LimsResultSet columnQuery(LimsTableReference table,LimsAttributeID column) throws IOException {
		if(client.conn != null && client.conn.isReady() && useRemoteTables) {
			return remoteLimsColumnQuery(table,column);
		} else {
			return indexer.columnQuery(table, column);			
		}
	}
	
	/**
	 * Query the server for the table declarations.
	 */
	public Map<LimsTableReference,DocumentObjectLimsTableDeclaration> getRemoteTableDeclarations() throws IOException {
		// query the server
		MessageLimsTableListRequest msg = new MessageLimsTableListRequest();
		// The reply is cast to the expected answer type, so a reply of any other type throws
		// ClassCastException.
		MessageLimsTableListAnswer reply = (MessageLimsTableListAnswer)client.conn.sendToServerAndReturn(msg);
		return reply.getMessage();
	}

	public Map<LimsTableReference,Long> getRemoteTableLastUpdate() throws IOException {
		// query the server
		MessageLimsTableLastUpdatedRequest msg = new MessageLimsTableLastUpdatedRequest();
		MessageLimsTableLastUpdatedAnswer reply = (MessageLimsTableLastUpdatedAnswer)client.conn.sendToServerAndReturn(msg);
		return reply.getMessage();
	}
	
	/**
	 * Returns local tables overlaid with remote tables
	 */
	public Map<LimsTableReference,DocumentObjectLimsTableDeclaration> getTableDeclarations() {
		// Local declarations go in first and remote ones second, so when both sides declare the
		// same table, the remote declaration replaces the local one.
		Map<LimsTableReference, DocumentObjectLimsTableDeclaration> map = new TreeMap<LimsTableReference,DocumentObjectLimsTableDeclaration>();
		map.putAll(indexer.getTableDeclarations());

		if(client.conn != null && client.conn.isReady() && useRemoteTables) {
			// A failed remote lookup is only printed, and the caller still gets the local
			// declarations.
			try {
				map.putAll(getRemoteTableDeclarations());
			} catch(Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		} 
		return map;
	}
	
	private LimsResultSet remoteLimsColumnQuery(LimsTableReference tableRef,LimsAttributeID columnName) throws IOException {
		MessageLimsColumnQueryRequest msg = new MessageLimsColumnQueryRequest();
		msg.setMessage(tableRef,columnName);
		MessageLimsQueryAnswer reply = (MessageLimsQueryAnswer)client.conn.sendToServerAndReturn(msg);
		return reply.getMessage();
	}
	
	private LimsResultSet remoteLimsQuery(LimsView view,LimsQuery query,int maxhits) throws IOException {
		MessageLimsNaturalQueryRequest msg = new MessageLimsNaturalQueryRequest();
		msg.setMessage(view,query,maxhits);
		MessageLimsQueryAnswer reply = (MessageLimsQueryAnswer)client.conn.sendToServerAndReturn(msg);
		return reply.getMessage();
	}
	
	/**
	 * Scans every merged declaration, which may mean a server round trip, and collects each table
	 * with a foreign key whose referenced table equals ref. The break adds a table once even if
	 * several of its keys point at ref. The order follows the TreeMap key order.
	 */
	public Collection<LimsTableReference> getReferencingTables(LimsTableReference ref) {
		LinkedList<LimsTableReference> subrefs = new LinkedList<LimsTableReference>();		
		Map<LimsTableReference,DocumentObjectLimsTableDeclaration> mapTableDeclarations = getTableDeclarations();
		
		for(LimsTableReference mainref : mapTableDeclarations.keySet()) {
			DocumentObjectLimsTableDeclaration maindecl = mapTableDeclarations.get(mainref);
			for(LimsForeignKey foreignKey : maindecl.foreignKeys) {
				if(foreignKey.getReferencedTable().equals(ref)) {
					subrefs.add(mainref);
					break;
				}
			}
		}
		return subrefs;
	}
	
	/**
	 * Rebuilds the whole merged map on every call just to read one entry; the result is null when
	 * ref is unknown.
	 */
	public DocumentObjectLimsTableDeclaration getTableDeclaration(LimsTableReference ref) {
		return getTableDeclarations().get(ref);
	}
	
	/**
	 * The key set belongs to a freshly built map, so changing it does not touch any state kept by
	 * this manager.
	 */
	public Set<LimsTableReference> getTableNames() {
		return getTableDeclarations().keySet();
	}
	
	/**
	 * Asks the server for a full copy of the table and stores it in the local indexer together
	 * with its declaration from the merged map.
	 */
	public void cacheTable(LimsTableReference ref) throws IOException {
		MessageLimsCacheRequest msg = new MessageLimsCacheRequest();
		msg.setMessage(ref);
		MessageLimsCacheAnswer reply = (MessageLimsCacheAnswer)client.conn.sendToServerAndReturn(msg);
		if(reply.hasTable) {
			// look up declaration
			DocumentObjectLimsTableDeclaration decl = getTableDeclaration(ref);
			indexer.insertTableCacheMessage(ref, decl, reply);
		} else {
			// Nothing is written to the indexer when the server reports that the table does not
			// exist.
			throw new IOException("Table does not exist on server");
		}
	}
	
	public void uncacheTable(LimsTableReference ref) throws IOException {
		indexer.clearCacheAndRebuild(ref);
	}

	public MessageLimsCacheAnswer getTableCache(LimsTableReference table) throws IOException {
		return indexer.createTableCacheMessage(table);
	}

	/**
	 * Get-or-create: a missing entry is filled with default settings and stored, so edits made to
	 * the returned object stay in the map; they are persisted only by saveTableSettings.
	 */
	public LimsTableSettings getCreateTableSettings(LimsTableReference ref) {
		LimsTableSettings ts = getTableSettings(ref);
		if(ts == null) {
			ts = new LimsTableSettings();
			setTableSettings(ref, ts);
		}
		return ts;
	}
	
	public void loadTableSettings() {
		TupleFormat tf = client.getSettingTuple("limstables");
		if(tf != null) {
			// Each entry whose first string is "table" holds the reference at index 1 and the
			// settings at index 2; entries with any other first string are skipped, and a repeated
			// reference keeps the last settings read.
			for(TupleFormat tabletf : tf.iterator(TupleFormat.class)) {
				if(tabletf.getString(0).equals("table")) {
					LimsTableReference ref = LimsTableReference.fromTuple(tabletf.getTuple(1));		
					LimsTableSettings ts = LimsTableSettings.fromTuple(tabletf.getTuple(2));		
					mapTableSettings.put(ref,ts);
				}
			}
		} else {
			System.out.println("No LIMS table settings, skipping");
		}
	}
	
	public void saveTableSettings() {
		TupleFormat tf = new TupleFormat();
		// Writes one ("table", ref, settings) tuple per entry, the same layout loadTableSettings
		// reads, and replaces the whole "limstables" setting.
		for(LimsTableReference ref : mapTableSettings.keySet()) {
			tf.addElement(new TupleFormat("table",
					ref.toTuple(),
					mapTableSettings.get(ref).toTuple()));
		}
		client.setSetting("limstables",tf);
	}

	public Map<LimsTableReference, Long> getLastCopied() throws IOException {
		return indexer.getTableLastCopied();
	}

	public LimsTableReference getTableForInsert(LimsRecordReference recRef) {
		try {
			// An SQLException is printed and turned into a null result.
			return indexer.getTableForInsert(recRef);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
