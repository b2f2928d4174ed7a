/*
 * Holds one table row: the table it belongs to, a map from attribute IDs to values, and nested
 * subrecords, plus the record number and owning document that together form its record reference.
 * createRecord builds a fresh row from a table declaration. fromTuple and toTuple convert a row
 * and its subrecords recursively, and getAllRecordsRecursive flattens the tree. A record number of
 * -1 marks a record that has none; it is left out of the tuple and makes getRecordRef return null.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class LimsTableRecord
		implements
			Serializable {

	public LimsTableReference instanceForTable;
	public int recordNumber = -1;
	// This is a runtime value, indicating the document this record belongs to
	public DocumentID fromDocument;

	public LimsRecordReference getRecordRef() {
		// The document is checked first, so a record with neither part set throws instead of
		// returning null.
		if (fromDocument == null)
			throw new RuntimeException("From document has not been set");
		if (recordNumber == -1)
			return null;
		else
			return new LimsRecordReference(fromDocument, recordNumber);
	}

	/**
	 * A TreeMap keeps attributes sorted, so toTuple writes values in key order; a value may be
	 * null, meaning empty.
	 */
	public Map<LimsAttributeID, LimsAttributeValue> valueTable = new TreeMap<LimsAttributeID, LimsAttributeValue>();
	public LinkedList<LimsTableRecord> subrecord = new LinkedList<LimsTableRecord>();

	public static LimsTableRecord createRecord(LimsTableReference ref,
			DocumentObjectLimsTableDeclaration tableDecl,
			LimsIdGenerator idGenerator) {
		// If an ID generator is given, it fills attributes that declare one
		LimsTableRecord record = new LimsTableRecord();
		for (LimsAttributeID shortName : tableDecl.getAttributeList()) {
			LimsAttributeDeclaration attrDecl = tableDecl
					.getAttribute(shortName);
			LimsAttributeValue value;
			// A declared default takes precedence over the type's blank value.
			if (attrDecl.defaultValue != null)
				value = attrDecl.defaultValue;
			else
				value = attrDecl.type.createValue();
			// A declared generator overrides the default, but only when a generator is passed in
			// and the column holds text, as the generated values do.
			if(attrDecl.idGenerator != LimsIdGeneratorType.NONE && idGenerator != null
					&& attrDecl.type == LimsAttributeTypeText.getInstance())
				value = idGenerator.generate(attrDecl.idGenerator);
			record.valueTable.put(shortName, value);
		}
		record.instanceForTable = ref;
		return record;
	}

	public static LimsTableRecord fromTuple(TupleFormat tf) {
		LimsTableRecord record = new LimsTableRecord();
		record.instanceForTable = LimsTableReference.fromTuple(tf
				.findTuple("table").getTuple(1));
		// The "table" child is looked up by name above; this loop handles the "id", "value" and
		// "subrecord" children and passes over any other tag.
		for (TupleFormat c : tf.iterator(TupleFormat.class)) {
			if (c.getString(0).equals("id")) {
				record.recordNumber = c.getInt(1);
			} else if (c.getString(0).equals("value")) {
				LimsAttributeID shortName = new LimsAttributeID(c.getString(1));
				// A value tuple holding only the tag and name is how toTuple writes a null value;
				// otherwise positions 2 and 3 hold the type name and the value text.
				if (c.numElement() == 2) {
					// Empty value
					record.valueTable.put(shortName, null);
				} else {
					String typeString = c.getString(2);
					String valueString = c.getString(3);
					LimsAttributeValue val = LimsAttributeType.typeFromString(
							typeString).instanceFromString(valueString);
					record.valueTable.put(shortName, val);
				}
			} else if (c.getString(0).equals("subrecord")) {
				// Subrecords recurse through fromTuple, so the nesting depth follows the tuple.
				record.subrecord.add(LimsTableRecord.fromTuple(c.getTuple(1)));
			}
		}
		return record;
	}

	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat(new TupleFormat("table",
				instanceForTable.toTuple()));
		if (recordNumber != -1)
			tf.addElement(new TupleFormat("id", recordNumber));
		for (LimsAttributeID shortName : valueTable.keySet()) {
			LimsAttributeValue val = valueTable.get(shortName);
			if(val == null){
				tf.addElement(new TupleFormat("value", shortName.toString()));
			}else{
			tf.addElement(new TupleFormat("value", shortName.toString(), val
					.getType().getTypeName(), val.toString()));
			}
		}
		for (LimsTableRecord subrec : subrecord)
			tf.addElement(new TupleFormat("subrecord", subrec.toTuple()));
		return tf;
	}

	public boolean equals(Object obj) {
		if (obj instanceof LimsTableRecord) {
			LimsTableRecord o = (LimsTableRecord) obj;
			// Compares the table, values and subrecords only; recordNumber and fromDocument do not
			// affect equality.
			if (instanceForTable.equals(o.instanceForTable)
					&& valueTable.equals(o.valueTable)
					&& subrecord.equals(o.subrecord))
				return true;
			else
				return false;
		} else
			return false;
	}

	public int hashCode() {
		// TODO: Really make a hash code
		return 0;
	}

	public static LimsTableRecord randomInstance() {
		LimsTableRecord r = new LimsTableRecord();
		r.instanceForTable = LimsTableReference.randomInstance();
		r.fromDocument = DocumentID.randomInstance();
		r.recordNumber = LimsRecordReference.randomInstance().getRecordNum();
		for (int i = 0; i < 3; i++) {
			r.valueTable.put(LimsAttributeID.randomInstance(),
					LimsAttributeType.randomInstance().createValue());
		}
		return r;
	}

	public LimsAttributeValue get(LimsAttributeID id) {
		return valueTable.get(id);
	}

	/**
	 * Adds this record before its subrecords, depth first, so a parent always comes before its
	 * children in the list.
	 */
	public void getAllRecordsRecursive(LinkedList<LimsTableRecord> list) {
		// Get this record
		list.add(this);
		// Get all subrecords
		for (LimsTableRecord r : subrecord) {
			r.getAllRecordsRecursive(list);
		}
	}

	/**
	 * Sets both parts that getRecordRef reads.
	 */
	public void setRecordRef(LimsRecordReference recordRef) {
		fromDocument = recordRef.getDocumentID();
		recordNumber = recordRef.getRecordNum();
	}

}
