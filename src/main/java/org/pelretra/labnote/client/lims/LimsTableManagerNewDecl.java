/*
 * Passes each LimsTableManager call unchanged to the manager given to its constructor, and adds no
 * state or behaviour of its own. Query results, declarations and table names are therefore exactly
 * those of the wrapped manager.
 */
package org.pelretra.labnote.client.lims;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

/**
 * Layered on top of a LimsTableManager; delegates every call to the parent manager.
 */
public class LimsTableManagerNewDecl implements LimsTableManager {

	/**
	 * The wrapped manager; it is fixed at construction and is the target of every call.
	 */
	private LimsTableManager parent;
	
	/**
	 * The argument is stored as given. Wrapping another layer, such as LimsTableManagerOverlay,
	 * simply chains the delegation.
	 */
	public LimsTableManagerNewDecl(LimsTableManager limsMgr) {
		this.parent = limsMgr;
	}

	public LimsResultSet naturalQuery(LimsView view,LimsQuery query,int maxhits) throws IOException {
		return parent.naturalQuery(view,query,maxhits);
	}
	
	public LimsResultSet columnQuery(LimsTableReference table,LimsAttributeID column) throws IOException {
		return parent.columnQuery(table,column);
	}
	
	public Map<LimsTableReference,DocumentObjectLimsTableDeclaration> getTableDeclarations() {
		return parent.getTableDeclarations();
	}
	
	/**
	 * Referencing tables are computed entirely by the wrapped manager.
	 */
	public Collection<LimsTableReference> getReferencingTables(LimsTableReference ref) {
		return parent.getReferencingTables(ref);
	}
	
	public DocumentObjectLimsTableDeclaration getTableDeclaration(LimsTableReference ref) {
		return parent.getTableDeclaration(ref);
	}
	
	public Set<LimsTableReference> getTableNames() {
		return parent.getTableNames();
	}
	
	
}
