/*
 * A tree node that pairs a record reference with its loaded record. addChild keeps the parent link
 * and the children list consistent. isReal reports whether the record holds at least one non-null
 * value, so record must be set before it is called.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class ResultSetTreeItem {
	public ResultSetTreeItem parent;
	public List<ResultSetTreeItem> children = new LinkedList<ResultSetTreeItem>();
	public LimsRecordReference reference;
	public LimsTableRecord record;

	/**
	 * Does not remove c from any former parent's children, so moving a node requires removing it
	 * there first.
	 */
	public void addChild(ResultSetTreeItem c) {
		children.add(c);
		c.parent = this;
	}

	public ResultSetTreeItem getChild(int index) {
		return children.get(index);
	}

	/**
	 * No equals override is shown, so indexOf matches by identity and returns -1 for a node that
	 * is not a child.
	 */
	public int getChildIndex(ResultSetTreeItem item) {
		return children.indexOf(item);
	}

	public int getNumChildren() {
		return children.size();
	}

	/**
	 * A record whose value table is empty, or holds only nulls, counts as not real.
	 */
	public boolean isReal() {
		for (LimsAttributeValue v : record.valueTable.values()) {
			if (v != null) {
				return true;
			}
		}
		return false;
	}
}
