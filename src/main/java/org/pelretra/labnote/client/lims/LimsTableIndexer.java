/*
 * Keeps a relational copy of the LIMS tables that documents declare. For each declared table it
 * creates five SQL tables, records the rows that documents insert and delete, and merges them into
 * a final table. Declarations and SQL base names live in two in-memory maps mirrored in
 * labstory_table_decl, which loadIndex reads at startup and storeIndex rewrites after each change.
 * addDocument and removeDocument first strip a document's earlier tables and rows, then re-add its
 * declarations, inserts and deletes, and rebuild each touched final table once. Rows from a server
 * enter the cache tables through insertTableCacheMessage, createTableCacheMessage exports the
 * local insert and delete tables, and labstory_table_docreference2 records which documents point
 * into which, so that referencing documents can be replayed.
 */
package org.pelretra.labnote.client.lims;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringEscapeUtils;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIndexer;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetColumnQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetNaturalQuery;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.messages.MessageLimsCacheAnswer;

/**
 * Implements DocumentIndexer; every statement in this class runs on the single JDBC connection
 * held in db.
 */
public class LimsTableIndexer implements DocumentIndexer {
	
	//Attributes of sourced values
	public static final int INDEX_DOCUMENTID=1;
	public static final int INDEX_OBJECTNUM=2;
	
	//Number of sourced attributes
	private static final int NUM_SOURCEATTR=2;
	
	//Number of attributes of deleted records
	private static final int NUM_DELATTR=3;
	
	private static final String attrPrefix="userattr_";
	
	/**
	 * Single instance set by init; a second init call throws instead of replacing it.
	 */
	private static LimsTableIndexer indexer=null;
	
	private Client client;
	
	/**
	 * Supplies remote table declarations, per-table settings and table caching, and is used only
	 * by eventConnectedToServer.
	 */
	LimsTableManagerBase limsManager;

	/**
	 * Taken from client.db in the constructor and closed in finalize.
	 */
	private LabstorySqlConnection db;
	
	/**
	 * Declaration of each known LIMS table. Its keys are kept in step with mapIdTablename:
	 * createTable and loadIndex add to both and dropTable removes from both, because several
	 * methods iterate one map and look names up in the other.
	 */
	private HashMap<LimsTableReference,DocumentObjectLimsTableDeclaration> mapTableDeclarations=new HashMap<LimsTableReference, DocumentObjectLimsTableDeclaration>();
	/**
	 * SQL base name of each table, such as limstable_0; the four tracking tables and all source
	 * column names are derived from it.
	 */
	private HashMap<LimsTableReference,String> mapIdTablename=new HashMap<LimsTableReference, String>();
	
	/**
	 * The returned view is backed by the live map, so it reflects later createTable and dropTable
	 * calls.
	 */
	public Map<LimsTableReference,DocumentObjectLimsTableDeclaration> getTableDeclarations(){
		if(mapTableDeclarations==null)
			throw new RuntimeException("tabledecl is null");
		return Collections.unmodifiableMap(mapTableDeclarations);
	}
	
	public Set<LimsTableReference> getTableNames(){
		return Collections.unmodifiableSet(mapTableDeclarations.keySet());
	}
	
	/**
	 * Returns null for an unknown reference; createTableCacheMessage and insertTableCacheMessage
	 * use that null to tell unknown tables apart.
	 */
	public DocumentObjectLimsTableDeclaration getTableDeclaration(LimsTableReference ref){
		return mapTableDeclarations.get(ref);
	}
	
	/**
	 * The index is loaded here, so both maps are filled before init returns; SQL failures are
	 * rethrown as IOException with the cause kept.
	 */
	private LimsTableIndexer(Client client, LimsTableManagerBase limsManager) throws IOException{
		this.client=client;
		db=client.db;
		this.limsManager=limsManager;
		try {
			loadIndex();
			System.out.println(mapTableDeclarations);
		} catch (SQLException e) {
			throw new IOException("Could not load LIMS index",e);
		}

	}
	
	/**
	 * Must be called only once; a second call throws RuntimeException.
	 */
	public static LimsTableIndexer init(Client client, LimsTableManagerBase limsManager) throws IOException{
		if(indexer!=null) throw new RuntimeException("LIMS indexer already initialized");
		indexer=new LimsTableIndexer(client, limsManager);
		return indexer;
	}
	
	/**
	 * Drops the SQL tables of every known LIMS table, then empties labstory_table_decl. The key
	 * set is copied first because dropTable removes entries from mapTableDeclarations while the
	 * loop runs. Failures are printed and skipped, so one failing table does not stop the rest.
	 */
	private void deleteAllTables(){
		for(LimsTableReference ref:new LinkedList<LimsTableReference>(mapTableDeclarations.keySet())){
			try {
				dropTable(ref);
			} catch (SQLException e) {
				System.err.println("Exception dropping table "+ref);
			}
		}

		try{
			PreparedStatement sdel=db.prepareStatement("DELETE FROM labstory_table_decl;");
			sdel.execute();
			sdel.close();
		}catch (SQLException e){
			System.err.println("Exception clearing table labstory_table_decl");
		}
	}

	/**
	 * Creates the metadata tables if they are missing. labstory_table_ver is only created together
	 * with labstory_table_decl, and loadIndex treats a missing version table as a reason to
	 * rebuild everything.
	 */
	private void createBaseTables() throws SQLException{
		if(!db.tableExists("labstory_table_decl")){
			PreparedStatement stCreateTable;
			// Columns in order: serialized reference tuple, SQL base name, serialized declaration
			// tuple, time of the last final-table rebuild and time of the last cache copy, both in
			// milliseconds.
			stCreateTable=db.prepareStatement("CREATE TABLE labstory_table_decl (ref VARCHAR(32768) PRIMARY KEY,sqlname VARCHAR(32768),decl VARCHAR(32768),tablelastupdate BIGINT,tablelastcopyupdate BIGINT);");
			stCreateTable.execute();
			stCreateTable.close();
			
			stCreateTable=db.prepareStatement("CREATE TABLE labstory_table_ver (dbver VARCHAR(32768) PRIMARY KEY);");
			stCreateTable.execute();
			stCreateTable.close();
		}
		
		//now the document update tracking table
		//used for tracking document references to decide which tables have to be rebuilt when a document is added
		//stores document references for each document
		if(!db.tableExists("labstory_table_docreference2")){
			PreparedStatement stCreateTable;
			stCreateTable=db.prepareStatement("CREATE TABLE labstory_table_docreference2 (fromdocid VARCHAR(32768),todocid VARCHAR(32768),PRIMARY KEY (fromdocid,todocid));");
			stCreateTable.execute();
			stCreateTable.close();
		}
	}
	
	/**
	 * Rewrites labstory_table_decl from the two maps. Every row gets the current time as
	 * tablelastupdate, while tablelastcopyupdate keeps its stored value. The copy times are read
	 * before the DELETE, which would otherwise erase them.
	 */
	public void storeIndex() throws IOException{
		try{
			createBaseTables();
			
			//the copy times of cached tables are kept
			Map<LimsTableReference, Long> lastCopied=getTableLastCopied();

			//rewrite the table list from scratch
			db.execOneStatement("DELETE FROM labstory_table_decl;");

			//now copy the whole list over
			PreparedStatement st=db.prepareStatement("INSERT INTO labstory_table_decl VALUES (?,?,?,?,?)");
			for(LimsTableReference ref:mapTableDeclarations.keySet()){
				DocumentObjectLimsTableDeclaration decl=mapTableDeclarations.get(ref);
				TupleFormat declTuple=new TupleFormat();
				decl.toTuple(declTuple);
				
				st.setString(1, ref.toTuple().toString());
				st.setString(2, mapIdTablename.get(ref));
				st.setString(3, declTuple.toString());
				st.setLong(4, System.currentTimeMillis());
				Long copied=lastCopied.get(ref);
				// A null means the table had no row yet, for example one just created, so 0 marks
				// it as never copied.
				st.setLong(5, copied==null ? 0 : copied);
				st.execute();
			}
			st.close();
			
			
		} catch (SQLException e){
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Reads tablelastupdate of every stored row, keyed by the parsed reference; a SQL NULL comes
	 * back from getLong as 0.
	 */
	public Map<LimsTableReference, Long> getTableLastUpdated() throws IOException{
		try {
			HashMap<LimsTableReference, Long> map=new HashMap<LimsTableReference, Long>();
			
			PreparedStatement st=db.prepareStatement("SELECT ref, tablelastupdate FROM labstory_table_decl;");
			ResultSet rs=st.executeQuery();
			while(rs.next()){
				LimsTableReference ref=LimsTableReference.fromTuple(TupleFormat.parseString(rs.getString(1)));
				long time=rs.getLong(2);
				map.put(ref, time);
			}
			rs.close();
			st.close();
			return map;
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Same read for tablelastcopyupdate; a value of 0 also marks a table whose cache clearCache
	 * has emptied.
	 */
	public Map<LimsTableReference, Long> getTableLastCopied() throws IOException{
		try {
			HashMap<LimsTableReference, Long> map=new HashMap<LimsTableReference, Long>();
			
			PreparedStatement st=db.prepareStatement("SELECT ref, tablelastcopyupdate FROM labstory_table_decl;");
			ResultSet rs=st.executeQuery();
			while(rs.next()){
				LimsTableReference ref=LimsTableReference.fromTuple(TupleFormat.parseString(rs.getString(1)));
				long time=rs.getLong(2);
				map.put(ref, time);
			}
			rs.close();
			st.close();
			return map;
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * The UPDATE only changes an existing row; for a reference that storeIndex has not yet
	 * written, it matches nothing and changes nothing.
	 */
	private void setLastTimeUpdated(LimsTableReference tableRef, long time) throws SQLException {
		PreparedStatement st=db.prepareStatement("UPDATE labstory_table_decl SET tablelastupdate=? WHERE ref=?;");
		st.setLong(1, time);
		st.setString(2, tableRef.toTuple().toString());
		st.execute();
		st.close();
	}

	/**
	 * clearCache sets this to 0, and insertTableCacheMessage sets it to the copy time carried by
	 * the message.
	 */
	private void setLastTimeCopyUpdated(LimsTableReference tableRef, long time) throws SQLException {
		PreparedStatement st=db.prepareStatement("UPDATE labstory_table_decl SET tablelastcopyupdate=? WHERE ref=?;");
		st.setLong(1, time);
		st.setString(2, tableRef.toTuple().toString());
		st.execute();
		st.close();
	}

	
	/**
	 * Fills both maps from labstory_table_decl. If the version table or either timestamp column is
	 * missing, every listed table is dropped, both metadata tables are removed, and the method
	 * calls itself. That second pass finds freshly created tables with all columns, so it does not
	 * recurse again.
	 */
	public void loadIndex() throws SQLException{
		createBaseTables();
		
		Statement st;
		ResultSet rs;
		st=db.createStatement();
		rs=st.executeQuery("SELECT * FROM labstory_table_decl;");
		while(rs.next()){
			// Column 1 holds the reference tuple, column 2 the SQL base name and column 3 the
			// declaration tuple, matching the order storeIndex writes.
			LimsTableReference ref=LimsTableReference.fromTuple(TupleFormat.parseString(rs.getString(1)));
			String tableName=rs.getString(2);
			
			DocumentObjectLimsTableDeclaration decl=new DocumentObjectLimsTableDeclaration();
			decl.fromTuple(TupleFormat.parseString(rs.getString(3)));
			
			mapTableDeclarations.put(ref,decl);
			mapIdTablename.put(ref, tableName);
		}
		st.close();
		rs.close();
		

		// This check runs after the read because deleteAllTables needs the loaded maps to know
		// which SQL tables to drop.
		if(!db.tableExists("labstory_table_ver") || !db.tableColumnExists("labstory_table_decl", "tablelastupdate") || !db.tableColumnExists("labstory_table_decl", "tablelastcopyupdate")){
			deleteAllTables();
			//now we also have to drop the table declaration for good
			db.dropTableIfExists("labstory_table_decl");
			db.dropTableIfExists("labstory_table_ver");
			//now recreate and load again
			loadIndex();
		}
	}
	
	/**
	 * Accepts a non-empty string of letters, digits and underscores whose first character is a
	 * letter; non-ASCII letters count, because Character.isLetterOrDigit is used. For example
	 * limstable_0_inserts passes, while _x and 0x fail. Table and column names pasted into SQL are
	 * checked with this.
	 */
	public static boolean checkValidID(String s){
		if(s.length()==0) return false;
		for(char c:s.toCharArray()){
			if(!Character.isLetterOrDigit(c) || Character.isWhitespace(c)){
				if(c=='_'){
				}else{
					return false;
				}
			}
		}
		if(!Character.isLetter(s.charAt(0))){
			return false;
		}
		return true;
	}
	
	/**
	 * will insert a new LIMS table and also generate the necessary SQL tables
	 * if a lims table with the same name exists, it will be overwritten
	 */
	private void createTable(LimsTableReference tableRef, DocumentObjectLimsTableDeclaration decl) throws SQLException{		
		mapTableDeclarations.put(tableRef, decl);
		
		System.err.println("Creating lims table "+tableRef);
		
		//pick the first table name not yet in use
		int i=0;
		String name;
		// Tries limstable_0, limstable_1 and so on, and stops at the first name no reference
		// holds: with limstable_0 and limstable_2 taken it picks limstable_1. The search also
		// skips a name this same reference already holds, so callers reach this only after
		// dropTable or for a reference not yet in the maps.
		do{
			name="limstable_"+i;
			i++;
		}while(mapIdTablename.values().contains(name));
		
		mapIdTablename.put(tableRef, name);
		
		Statement st=db.createStatement();
		
		// Leftover SQL tables with the chosen names are dropped first, so the CREATE statements
		// below cannot fail on existing tables.
		dropTableWithWarning(st,getTableNameInsert(tableRef));
		dropTableWithWarning(st,getTableNameInsertCache(tableRef));
		dropTableWithWarning(st,getTableNameFinal(tableRef));
		dropTableWithWarning(st,getTableNameDelete(tableRef));
		dropTableWithWarning(st,getTableNameDeleteCache(tableRef));

		// The insert, insert-cache and final tables share one column layout, so buildFinalTable
		// can move rows between them with SELECT *.
		st.execute(buildCreateInsertTable(getTableNameInsert(tableRef),tableRef,decl,true));
		st.execute(buildCreateInsertTable(getTableNameInsertCache(tableRef), tableRef,decl,true));
		st.execute(buildCreateInsertTable(getTableNameFinal(tableRef),tableRef,decl,true));
		
		// Delete tables have three columns: the deleting document, then the source document and
		// record number of the deleted row.
		st.execute(buildCreateDeleteTable(getTableNameDelete(tableRef),tableRef));
		st.execute(buildCreateDeleteTable(getTableNameDeleteCache(tableRef),tableRef));
		
		st.close();

		setLastTimeUpdated(tableRef,System.currentTimeMillis());
	}
	
	/**
	 * Drops a table if it exists
	 * @param st
	 * @param n
	 * @throws SQLException
	 */
	private void dropTableWithWarning(Statement st,String n) throws SQLException{
		if(db.tableExists(n)){
			st.execute(buildDropTable(n));
		}
	}
	
	private String buildDropTable(String table){
		return "DROP TABLE "+table+";";
	}
	
	/**
	 * Returns the name of the final table for a given table reference
	 * @param ref
	 * @return
	 */
	public String getTableNameFinal(LimsTableReference ref){
		return mapIdTablename.get(ref);
	}
	
	/**
	 * Tracking tables are named by suffixing the base name: limstable_0_inserts,
	 * limstable_0_cacheinserts, limstable_0_deletes and limstable_0_cachedeletes.
	 */
	String getTableNameInsert(LimsTableReference ref){
		return mapIdTablename.get(ref)+"_inserts";
	}
	
	String getTableNameInsertCache(LimsTableReference ref){
		return mapIdTablename.get(ref)+"_cacheinserts";
	}
	
	String getTableNameDelete(LimsTableReference ref){
		return mapIdTablename.get(ref)+"_deletes";
	}
	
	String getTableNameDeleteCache(LimsTableReference ref){
		return mapIdTablename.get(ref)+"_cachedeletes";
	}
	
	/**
	 * Builds a CREATE TABLE with one column per attribute, named userattr_ plus the attribute ID,
	 * in declaration order. The source document ID and record number columns follow.
	 * handleInsertRecord, createTableCacheMessage and insertTableCacheMessage address columns by
	 * position, so this order has to stay. The table name and every attribute short name must pass
	 * checkValidID, otherwise SQLException.
	 */
	public String buildCreateInsertTable(String tableName,LimsTableReference tableRef,DocumentObjectLimsTableDeclaration decl,boolean isTrackingTable) throws SQLException{
		
		if(!checkValidID(tableName)){
			throw new SQLException("The name of the table is invalid: \""+tableName+"\"");
		}
		
		StringBuilder sb=new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName);
		sb.append("(\n");
		
		boolean needComma=false;
		
		for(LimsAttributeID shortName:decl.getAttributeList()){
			LimsAttributeDeclaration adecl=decl.getAttribute(shortName);
			if(!checkValidID(shortName.getShortName())){
				throw new SQLException("The ID of the table column is invalid: "+shortName);
			}
			if(needComma){
				sb.append(",\n");
			}
			sb.append("userattr_"+shortName);
			sb.append(" ");
			sb.append(toSQLType(adecl.type));
			needComma=true;
		}
		
		//append table scanning information
		//this is necessary to match the queries and to know from which documents the data comes
		if(needComma){
			// Skipped when there are no attributes, so the statement then starts directly with the
			// source columns.
			sb.append(",\n");
		}

		//now index source document and object

		//first string attribute: documentID
		sb.append(getColNameDocumentID(tableRef));
		sb.append(" VARCHAR(3000) NOT NULL,\n");
		//second number attribute: object number
		sb.append(getColNameObjectNum(tableRef));
		// The two source columns form the primary key appended next, so a second row with the same
		// document and record number is rejected; record numbers must therefore be unique within a
		// document.
		sb.append(" INTEGER NOT NULL,\n");

		//primary key
		sb.append("PRIMARY KEY ("+getSourcePrimaryKey(tableRef)+")\n");
		
		needComma=true;
		
		//finish the SQL statement
		sb.append(");\n");
		
		return sb.toString();
	}
	
	/**
	 * Delete tables have no primary key, so the same record can be listed as deleted by several
	 * documents, or more than once.
	 */
	public String buildCreateDeleteTable(String tableName,LimsTableReference tableRef) throws SQLException{
		if(!checkValidID(tableName)){
			throw new SQLException("The name of the table is invalid: \""+tableName+"\"");
		}
		
		StringBuilder sb=new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName);
		sb.append(" (\n");
		
		sb.append(getColNameDeleteDocumentID(tableRef)+" VARCHAR(3000) NOT NULL,\n");
		
		//now index target document and object
		//first string attribute: documentID
		sb.append(getColNameDocumentID(tableRef));
		sb.append(" VARCHAR(3000) NOT NULL,\n");
		//second number attribute: object number
		sb.append(getColNameObjectNum(tableRef));
		sb.append(" INTEGER NOT NULL\n");
		
		sb.append(");");
		
		return sb.toString();
	}
	
	public static String toSQLType(LimsAttributeType type) throws RuntimeException{
		// The types are compared by identity against their singleton instances. Time and duration
		// values are stored as BIGINT longs, map coordinates as their text, and any other type
		// throws. A plain DECIMAL has scale 0 in HSQLDB, so decimals get a scale.
		if(type==LimsAttributeTypeText.getInstance()){
			return "VARCHAR(32768)";
		}else if(type==LimsAttributeTypeInteger.getInstance()){
			return "INTEGER";
		}else if(type==LimsAttributeTypeBoolean.getInstance()){
			return "BOOLEAN";
		}else if(type==LimsAttributeTypeDecimal.getInstance()){
			return "DECIMAL(128,32)";
		}else if(type==LimsAttributeTypeTime.getInstance() || type==LimsAttributeTypeDuration.getInstance()){
			return "BIGINT";
		}else if(type==LimsAttributeTypeMapcoord.getInstance()){
			return "VARCHAR(100)";
		}else{
			throw new RuntimeException("Unsupported type "+type);
		}
	}

	/**
	 * Documents are processed one at a time in the collection's iteration order, each with its own
	 * final-table rebuilds and storeIndex call.
	 */
	public void addDocument(Collection<LabstoryDocument> alldocs) throws IOException{
		//TODO: this is not optimal with regards to efficiency
		//maybe implement a mechanism for collecting all the tables that need to be rebuilt
		for (LabstoryDocument doc:alldocs) {
			addDocument(doc);
		}
	}
	
	/**
	 * Replaces everything a document contributed. removeDocumentNoRebuild first drops the tables
	 * the document declares and its rows in every tracking table. For a non-template document, its
	 * references, table declarations, inserts and deletes are then added again; a template ends
	 * with only the removal. Each touched final table is rebuilt once and the index is stored.
	 */
	public void addDocument(LabstoryDocument doc) throws IOException {
		System.err.println("adding doc "+doc.info.documentID);
		
		
		try {
			//tables that need to be rebuilt
			TreeSet<LimsTableReference> tablesNeedingFinalTable=new TreeSet<LimsTableReference>();


			// Must run before createTable, because the name search there skips names that the
			// document's old tables still hold.
			removeDocumentNoRebuild(doc.info.documentID, tablesNeedingFinalTable);

			if(!doc.info.isTemplate){
				
				//first insert all table references
				insertTableReferences(doc);

				//arrange table declarations
				HashMap<String,DocumentObjectLimsTableDeclaration> tableDecl=new HashMap<String,DocumentObjectLimsTableDeclaration>();
				for(DocumentObject dob:doc.getObjects()){
					if(dob instanceof DocumentObjectLimsTableDeclaration){
						// Keyed by object name, so of two declarations with the same name only the
						// one met last is kept.
						tableDecl.put(dob.name, (DocumentObjectLimsTableDeclaration)dob);
					}
				}
				
				for(String objectName:tableDecl.keySet()){
					// The reference combines this document's ID with the declaring object's name;
					// records reach the table through rec.instanceForTable.
					LimsTableReference tableRef=new LimsTableReference(new DocumentObjectID(doc.info.documentID,objectName));
					DocumentObjectLimsTableDeclaration decl=tableDecl.get(objectName);
					// createTable gives the table empty tracking tables, so rows that other
					// documents had inserted into it are gone until they are replayed below.
					createTable(tableRef, decl);
					tablesNeedingFinalTable.add(tableRef);
				}

				doInsertsAndDeletes(doc, tablesNeedingFinalTable);

				//deletes must be applied to inserts of referencing tables, otherwise these documents would delete values again due to the additional insert
				for(DocumentID id:getDocumentsReferencingTable(doc.info.documentID)){
					// insertTableReferences ran above, so a document pointing at itself also
					// appears here and is skipped, having been handled already.
					if(!id.equals(doc.info.documentID)){
						System.err.println("also need to do: "+id);
						// The referencing document is loaded from client storage, and its inserts
						// and deletes are replayed into the recreated tables.
						LabstoryDocument otherdoc=client.storage.getDocument(id);
						doInsertsAndDeletes(otherdoc,tablesNeedingFinalTable);
					}
				}
				
			}

			//now delete the final tables and insert anew from the insert tables
			for(LimsTableReference ref:tablesNeedingFinalTable){
				// The TreeSet holds each table once, so a table touched by several documents is
				// rebuilt only once.
				buildFinalTable(ref);
			}

		} catch (SQLException e) {
			throw new IOException(e);
		}
		
		// Also runs for a template document, because tables it declared were dropped by the
		// removal above.
		storeIndex();
	}
	
	/**
	 * Replays one document into the tracking tables. Its earlier insert rows and delete rows are
	 * removed from every table, record numbers are assigned, and then each insert and delete
	 * object is applied. Clearing first lets the method run again for the same document, as
	 * addDocument does for referencing documents, without primary-key clashes in the insert
	 * tables.
	 */
	private void doInsertsAndDeletes(LabstoryDocument doc, TreeSet<LimsTableReference> tablesNeedingFinalTable) throws SQLException{
		System.err.println("do inserts and deletes: "+doc.info.documentID);

		//delete the documentId from all tables
		for(LimsTableReference tableRef:mapIdTablename.keySet()){
			String tableName=getTableNameInsert(tableRef);
			PreparedStatement stDelete=db.prepareStatement("DELETE FROM "+tableName+" WHERE "+getColNameDocumentID(tableRef)+"=?");
			stDelete.setString(1, doc.info.documentID.toString());
			stDelete.execute();
			stDelete.close();
		}
		
		for(LimsTableReference tableRef:mapIdTablename.keySet()){
			String tableName=getTableNameDelete(tableRef);
			PreparedStatement stDelete=db.prepareStatement("DELETE FROM "+tableName+" WHERE "+getColNameDeleteDocumentID(tableRef)+"=?");
			stDelete.setString(1, doc.info.documentID.toString());
			stDelete.execute();
			stDelete.close();
		}
		
		System.err.println("deletes done  "+tablesNeedingFinalTable);
		
		//assign proper record IDs for the records of this document
		//this needs to be done recursively over ALL records
		//after record IDs have been assigned, just insert into tables
		assignRecordIDs(doc);

		// Numbers must be assigned before any insert, because handleInsertRecord writes
		// rec.recordNumber into the key column.
		for(DocumentObject dob:doc.getObjects()){

			if(dob instanceof DocumentObjectLimsInsertRecords){
				//find the target table
				handleInsertRecords(doc,(DocumentObjectLimsInsertRecords) dob,tablesNeedingFinalTable);
			}else if(dob instanceof DocumentObjectLimsDeleteRecords){
				handleDeleteRecords(doc.info.documentID,(DocumentObjectLimsDeleteRecords) dob,tablesNeedingFinalTable);
			}
		}
		System.err.println("through with doc");

	}
	
	/**
	 * Returns INSERT INTO followed by the table name and a list of placeholders; for 3 values it
	 * yields INSERT INTO t VALUES (?,?,? );. Zero values is rejected, since the list would be
	 * empty.
	 */
	private String buildInsert(String tableName, int numValues){
		if(numValues==0) throw new RuntimeException("Cannot build an insert expression with 0 values");
		
		StringBuilder sbInsert=new StringBuilder();
		sbInsert.append("INSERT INTO ");
		sbInsert.append(tableName);
		sbInsert.append(" VALUES (");

		for(int i=0;i<numValues;i++){
			if(i==0){
				sbInsert.append("?");
			}else{
				sbInsert.append(",?");
			}
		}
		
		sbInsert.append(" );");
		return sbInsert.toString();
	}
	
	/**
	 * Binds value at 1-based parameter i with the JDBC setter for the type singleton, or uses
	 * setNull with the matching SQL type when value is null. Time and duration values go in as
	 * longs and map coordinates as their toString text, matching the columns toSQLType creates.
	 * The value is cast to the type's value class, so a mismatched pair throws ClassCastException;
	 * an unknown type throws SQLException.
	 */
	public static void setValue(PreparedStatement stInsert,LimsAttributeType type,LimsAttributeValue value,int i) throws SQLException{
		if(type==LimsAttributeTypeBoolean.getInstance()){
			if(value!=null){
				LimsAttributeValueBoolean castValue=(LimsAttributeValueBoolean)value;
				stInsert.setBoolean(i,castValue.getValue());
			}else{
				stInsert.setNull(i,Types.BOOLEAN);
			}
		}else if(type==LimsAttributeTypeInteger.getInstance()){
			if(value!=null){
				LimsAttributeValueInteger castValue=(LimsAttributeValueInteger)value;
				stInsert.setInt(i,castValue.getValue());
			}else{
				stInsert.setNull(i,Types.INTEGER);
			}
		}else if(type==LimsAttributeTypeDecimal.getInstance()){
			if(value!=null){
				LimsAttributeValueDecimal castValue=(LimsAttributeValueDecimal)value;
				stInsert.setBigDecimal(i,castValue.getValue());
			}else{
				stInsert.setNull(i,Types.DECIMAL);
			}
		}else if(type==LimsAttributeTypeTime.getInstance()){
			if(value!=null){
				LimsAttributeValueTime castValue=(LimsAttributeValueTime)value;
				stInsert.setLong(i,castValue.getValue());
			}else{
				stInsert.setNull(i,Types.BIGINT);
			}
		}else if(type==LimsAttributeTypeText.getInstance()){
			if(value!=null){
				LimsAttributeValueText castValue=(LimsAttributeValueText)value;
				stInsert.setString(i,castValue.getValue());
			}else{
				stInsert.setNull(i,Types.VARCHAR);
			}
		}else if(type==LimsAttributeTypeDuration.getInstance()){
			if(value!=null){
				LimsAttributeValueDuration castValue=(LimsAttributeValueDuration)value;
				stInsert.setLong(i,castValue.getValue());
			}else{
				stInsert.setNull(i,Types.BIGINT);
			}
		}else if(type==LimsAttributeTypeMapcoord.getInstance()){
			if(value!=null){
				LimsAttributeValueMapcoord castValue=(LimsAttributeValueMapcoord)value;
				stInsert.setString(i,castValue.toString());
			}else{
				stInsert.setNull(i,Types.VARCHAR);
			}
		}else{
			throw new SQLException("Unhandled attribute type "+type);
		}
	}

	/**
	 * Writes one record into the insert table of the table it names, then recurses into its
	 * subrecords. A record whose table has no declaration is skipped, but its subrecords are still
	 * visited. For a table with 3 attributes the statement has 5 placeholders: attributes 1 to 3
	 * in declaration order, the document ID at 4 and the record number at 5.
	 */
	private void handleInsertRecord(LabstoryDocument doc, LimsTableRecord rec, TreeSet<LimsTableReference> tablesToRebuild) throws SQLException{
		String tableNameTracker=getTableNameInsert(rec.instanceForTable);
		DocumentObjectLimsTableDeclaration tableDecl=mapTableDeclarations.get(rec.instanceForTable);
		if(tableDecl!=null){
			tablesToRebuild.add(rec.instanceForTable);
			
			int numAttr=tableDecl.getNumAttributes();
			
			String sbInsert=buildInsert(tableNameTracker,numAttr+NUM_SOURCEATTR);
			
			PreparedStatement stInsert=db.prepareStatement(sbInsert);
			try{
			int i=1;
			for(LimsAttributeID shortName:tableDecl.getAttributeList()){
				LimsAttributeDeclaration adecl=tableDecl.getAttribute(shortName);
				LimsAttributeValue value=rec.valueTable.get(shortName);
				
				// Missing values of non-nullable attributes fall back to the declared default.
				// Nullable ones, and defaults that are themselves null, are bound with setNull.
				if(!adecl.allowNull){
					if(value==null) value=adecl.defaultValue;
				}
				
				setValue(stInsert, adecl.type, value, i);
				i++;
			}
			
			//now the two attribute values pointing to the text document and object number
			stInsert.setString(numAttr+INDEX_DOCUMENTID, doc.info.documentID.toString());
			stInsert.setInt(numAttr+INDEX_OBJECTNUM, rec.recordNumber);
			stInsert.execute();
			}finally{
			// The statement is closed even when binding or executing throws.
			stInsert.close();
			}
		}
		
		for (LimsTableRecord subrec : rec.subrecord) {
			handleInsertRecord(doc, subrec, tablesToRebuild);
		}
	}

	private void handleInsertRecords(LabstoryDocument doc, DocumentObjectLimsInsertRecords dob, TreeSet<LimsTableReference> tablesToRebuild) throws SQLException{
		
		for(LimsTableRecord rec: dob.records){
			handleInsertRecord(doc, rec, tablesToRebuild);
		}
		
	}
	
	/**
	 * Largest record number over all insert objects and their nested subrecords; -1 when the
	 * document has no records, so the first number assigned is 0.
	 */
	private static int getHighestRecordID(LabstoryDocument doc){
		int objectNum=-1;
		for(DocumentObject dob:doc.getObjects()){
			if(dob instanceof DocumentObjectLimsInsertRecords){
				DocumentObjectLimsInsertRecords ob=(DocumentObjectLimsInsertRecords)dob;
				for (LimsTableRecord rec: ob.records) {
					objectNum=Math.max(objectNum,getHighestRecordID(rec));
				}
			}
		}
		return objectNum;
	}

	private static int getHighestRecordID(LimsTableRecord rec){
		int highest=rec.recordNumber;
		for (LimsTableRecord subrec : rec.subrecord) {
			highest=Math.max(highest,getHighestRecordID(subrec));
		}
		return highest;
	}
	
	/**
	 * Numbers records in document order, each parent before its subrecords.
	 */
	public static void assignRecordIDs(LabstoryDocument doc){
		//go through all the records
		for(DocumentObject dob:doc.getObjects()){
			if(dob instanceof DocumentObjectLimsInsertRecords){
				DocumentObjectLimsInsertRecords ob=(DocumentObjectLimsInsertRecords)dob;
				for (LimsTableRecord rec: ob.records) {
					assignRecordIDs(doc,rec);
				}
			}
		}
	}
	
	private static void assignRecordIDs(LabstoryDocument doc, LimsTableRecord rec){
		//records without a number, or numbered by another document (or none),
		//get the next number above the highest record number in this document
		if(rec.recordNumber==-1 || !LabnoteUtil.equalsNull(rec.fromDocument,doc.info.documentID)){
			// The maximum is recomputed over the whole document for every record, so numbers
			// handed out earlier count. With existing numbers 0 and 4, two unnumbered records get
			// 5 and then 6.
			int objectNum=getHighestRecordID(doc)+1;
			rec.recordNumber=objectNum;
			// Marking the record as numbered by this document keeps its number on a later call
			// with the same document.
			rec.fromDocument=doc.info.documentID;
		}

		for (LimsTableRecord subrec : rec.subrecord) {
			assignRecordIDs(doc,subrec);
		}
	}
	
	private void handleDeleteRecords(DocumentID documentID, DocumentObjectLimsDeleteRecords dob, TreeSet<LimsTableReference> tablesToRebuild) throws SQLException{
		
		for(LimsRecordReference rec:dob.getRecords()){
			handleDeleteRecord(documentID,rec,tablesToRebuild);
		}
		
	}
	
	/**
	 * Writes the deletion into the delete table of every known table, since the record's own table
	 * is not looked up here. In buildFinalTable a delete row only removes rows with the same
	 * source document and record number from that table's merge. Each table whose insert reported
	 * an affected row is marked for rebuild.
	 */
	private void handleDeleteRecord(DocumentID documentID, LimsRecordReference rec, TreeSet<LimsTableReference> tablesToRebuild) throws SQLException{
		
		for(LimsTableReference tableRef:mapTableDeclarations.keySet()){
			String tableNameDelete=getTableNameDelete(tableRef);

			//build insert string
			String sbInsert=buildInsert(tableNameDelete,3);
			
			PreparedStatement stInsert=db.prepareStatement(sbInsert);
			
			//the deleting document
			stInsert.setString(1, documentID.toString());

			//set the source documentid, object num
			stInsert.setString(2, rec.getDocumentID().toString());
			stInsert.setInt(3,rec.getRecordNum());
			int affectedRecords=stInsert.executeUpdate();

			stInsert.close();
			
			if(affectedRecords>0){
				tablesToRebuild.add(tableRef);
			}
		}
	}
	
	/**
	 * Joins userattr_ plus each attribute ID with commas, in declaration order.
	 */
	private String buildAttrCommaList(DocumentObjectLimsTableDeclaration tableDecl){
		StringBuilder attrCommaList=new StringBuilder();
		boolean first=true;
		for(LimsAttributeID shortName:tableDecl.getAttributeList()){
			if(!first) attrCommaList.append(",");
			attrCommaList.append("userattr_"+shortName);
			first=false;
		}
		return attrCommaList.toString();
	}
	
	/**
	 * Recomputes the final table. It is emptied, then filled with the union of local and cached
	 * inserts, minus every row whose source document and record number appear in either delete
	 * table. UNION also drops rows that are identical in both insert tables. A table without
	 * attributes stays empty, and its update time is not changed. Throws if the reference has no
	 * declaration.
	 */
	void buildFinalTable(LimsTableReference tableRef) throws SQLException{
		DocumentObjectLimsTableDeclaration tableDecl=mapTableDeclarations.get(tableRef);

		if(tableDecl==null)
			throw new SQLException("Table does not exist");
		
		String nameFinalTable=getTableNameFinal(tableRef);
		String nameInsertTable=getTableNameInsert(tableRef);
		String nameInsertCacheTable=getTableNameInsertCache(tableRef);
		String nameDeleteTable=getTableNameDelete(tableRef);
		String nameDeleteCacheTable=getTableNameDeleteCache(tableRef);

		Statement st=db.createStatement();
		
		// Emptying first means a rebuild gives the same result however often it runs.
		st.execute("DELETE FROM "+nameFinalTable);
		
		if(tableDecl.getNumAttributes()==0){
			st.close();
			return;
		}
		String q="INSERT INTO "+nameFinalTable+" \n" +
				"SELECT * FROM (SELECT * FROM "+nameInsertTable+" UNION (SELECT * FROM "+nameInsertCacheTable+")) \n" +
				"WHERE "+
				"  ("+getSourcePrimaryKey(tableRef)+") \n" +
				"    NOT IN (SELECT "+getSourcePrimaryKey(tableRef)+" FROM "+nameDeleteTable+") \n" +
				"  AND ("+getSourcePrimaryKey(tableRef)+") \n" +
				"    NOT IN (SELECT "+getSourcePrimaryKey(tableRef)+" FROM "+nameDeleteCacheTable+");";
		st.execute(q);
		st.close();
		
		setLastTimeUpdated(tableRef,System.currentTimeMillis());
		
	}
	
	/**
	 * Names are read from mapIdTablename, so the SQL tables are dropped before the map entries are
	 * removed at the end. The decl row is deleted here as well, not only by storeIndex.
	 */
	private void dropTable(LimsTableReference ref) throws SQLException {
		Statement st=db.createStatement();

		db.dropTableIfExists(getTableNameFinal(ref));
		db.dropTableIfExists(getTableNameInsert(ref));
		db.dropTableIfExists(getTableNameDelete(ref));
		db.dropTableIfExists(getTableNameInsertCache(ref));
		db.dropTableIfExists(getTableNameDeleteCache(ref));

		st.close();
		
		//drop entry
		PreparedStatement sdel=db.prepareStatement("DELETE FROM labstory_table_decl WHERE ref=?");
		sdel.setString(1, ref.toTuple().toString());
		sdel.execute();
		sdel.close();
		
		//delete index
		mapTableDeclarations.remove(ref);
		mapIdTablename.remove(ref);
	}

	/**
	 * Strips a document's contributions without rebuilding: its reference rows, every table it
	 * declared, and in each remaining table its insert rows and the delete rows it wrote. Tables
	 * that lost rows are added to tablesToRebuild; the caller rebuilds them and stores the index.
	 */
	public void removeDocumentNoRebuild(DocumentID id, TreeSet<LimsTableReference> tablesToRebuild) throws SQLException {
		//first, delete the tracker reference for this document
		
		deleteTableReferences(id);
		
		//delete all tables declared in the document
		LinkedList<LimsTableReference> removeRef=new LinkedList<LimsTableReference>();
		// Matching references are collected first, because dropTable removes them from
		// mapTableDeclarations, which must not change while its key set is iterated.
		for(LimsTableReference ref:mapTableDeclarations.keySet()){
			if(ref.getDocumentID().equals(id)){
				removeRef.add(ref);
			}
		}
		for(LimsTableReference ref:removeRef){
			dropTable(ref);
			System.out.println("--- drop table "+ref);
		}

		//for all tables, delete records from the document
		//and remember tables that need rebuilding
		for(LimsTableReference tableRef:mapIdTablename.keySet()){

			int numAffected;
			
			// Only delete rows written by this document are removed. Deletions that other
			// documents made of its records stay, so they still apply if it is added again.
			PreparedStatement stDeleteDeleteRecord=db.prepareStatement("DELETE FROM "+getTableNameDelete(tableRef)+" WHERE "+getColNameDeleteDocumentID(tableRef)+"=?;");
			stDeleteDeleteRecord.setString(1, id.toString());
			numAffected=stDeleteDeleteRecord.executeUpdate();
			stDeleteDeleteRecord.close();
			
			PreparedStatement stDeleteInsertRecord=db.prepareStatement("DELETE FROM "+getTableNameInsert(tableRef)+" WHERE "+getColNameDocumentID(tableRef)+"=?;");
			stDeleteInsertRecord.setString(1, id.toString());
			numAffected+=stDeleteInsertRecord.executeUpdate();
			stDeleteInsertRecord.close();
			
			if(numAffected>0){
				tablesToRebuild.add(tableRef);
			}
				
		}
	}
	
	public void removeDocument(DocumentID id) throws IOException{
		removeDocument(Collections.singleton(id));
	}
	
	/**
	 * Each affected table is rebuilt once, after all documents are removed, and then the index is
	 * stored. SQL failures become an IOException carrying only the message.
	 */
	public void removeDocument(Collection<DocumentID> docs) throws IOException{
		
		try {
			TreeSet<LimsTableReference> tablesToRebuild=new TreeSet<LimsTableReference>();
			for(DocumentID id:docs){
				removeDocumentNoRebuild(id,tablesToRebuild);
			}
			
			for(LimsTableReference ref:tablesToRebuild){
				buildFinalTable(ref);
			}

			storeIndex();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("Could not delete document from SQL: "+e.getMessage());
		}

	}

	/**
	 * Closes the connection when the indexer is garbage collected, after the superclass finalizer
	 * has run.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(db!=null){
			db.close();
			db=null;
		}
	}

	/**
	 * Packs one table's local insert and delete tables into a message, without the cache tables or
	 * the final table. For an unknown table, hasTable is false and nothing else is filled.
	 * copyTime is the table's stored tablelastupdate.
	 */
	public MessageLimsCacheAnswer createTableCacheMessage(LimsTableReference ref) throws IOException {
		MessageLimsCacheAnswer msg=new MessageLimsCacheAnswer();
		
		msg.hasTable=true;

		if(getTableDeclaration(ref)==null){
			msg.hasTable=false;
			return msg;
		}
		
		try {
			msg.copyTime=getTableLastUpdated().get(ref);
			
			String insertTableName=getTableNameInsert(ref);
			
			DocumentObjectLimsTableDeclaration decl=getTableDeclaration(ref);
			
			//compile list of attribute types
			for(LimsAttributeID shortName:decl.getAttributeList()){
				msg.insertTypes.add(decl.getAttribute(shortName).type);
			}
			// The two trailing types describe the source columns, document ID as text and record
			// number as integer, so insertTypes has one entry per insert-table column.
			msg.insertTypes.add(LimsAttributeTypeText.getInstance());
			msg.insertTypes.add(LimsAttributeTypeInteger.getInstance());
			
			//original table listing
			Statement st=db.createStatement();
			ResultSet rs=st.executeQuery("SELECT * FROM "+insertTableName+";");
			
			while(rs.next()){
				//transfer to table
				
				int numAttr=decl.getAttributeList().size();
				// For 2 attributes the row has 4 slots: slots 0 and 1 hold attributes read by
				// column name, slot 2 the document ID from column 3, and slot 3 the record number
				// from column 4.
				LimsAttributeValue[] row=new LimsAttributeValue[numAttr+NUM_SOURCEATTR];
				
				int colIndex=0;
				for(LimsAttributeID shortName:decl.getAttributeList()){
					LimsAttributeType type=decl.getAttribute(shortName).type;
					LimsAttributeValue value=LimsResultSetNaturalQuery.getValue(rs, type, getAttributeSqlName(shortName));
					row[colIndex]=value;
					colIndex++;
				}
				
				row[numAttr+INDEX_DOCUMENTID-1]=new LimsAttributeValueText(rs.getString(numAttr+INDEX_DOCUMENTID));
				row[numAttr+INDEX_OBJECTNUM-1]=new LimsAttributeValueInteger(rs.getInt(numAttr+INDEX_OBJECTNUM));
				
				msg.rsInsert.add(row);
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
		//deletion list table
		try{
			
			String insertTableName=getTableNameDelete(ref);
			
			Statement st=db.createStatement();
			ResultSet rs=st.executeQuery("SELECT * FROM "+insertTableName+";");
			
			while(rs.next()){
				// Columns in order: deleting document, source document, record number;
				// insertTableCacheMessage binds them with MessageLimsCacheAnswer.removeTypes.
				LimsAttributeValue[] row=new LimsAttributeValue[NUM_DELATTR];
				
				row[0]=new LimsAttributeValueText(rs.getString(1));
				row[1]=new LimsAttributeValueText(rs.getString(2));
				row[2]=new LimsAttributeValueInteger(rs.getInt(3));
				
				msg.rsRemove.add(row);
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
		return msg;
	}
	
	/**
	 * Drops the cached remote rows and rebuilds, so the final table then holds only local data.
	 */
	public void clearCacheAndRebuild(LimsTableReference ref) throws IOException {
		try {
			clearCache(ref);
			buildFinalTable(ref);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Empties both cache tables and resets the copy time to 0; the final table is left as it is
	 * until buildFinalTable runs.
	 */
	private void clearCache(LimsTableReference ref) throws SQLException {
		String cacheInsertTable=getTableNameInsertCache(ref);
		String cacheDeleteTable=getTableNameDeleteCache(ref);
		
		Statement st=db.createStatement();
		st.execute("DELETE FROM "+cacheInsertTable+";");
		st.execute("DELETE FROM "+cacheDeleteTable+";");
		st.close();
		
		setLastTimeCopyUpdated(ref,0);
	}

	/**
	 * Replaces a table's cached rows with those from a message. A known table must have the same
	 * attribute list and types as remoteTableDecl, otherwise IOException is thrown before anything
	 * changes. An unknown table is created from remoteTableDecl and the index stored. Then the
	 * cache is cleared, the rows are bound by position with the message's types, the copy time is
	 * stored and the final table rebuilt.
	 */
	public void insertTableCacheMessage(LimsTableReference tableRef, DocumentObjectLimsTableDeclaration remoteTableDecl, MessageLimsCacheAnswer msg) throws IOException {
		
		try {
			DocumentObjectLimsTableDeclaration localTableDecl = getTableDeclaration(tableRef);
			if (localTableDecl != null) {
				//verify that structure matches
				
				//first compare list of names
				if (!localTableDecl.getAttributeList().equals(remoteTableDecl.getAttributeList())) {
					throw new IOException("Table declaration mismatch (attributes)");
				}
				
				//now compare types
				for (LimsAttributeID shortName : localTableDecl.getAttributeList()) {
					if (!localTableDecl.getAttribute(shortName).type.equals(remoteTableDecl.getAttribute(shortName).type)) {
						System.err.println("here : "+shortName+"\t"+localTableDecl.getAttribute(shortName).type);
						System.err.println("there : "+shortName+"\t"+remoteTableDecl.getAttribute(shortName).type);
						throw new IOException("Table declaration mismatch (types)");
					}
				}
				
				//table already exists and is matching; the cache records are always replaced below
				//TODO check for versions
			} else {
				//table does not exist, build it
				System.err.println("Creating table for the first time");
				createTable(tableRef, remoteTableDecl);
				storeIndex();

				System.out.println("structure: "+remoteTableDecl);
			}
			
			//clear the cache, then insert the data
			clearCache(tableRef);
			
			String cacheInsertTable=getTableNameInsertCache(tableRef);
			PreparedStatement stInsertInsertCache=db.prepareStatement(buildInsert(cacheInsertTable,msg.insertTypes.size()));
			for (LimsAttributeValue[] row : msg.rsInsert) {
				for (int i=0; i<row.length; i++) {
					// insertTypes holds one type per insert-table column, as
					// createTableCacheMessage builds it, so index i binds column i+1.
					setValue(stInsertInsertCache, msg.insertTypes.get(i), row[i], i+1);
				}
				stInsertInsertCache.execute();
			}
			stInsertInsertCache.close();
			
			String cacheDeleteTable=getTableNameDeleteCache(tableRef);
			PreparedStatement stInsertDeleteCache=db.prepareStatement(buildInsert(cacheDeleteTable,NUM_DELATTR));
			for (LimsAttributeValue[] row : msg.rsRemove) {
				for (int i=0; i<row.length; i++) {
					setValue(stInsertDeleteCache, MessageLimsCacheAnswer.removeTypes[i], row[i], i+1);
				}
				stInsertDeleteCache.execute();
			}
			stInsertDeleteCache.close();
			
			// The stored copy time is the sender's tablelastupdate, carried in the message.
			setLastTimeCopyUpdated(tableRef, msg.copyTime);

			buildFinalTable(tableRef);
			
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}
	
	public LimsResultSet naturalQuery(LimsView view, LimsQuery query, int maxhits) throws IOException{
		return new LimsResultSetNaturalQuery(this,db, view, query, maxhits);
	}
	
	public LimsResultSet columnQuery(LimsTableReference tableRef, LimsAttributeID column) throws IOException{
		return new LimsResultSetColumnQuery(this,db,tableRef,column);
	}
	
	/**
	 * Column name of a user attribute, such as userattr_mass for short name mass.
	 */
	public static String getAttributeSqlName(LimsAttributeID shortName){
		return "userattr_"+shortName.getShortName();
	}
	
	public String getColName(LimsAttributeReference a){
		return getAttributeSqlName(a.getAttribute());
	}

	
	/**
	 * Source columns are prefixed with the table's base name: for limstable_0 they are
	 * limstable_0_sourceDocumentID and limstable_0sourceObjectNum, and the deleting-document
	 * column is limstable_0_deleteDocumentID. The insert, final and delete tables all use these
	 * names.
	 */
	public String getColNameDocumentID(LimsTableReference tableRef){
		return mapIdTablename.get(tableRef)+"_sourceDocumentID";
	}
	
	public String getColNameObjectNum(LimsTableReference tableRef){
		return mapIdTablename.get(tableRef)+"sourceObjectNum";
	}
	
	public String getColNameDeleteDocumentID(LimsTableReference tableRef){
		return mapIdTablename.get(tableRef)+"_deleteDocumentID";
	}

	/**
	 * Comma list of the two source columns, used both as the primary key and as the row value
	 * compared in buildFinalTable's NOT IN filters.
	 */
	public String getSourcePrimaryKey(LimsTableReference tableRef){
		return getColNameDocumentID(tableRef)+","+getColNameObjectNum(tableRef);
	}

	/**
	 * On connecting, asks the manager to cache every remote table whose settings have
	 * continuousCopy set; tables without settings are skipped.
	 */
	public void eventConnectedToServer() throws IOException {
		Map<LimsTableReference,DocumentObjectLimsTableDeclaration> map=limsManager.getRemoteTableDeclarations();
		for(LimsTableReference ref:map.keySet()){
			LimsTableSettings ts=limsManager.getTableSettings(ref);
			if(ts!=null && ts.continuousCopy){
				limsManager.cacheTable(ref);
			}
		}
	}
	
	/**
	 * Drops all LIMS tables and their declaration rows; labstory_table_docreference2 is left
	 * untouched.
	 */
	public void clearIndex() throws IOException{
		deleteAllTables();
	}
	
	/**
	 * Collects the documents this one points into: the declaring document of each table its
	 * records and nested subrecords insert into, and the document of each record it deletes. A set
	 * is used, so each pair is inserted only once under the composite key.
	 */
	private Collection<DocumentID> getReferencedDocuments(LabstoryDocument doc){
		HashSet<DocumentID> collection=new HashSet<DocumentID>();
		for(DocumentObject rawob:doc.getObjects()){
			if(rawob instanceof DocumentObjectLimsInsertRecords){
				DocumentObjectLimsInsertRecords dob=(DocumentObjectLimsInsertRecords)rawob;
				getReferencedDocuments(dob.records,collection);
			}else if(rawob instanceof DocumentObjectLimsDeleteRecords){
				DocumentObjectLimsDeleteRecords delob=(DocumentObjectLimsDeleteRecords)rawob;
				for(LimsRecordReference ref:delob.getRecords()){
					collection.add(ref.getDocumentID());
				}
			}
		}
		return collection;
	}
	
	private void getReferencedDocuments(Collection<LimsTableRecord> recs, Set<DocumentID> collection){
		for(LimsTableRecord rec:recs){
			collection.add(rec.instanceForTable.getDocumentID());
			getReferencedDocuments(rec.subrecord,collection);
		}
	}
	
	/**
	 * Reached through removeDocumentNoRebuild, so addDocument clears a document's old pairs before
	 * insertTableReferences adds them again.
	 */
	private void deleteTableReferences(DocumentID fromDocumentID) throws SQLException{
		PreparedStatement stDelete=db.prepareStatement("DELETE FROM labstory_table_docreference2 WHERE fromdocid=?");
		stDelete.setString(1, fromDocumentID.toString());
		stDelete.execute();
		stDelete.close();
	}

	private void insertTableReferences(LabstoryDocument fromDocument) throws SQLException{
		DocumentID fromDocumentID=fromDocument.info.documentID;

		PreparedStatement stInsert=db.prepareStatement("INSERT INTO labstory_table_docreference2 VALUES(?,?);");
		//TODO this and removing a document could take forever because of the huge number of db calls
		for(DocumentID toDocumentID:getReferencedDocuments(fromDocument)){
			stInsert.setString(1,fromDocumentID.toString());
			stInsert.setString(2,toDocumentID.toString());
			stInsert.execute();
		}
		stInsert.close();
	}

	/**
	 * Returns the fromdocid of each pair pointing at the given document; the document itself may
	 * be among them.
	 */
	private Collection<DocumentID> getDocumentsReferencingTable(DocumentID toDocumentID) throws SQLException{
		LinkedList<DocumentID> list=new LinkedList<DocumentID>();
		
		PreparedStatement st=db.prepareStatement("SELECT * FROM labstory_table_docreference2 WHERE todocid=?;");
		st.setString(1,toDocumentID.toString());
		ResultSet rs=st.executeQuery();

		while(rs.next()){
			list.add(new DocumentID(rs.getString(1)));
		}

		st.close();
		rs.close();
		
		return list;
	}
	
	/**
	 * Will return the table where this record is inserted, if there is at least one tracking entry for the record. Returns null otherwise.
	 * @param rec
	 * @return
	 */
	public LimsTableReference getTableForInsert(LimsRecordReference rec) throws SQLException{
		// Only local insert tables are searched, with one query per known table; the first table
		// holding a matching document and record number wins, in the key order of mapIdTablename.
		for(LimsTableReference tableRef:mapIdTablename.keySet()){
			//first check for tracking entries as indicator that this document is in fact referenced exactly like this
			PreparedStatement stDelete=db.prepareStatement("SELECT "+getColNameDocumentID(tableRef)+","+getColNameObjectNum(tableRef)
					+" FROM "+getTableNameInsert(tableRef)
					+" WHERE "+getColNameDocumentID(tableRef)+"=? AND "+getColNameObjectNum(tableRef)+"=?");
			stDelete.setString(1, rec.getDocumentID().toString());
			stDelete.setInt(2, rec.getRecordNum());
			ResultSet rs=stDelete.executeQuery();
			boolean hasEntry=rs.next();
			rs.close();
			stDelete.close();
			if(hasEntry)
				return tableRef;
		}
		return null;
	}
	
	/**
	 * If qr.tableRef is not known, it will be searched for in the database
	 * @param qr
	 * @return
	 */
	public String buildQR(RecordRefQR qr){
		// The found table is stored in qr. On an SQL error, or when no table holds the record, the
		// condition "FALSE" is returned, which matches no rows.
		if(qr.tableRef==null){
			try {
				// Because the table is kept in qr, later calls with the same qr skip this search.
				qr.tableRef=getTableForInsert(qr.recRef);
			} catch (SQLException e) {
				//XXX,FIXME get rid of this exception, handle errors properly
				e.printStackTrace();
				return "FALSE";
			}
			if(qr.tableRef==null) return "FALSE";
		}
		// Yields, for example, limstable_3_sourceDocumentID='D' AND limstable_3sourceObjectNum=7;
		// the document ID is quoted through escapeString, while the record number is an int and
		// needs no quoting.
		return getColNameDocumentID(qr.tableRef)+"="+escapeString(qr.recRef.getDocumentID().toString())+
		" AND "+getColNameObjectNum(qr.tableRef)+"="+qr.recRef.getRecordNum();
	}

	/**
	 * Wraps the text in single quotes after commons-lang escapeSql, which doubles embedded single
	 * quotes, so a'b becomes 'a''b'.
	 */
	public static String escapeString(String s) {
		return "'"+StringEscapeUtils.escapeSql(s)+"'";
	}
}
