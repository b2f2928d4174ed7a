/*
 * Lists the distinct values of one table column with a SELECT DISTINCT built from the indexer's
 * table and column names. The constructor sets the single column and its declared type, and
 * performQuery leaves the open result in the inherited rs.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

/** on-the-fly result set with all entries in a given column */
public class LimsResultSetColumnQuery extends LimsResultSetSQL {

	private LimsTableReference tableRef;
	private LimsAttributeID tableColumn;
	private LabstorySqlConnection db;
	
	public LimsResultSetColumnQuery(LimsTableIndexer indexer, LabstorySqlConnection db, LimsTableReference tableRef, LimsAttributeID tableColumn) {
		// Integer.MAX_VALUE is the hit limit, and the query text below adds no LIMIT.
		super(indexer,Integer.MAX_VALUE);
		this.db = db;

		this.tableRef=tableRef;
		this.tableColumn = tableColumn;		
		
		// The column type is read from tableRef's declaration, so tableColumn must be declared
		// there.
		DocumentObjectLimsTableDeclaration decl = indexer.getTableDeclaration(tableRef);
		
		addColumn(new LimsAttributeReference(tableRef,tableColumn), decl.getAttribute(tableColumn).type);		
	}

	public void performQuery() throws IOException {
		// If SQL fails, the statement is closed here and the error is rethrown as IOException. If
		// it succeeds, closeOnCompletion closes the statement together with its result set.
		close();
		
		Statement st = null;
		try {
			st = db.createStatement();
			String col = indexer.getColName(new LimsAttributeReference(tableRef,tableColumn));
		    rs = st.executeQuery("SELECT DISTINCT " + col	+ 
		    		" FROM " + indexer.getTableNameFinal(tableRef) +";");
		    st.closeOnCompletion();
		} catch(SQLException e) {
		    e.printStackTrace();
		    if (st != null) {
		        try {
		            st.close();
		        } catch(SQLException e2) {
		            e2.printStackTrace();
		        }
		    }
		    throw new IOException(e.getMessage());
		}
	
		
	}

	/**
	 * A distinct value may come from several records, and the query reads no source columns: no
	 * value has a record reference.
	 */
	@Override
	public LimsRecordReference getRecordReference(int colIndex) {
		return null;
	}
	
}
