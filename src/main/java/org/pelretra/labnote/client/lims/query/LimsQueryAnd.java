/*
 * Boolean conjunction node of the query tree: getType checks that both operands type as boolean,
 * and toSQL joins the operands' SQL with AND.
 */
package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

/**
 * Construct to combine two boolean expressions: AND
 */

public class LimsQueryAnd extends LimsQuery {
	// / Term on the left hand side
	private LimsQuery left;
	// / Term on the right hand side
	private LimsQuery right;

	public LimsQuery getA() {
		return left;
	}

	public LimsQuery getB() {
		return right;
	}

	public LimsQueryAnd(LimsQuery left, LimsQuery right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public String prettyPrint() {
		return "(" + left.prettyPrint() + " AND " + right.prettyPrint() + ")";
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src)
			throws TypeCheckException {
		// Comparing by identity works because the boolean type is always fetched through
		// getInstance; with && the right operand is not type-checked once the left fails.
		if (left.getType(src) == LimsAttributeTypeBoolean.getInstance()
				&& right.getType(src) == LimsAttributeTypeBoolean.getInstance()) {
			return LimsAttributeTypeBoolean.getInstance();
		}
		throw new TypeCheckException("AND expects boolean arguments");
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		// The parentheses keep the grouping the parser built, since the parser gives AND and OR
		// equal precedence while SQL binds AND tighter.
		return "(" + left.toSQL(src) + " AND " + right.toSQL(src) + ")";
	}
}
