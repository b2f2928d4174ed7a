/*
 * Negation node: getType accepts only a boolean operand, and toSQL wraps the operand's SQL in NOT
 * with parentheses.
 */
package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

/**
 * Query construct for the NOT relation
 */
public class LimsQueryNot extends LimsQuery {

	/**
	 * @return the operand
	 */
	public LimsQuery getA() {
		return operand;
	}

	private LimsQuery operand;

	public LimsQueryNot(LimsQuery operand) {
		this.operand = operand;
	}

	@Override
	public String prettyPrint() {
		return "NOT (" + operand.prettyPrint() + ")";
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src)
			throws TypeCheckException {
		if (operand.getType(src) == LimsAttributeTypeBoolean.getInstance()) {
			return LimsAttributeTypeBoolean.getInstance();
		}
		throw new TypeCheckException("NOT expects boolean argument");
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		// The parentheses make the negation cover the whole operand expression, whatever operators
		// it contains.
		return "NOT (" + operand.toSQL(src) + ")";
	}

}
