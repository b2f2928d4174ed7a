package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.util.Map;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * The rows of a view's result arranged as a tree: the records of the view's first table at the
 * top, each holding the records of the next table that were found together with it, and so on.
 * The root itself holds no record.
 */
public class ResultSetTree {
	public ResultSetTreeItem root = new ResultSetTreeItem();

	/**
	 * Rebuild the tree from all rows of the result set. Every row gives one record per table of
	 * the view; a record already present under the same parent (same table and record, as from the
	 * rows A1-B1 and A1-B2) is reused, so A1 appears once with children B1 and B2.
	 */
	public void updateContent(Map<LimsTableReference, DocumentObjectLimsTableDeclaration> declarations,
			LimsView view, LimsResultSetMemory rs) throws IOException {
		root = new ResultSetTreeItem();
		rs.performQuery();
		while (rs.next()) {
			ResultSetTreeItem parent = root;
			for (LimsTableReference table : view.tables) {
				LimsTableRecord record = buildRecord(declarations.get(table), table, rs);
				ResultSetTreeItem item = findChild(parent, record);
				if (item == null) {
					item = new ResultSetTreeItem();
					item.record = record;
					if (record.fromDocument != null)
						item.reference = record.getRecordRef();
					parent.addChild(item);
				}
				parent = item;
			}
		}
	}

	/**
	 * The record of one table in the current row. Its values are taken from the table's own
	 * columns; an attribute whose short name another table owns in the view is taken from that
	 * column. The record reference is set only when the table's own columns hold a value, since
	 * an outer join leaves them all null when the table has no matching record.
	 */
	private static LimsTableRecord buildRecord(DocumentObjectLimsTableDeclaration decl,
			LimsTableReference table, LimsResultSetMemory rs) throws IOException {
		LimsTableRecord record = new LimsTableRecord();
		record.instanceForTable = table;
		int refColumn = -1;
		boolean hasOwnValue = false;
		for (int i = 0; i < rs.getNumColumns(); i++) {
			LimsAttributeReference col = rs.getAttribute(i);
			if (col.getTable().equals(table)) {
				LimsAttributeValue v = rs.getValue(i);
				record.valueTable.put(col.getAttribute(), v);
				if (refColumn == -1)
					refColumn = i;
				if (v != null)
					hasOwnValue = true;
			}
		}
		if (decl != null) {
			for (LimsAttributeID attr : decl.getAttributeList()) {
				if (!record.valueTable.containsKey(attr)) {
					int i = rs.getAttributeIndex(attr);
					if (i != -1)
						record.valueTable.put(attr, rs.getValue(i));
				}
			}
		}
		if (hasOwnValue) {
			LimsRecordReference ref = rs.getRecordReference(refColumn);
			if (ref != null)
				record.setRecordRef(ref);
		}
		return record;
	}

	/**
	 * A child of the same table that is the same record: equal references, or, where neither
	 * has a reference, equal values.
	 */
	private static ResultSetTreeItem findChild(ResultSetTreeItem parent, LimsTableRecord record) {
		for (ResultSetTreeItem c : parent.children) {
			if (!c.record.instanceForTable.equals(record.instanceForTable))
				continue;
			if (c.record.fromDocument != null && record.fromDocument != null) {
				if (c.record.getRecordRef().equals(record.getRecordRef()))
					return c;
			} else if (c.record.fromDocument == null && record.fromDocument == null
					&& c.record.valueTable.equals(record.valueTable)) {
				return c;
			}
		}
		return null;
	}
}
