/*
 * Contract for every typed attribute value: its type, its binary stream form, its form as a query
 * constant, and ordering against a value of the same type. Implementations shown here cast the
 * argument of equalTypeCompareto, so callers must check that both types match first.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.lims.query.LimsQuery;

public interface LimsAttributeValue {

	public LimsAttributeType getType();

	public void toStream(DataOutputStream dos) throws IOException;

	public LimsQuery toQueryConstant();

	public int equalTypeCompareto(LimsAttributeValue other);
}
