package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

/**
 * Query construct for a record reference (ldb:...): true for the rows holding that record
 */
public class LimsQueryRecord extends LimsQuery {
	private RecordRefQR qr;

	public LimsQueryRecord(RecordRefQR qr) {
		this.qr = qr;
	}

	@Override
	public String prettyPrint() {
		return qr.formatRecRef(true);
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment env) throws TypeCheckException {
		return LimsAttributeTypeBoolean.getInstance();
	}

	/**
	 * The environment's condition may join several terms with AND, so it is bracketed.
	 */
	@Override
	public String toSQL(LimsQueryEnvironment env) {
		return "(" + env.buildQR(qr) + ")";
	}
}
