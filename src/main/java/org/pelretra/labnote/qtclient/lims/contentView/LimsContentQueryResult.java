/*
 * Holds one content-view query and its result. The caller fills view, query and maxresult, then
 * compute runs the query through the LIMS table manager. It stores the table declarations and an
 * in-memory copy of the rows, which the list and table widgets read.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import java.io.IOException;
import java.util.Map;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;

/**
 * Current query for LIMS content view
 * 
 */
public class LimsContentQueryResult
{
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> tableDeclarations;
	public LimsView view;
	public LimsQuery query;
	public LimsResultSetMemory rs;
	public int			 maxresult;

	public void compute(LimsTableManager limsManager) throws IOException
	{
		this.tableDeclarations = limsManager.getTableDeclarations();
		// maxresult is passed straight to the manager as the row limit, so it must be set before
		// compute is called.
		LimsResultSet q = limsManager.naturalQuery(view, query, maxresult);
		rs = new LimsResultSetMemory(q);
	}
}
