/*
 * Decides whether two result sets hold the same data. It runs both queries and checks that the
 * column lists are equal. It then steps both sets row by row, and at each row compares both the
 * attribute references and the record references of every column, stopping at the first
 * difference. Both sets are closed whatever happens.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;

public class LimsResultSetUtil {
	public static boolean equals(LimsResultSet rsa, LimsResultSet rsb) throws IOException {
		boolean eq = true;
		try {
		rsa.performQuery();
		rsb.performQuery();
		if (rsa.getColumns().equals(rsb.getColumns())) {
			List<LimsAttributeReference> cols = rsa.getColumns();
			rows: while (true) {
				boolean nextA = rsa.next();
				boolean nextB = rsb.next();
				// If one set runs out before the other, the row counts differ and the sets are
				// unequal.
				if (nextA != nextB) {
					eq = false;
					break;
				}
				if (!nextA) {
					break;
				}
				for (int i = 0; i < cols.size(); i++) {
					if (!LabnoteUtil.equalsNull(rsa.getAttribute(i), rsb.getAttribute(i))) {
						eq = false;
						break rows;
					}
				}
				for (int i = 0; i < cols.size(); i++) {
					if (!LabnoteUtil.equalsNull(rsa.getRecordReference(i), rsb.getRecordReference(i))) {
						eq = false;
						break rows;
					}
				}
			}
		} else {
			eq = false;
		}
		} finally {
			// The nested finally closes rsb even when closing rsa throws.
			try {
				rsa.close();
			} finally {
				rsb.close();
			}
		}
		return eq;
	}
}
