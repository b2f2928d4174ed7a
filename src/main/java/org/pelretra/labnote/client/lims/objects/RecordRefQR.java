/*
 * Pairs an optional table reference with a record reference and converts them to and from the
 * "ldb:" text that query strings and QR codes carry. parseRecRef reads both the long and the short
 * form, and formatRecRef writes the table part only when asked for the long form and a table is
 * set.
 */
package org.pelretra.labnote.client.lims.objects;

public class RecordRefQR {
	public LimsTableReference tableRef;
	public LimsRecordReference recRef;
	
	public RecordRefQR(LimsTableReference limsTableReference,
			LimsRecordReference limsRecordReference) {
		this.tableRef = limsTableReference;
		this.recRef = limsRecordReference;
	}

	/**
	 * Parses a QR of the form ldb:<TABLEID>##<ID> or ldb:<ID>
	 */
	public static RecordRefQR parseRecRef(String s) {
		if (s.startsWith("ldb:")) {
			s = s.substring("ldb:".length());
			// The split is at the first "##", so "ldb:T##7" gives table part "T" and entry part
			// "7"; without "##" the table stays null.
			int ind = s.indexOf("##");
			if (ind != -1) {
				String partTable = s.substring(0, ind);
				String partEntry = s.substring(ind + "##".length());
				return new RecordRefQR(LimsTableReference.parseID(partTable),
						LimsRecordReference.parseID(partEntry));
			} else
				return new RecordRefQR(null, LimsRecordReference.parseID(s));
		} else
			return null;
	}
	
	public String formatRecRef(boolean longForm){
		if (longForm && this.tableRef != null) {
			return "ldb:" + this.tableRef.toString() + "##" + this.recRef.toString();
		} else
			return "ldb:" + this.recRef.toString();
	}
}
