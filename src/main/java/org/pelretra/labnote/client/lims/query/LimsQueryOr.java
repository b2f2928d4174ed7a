/*
 * Boolean disjunction node of the query tree: getType checks that both operands type as boolean,
 * and toSQL joins the operands' SQL with OR.
 */
package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

/**
 * Construct to combine two boolean expressions: OR
 */
public class LimsQueryOr extends LimsQuery {
	// / Term on the left
	private LimsQuery left;

	/**
	 * Term on the right.
	 */
	private LimsQuery right;

	public LimsQueryOr(LimsQuery left, LimsQuery right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public String prettyPrint() {
		return "(" + left.prettyPrint() + " OR " + right.prettyPrint() + ")";
	}

	/**
	 * @return the left
	 */
	public LimsQuery getA() {
		return left;
	}

	/**
	 * @return the right
	 */
	public LimsQuery getB() {
		return right;
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src)
			throws TypeCheckException {
		// With && the right operand is not type-checked once the left operand fails the boolean
		// test.
		if (left.getType(src) == LimsAttributeTypeBoolean.getInstance()
				&& right.getType(src) == LimsAttributeTypeBoolean.getInstance()) {
			return LimsAttributeTypeBoolean.getInstance();
		}
		throw new TypeCheckException("OR expects boolean arguments");
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		// The parentheses keep the parser's grouping, since the parser ranks OR and AND equally
		// while SQL binds AND tighter.
		return "(" + left.toSQL(src) + " OR " + right.toSQL(src) + ")";
	}

}
