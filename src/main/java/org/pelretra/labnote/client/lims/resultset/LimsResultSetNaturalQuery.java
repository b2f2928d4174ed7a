/*
 * Builds and runs one SQL SELECT over the tables of a LimsView, joined on foreign keys and
 * filtered by an optional LimsQuery. The constructor calls setView, which fixes the column list
 * and the join conditions. performQuery then picks the inner-join text or the recursive outer-join
 * text, depending on view.outerJoin, and stores the result in the inherited rs. encodeLimsQuery
 * type-checks the filter and turns it into the WHERE condition.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsForeignKeyWithSource;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

/** SQL query for a LimsView */
public class LimsResultSetNaturalQuery extends LimsResultSetSQL {
	
	/**
	 * One equality between two attribute columns, from = to, used as a join condition.
	 */
	public static class JoinCondition{
		LimsAttributeReference from;
		LimsAttributeReference to;
	}
	
	private LinkedList<JoinCondition> joins = new LinkedList<JoinCondition>();
	private LimsView view;
	private LimsQuery query;
	private LabstorySqlConnection db;
	
	public LimsResultSetNaturalQuery(LimsTableIndexer indexer, LabstorySqlConnection db, LimsView view, LimsQuery query, int maxhits) {
		super(indexer,maxhits);
		this.db = db;
		
		setView(view,query);
	}

	/** Return SQL query */
	public String buildInnerJoinQuery() throws IOException{
		// Lists every view table in a comma join. Each JoinCondition becomes
		// table.column=table.column; the first clause opens WHERE and later ones add AND. Two
		// tables A and B, one condition and a filter give SELECT * FROM A,B WHERE A.x=B.y AND
		// <filter> LIMIT n;. An empty view gives null.
		if(view.tables.isEmpty()) return null;
		
		StringBuilder sb = new StringBuilder();
		
		boolean firstTable=true;
		sb.append("SELECT * FROM ");
		for(LimsTableReference ref:view.tables){
			if(!firstTable) sb.append(","); 
			sb.append(indexer.getTableNameFinal(ref));
			firstTable = false;
		}
		
		boolean firstWhere=true;
		for(JoinCondition j:joins){
			if(firstWhere){
				sb.append(" WHERE ");
			}else{
				sb.append(" AND ");				
			}			
			firstWhere=false;
			
			sb.append(indexer.getTableNameFinal(j.from.getTable()));
			sb.append(".");
			sb.append(indexer.getColName(j.from));
			sb.append("=");
			sb.append(indexer.getTableNameFinal(j.to.getTable()));
			sb.append(".");
			sb.append(indexer.getColName(j.to));			
		}

		if(query!=null){
			if(firstWhere){
				sb.append(" WHERE ");
			}else{
				sb.append(" AND ");				
			}			
			firstWhere=false;
			System.out.println(encodeLimsQuery(query));
			sb.append(encodeLimsQuery(query));
		}
		
		sb.append(" LIMIT "+maxhits+";");

		
		return sb.toString();
	}
	
	/**
	 * Consumes its list. It takes the first table as temp_next and left-outer-joins it with the
	 * recursively built query over the remaining tables, aliased temp_prev. For [A,B,C] this gives
	 * SELECT * FROM A AS temp_next LEFT OUTER JOIN (SELECT * FROM B AS temp_next LEFT OUTER JOIN
	 * (SELECT * FROM C) AS temp_prev ON (...)) AS temp_prev ON (...).
	 */
	private String buildOuterJoinQuery(LinkedList<LimsTableReference> recursiveRefs) throws IOException{
		LimsTableReference thisTableRef = recursiveRefs.pollFirst();
		System.out.println(recursiveRefs);
		if(recursiveRefs.size()==0){
			return "SELECT * FROM "+indexer.getTableNameFinal(thisTableRef);
		}else{
			// Only conditions that link this table to a remaining one are used, and the side on
			// this table is named temp_next. Starting from TRUE lets each condition be appended
			// with AND, and a table with no linking condition still gets a valid ON clause.
			StringBuilder sb = new StringBuilder("TRUE");
			for(JoinCondition j:joins){
				if(
						(j.from.getTable().equals(thisTableRef) && recursiveRefs.contains(j.to.getTable())) ||
						(j.to.getTable().equals(thisTableRef) && recursiveRefs.contains(j.from.getTable()))
						){
					sb.append(" AND ");
					
					if(j.from.getTable().equals(thisTableRef)){
						sb.append("temp_next");
					}else{
						sb.append("temp_prev");
					}
					sb.append(".");
					sb.append(indexer.getColName(j.from));
					sb.append("=");
					if(j.to.getTable().equals(thisTableRef)){
						sb.append("temp_next");
					}else{
						sb.append("temp_prev");
					}
					sb.append(".");
					sb.append(indexer.getColName(j.to));					
				}
			}
			
			String subq = buildOuterJoinQuery(recursiveRefs);
			return "SELECT * FROM "+indexer.getTableNameFinal(thisTableRef)+" AS temp_next "+
			" LEFT OUTER JOIN ("+subq+") AS temp_prev ON ("+sb.toString()+")";
		}
	}
	
	
	public String buildOuterJoinQuery() throws IOException{
		if(view.tables.isEmpty()) return null;
		
		// Passes a copy because the recursion removes tables from the list it is given. The filter
		// then applies as WHERE to the whole nested join.
		String q = buildOuterJoinQuery(new LinkedList<LimsTableReference>(view.tables));
		if(query!=null){
			q+=" WHERE "+encodeLimsQuery(query);
		}
		q+=";";
		System.out.println(q);
		return q;
	}
	

	

	public void performQuery() throws IOException {
		close();
		
		try {
			String s;
			if(view.outerJoin){
				s = buildOuterJoinQuery();				
			}else{
				s = buildInnerJoinQuery();
			}
			// An empty view gives null query text, and then no statement is created or run.
			if(s!=null){
				Statement st = db.createStatement();
				try {
					rs = st.executeQuery(s);
					// closeOnCompletion closes the statement once its result set is closed. A
					// failed execute closes the statement here and rethrows, and the outer handler
					// wraps the error as IOException.
					st.closeOnCompletion();
				} catch(SQLException e) {
					st.close();
					throw e;
				}
			}
		} catch(SQLException e) {
		    e.printStackTrace();
		    throw new IOException(e.getMessage());
		}
	}
	
	
	/**
	 * Gives the query an environment built for this call. Types and column names come from the
	 * view columns found by getAttrFromName and from the table declarations, and record-reference
	 * conditions come from the indexer. The whole query must type-check as boolean, compared by
	 * identity with the boolean type instance, before toSQL runs. Type errors come out as
	 * IOException.
	 */
	public String encodeLimsQuery(LimsQuery q) throws IOException{
		try {
			LimsQuery.LimsQueryEnvironment env = new LimsQuery.LimsQueryEnvironment() {
				public LimsAttributeType getType(LimsAttributeID attr) throws LimsQuery.TypeCheckException {
					LimsAttributeReference reference = getAttrFromName(attr);
					if(reference==null) throw new LimsQuery.TypeCheckException("Attribute does not exist: "+attr);
					
					DocumentObjectLimsTableDeclaration tdecl = indexer.getTableDeclaration(reference.getTable());
					return tdecl.getAttribute(reference.getAttribute()).type;
				}
				public String getColumnName(LimsAttributeID attr) {
					LimsAttributeReference reference = getAttrFromName(attr);
					if(reference==null) return null;
					return getColName(reference);
				}
				public String buildQR(RecordRefQR qr) {
					// the indexer looks the record's table up when the code names none
					String cond=indexer.buildQR(qr);
					// A condition on a record of a table outside the view becomes TRUE, so it does
					// not narrow the rows.
					if(view.tables.contains(qr.tableRef)){
						return cond;
					}else{
						return "TRUE"; //could be false. to be dealt with later
					}
				}
			};
			if(q.getType(env)!=LimsAttributeTypeBoolean.getInstance()){
				throw new IOException("The query does yield a boolean result");
			}

			return q.toSQL(env);
		} catch (LimsQuery.TypeCheckException e) {
			throw new IOException(e.getMessage(),e);
		}
	}

	/**
	 * Columns are added table by table in view order. An attribute ID already taken by an earlier
	 * table is skipped, so each ID gives one column. Joins are rebuilt from scratch: implicit
	 * foreign keys first when view.implicitForeignKeys is set, then the view's explicit keys, with
	 * one condition per key column.
	 */
	private void setView(LimsView view, LimsQuery query) {
		this.view = view;
		this.query = query;
		
		//build columns
		Set<LimsAttributeID> shortNames = new HashSet<LimsAttributeID>();
		for(LimsTableReference tableRef:view.tables){
			DocumentObjectLimsTableDeclaration decl = indexer.getTableDeclaration(tableRef);
			
			for(LimsAttributeID shortName:decl.getAttributeList()){
				if(!shortNames.contains(shortName)){
					addColumn(new LimsAttributeReference(tableRef,shortName), decl.getAttribute(shortName).type);
					shortNames.add(shortName);
				}
			}
		}
		
		joins.clear();
		if(view.implicitForeignKeys){
			addForeignKeys();
		}
		for(LimsForeignKeyWithSource fk:view.keys){
			for(LimsAttributeID fromKey:fk.getFromKeys()){
				JoinCondition j = new JoinCondition();
				j.from = new LimsAttributeReference(fk.getFromTable(),fromKey);
				j.to = new LimsAttributeReference(fk.getToTable(),fk.getToKey(fromKey));
				joins.add(j);
			}
		}
	}

	/**
	 * Adds one condition for each column of every declared foreign key whose referenced table is
	 * also in the view. Keys that point to tables outside the view are ignored.
	 */
	private void addForeignKeys() {
		//Add all foreign keys 
		for(LimsTableReference refA:view.tables){
			DocumentObjectLimsTableDeclaration declA = indexer.getTableDeclaration(refA);
			for(LimsForeignKey fk:declA.foreignKeys){//foreign key A.x=B.y
				if(view.tables.contains(fk.getReferencedTable())){
					for(LimsAttributeID fromKey:fk.getFromKeys()){
						JoinCondition j = new JoinCondition();
						j.from = new LimsAttributeReference(refA,fromKey);
						j.to = new LimsAttributeReference(fk.getReferencedTable(),fk.getToKey(fromKey));
						joins.add(j);
					}
				}
			}
		}
	}


}
