/*
 * Interface to a store of LIMS tables. It runs a natural query over a view with a result count, or
 * a query on one attribute column of a table, and both can throw IOException. It also gives the
 * table declarations by reference, the set of table references, and the tables that reference a
 * given table.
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

public interface LimsTableManager {

	public LimsResultSet naturalQuery(LimsView view, LimsQuery query, int numResults) throws IOException;

	public LimsResultSet columnQuery(LimsTableReference tableRef, LimsAttributeID attrID) throws IOException;

	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getTableDeclarations();

	public Collection<LimsTableReference> getReferencingTables(LimsTableReference tableRef);

	public DocumentObjectLimsTableDeclaration getTableDeclaration(
			LimsTableReference tableRef);

	public Set<LimsTableReference> getTableNames();
}
