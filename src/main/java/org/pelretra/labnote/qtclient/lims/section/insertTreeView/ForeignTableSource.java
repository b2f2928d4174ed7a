package org.pelretra.labnote.qtclient.lims.section.insertTreeView;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

/**
 * Where a record widget finds the tables its sub-records can be made in.
 */
public interface ForeignTableSource
{
	/**
	 * The tables with a foreign key to the given table.
	 */
	public LinkedList<LimsTableReference> getForeignTableRefs(LimsTableReference foreignKey);

	public DocumentObjectLimsTableDeclaration getTableDeclarationFor(LimsTableReference tableName);
}
