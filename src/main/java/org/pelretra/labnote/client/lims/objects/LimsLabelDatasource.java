/*
 * Feeds label formatting one record at a time from a list of records, using a cursor that starts
 * before the first record. nextRecord must be called, and must return true, before getValue,
 * getTableRef or getRecRef, because they read the record at the cursor.
 */
package org.pelretra.labnote.client.lims.objects;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

public class LimsLabelDatasource {

	private LinkedList<LimsTableRecord> recs = new LinkedList<LimsTableRecord>();
	private int currec = -1;

	public LimsLabelDatasource(LimsTableRecord rec) {
		recs.add(rec);
	}

	public LimsLabelDatasource(LinkedList<LimsTableRecord> recs) {
		this.recs.addAll(recs);
	}

	public LimsAttributeValue getValue(String id) {
		return getValue(new LimsAttributeID(id));
	}

	public LimsAttributeValue getValue(LimsAttributeID id) {
		if (recs.get(currec).valueTable.containsKey(id)) {
			return recs.get(currec).valueTable.get(id);
		} else {
			// An attribute the current record lacks is shown as placeholder text instead of
			// failing.
			return new LimsAttributeValueText("VARIABLE");
		}
	}

	public LimsTableReference getTableRef() {
		return recs.get(currec).instanceForTable;
	}

	public LimsRecordReference getRecRef() {
		return recs.get(currec).getRecordRef();
	}

	public boolean nextRecord() {
		currec++;
		if (currec < recs.size()) {
			return true;
		} else
			return false;
	}
}
