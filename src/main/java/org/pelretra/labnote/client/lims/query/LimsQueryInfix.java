/*
 * Binary operator node for comparisons, LIKE, arithmetic and any other infix token the parser
 * hands it. The operator string is kept as given apart from two comparison spellings. getType
 * derives the result type from both operand types, and toSQL places the operator between the
 * operands' SQL.
 */
package org.pelretra.labnote.client.lims.query;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;

/**
 * Query construct for an infix expression
 */
public class LimsQueryInfix extends LimsQuery {
	// Infix function
	private String function;
	// Infix expression: left part
	private LimsQuery left;
	// Infix expression: right part
	private LimsQuery right;

	public LimsQuery getLeft() {
		return left;
	}

	public LimsQuery getRight() {
		return right;
	}

	public LimsQueryInfix(String function, LimsQuery argLeft, LimsQuery argRight) {
		// Rewriting "=<" and "=>" means getType's comparison list and the emitted SQL only ever
		// see "<=" and ">=".
		if (function.equals("=<")) {
			function = "<=";
		}
		if (function.equals("=>")) {
			function = ">=";
		}
		this.function = function;
		this.left = argLeft;
		this.right = argRight;
	}

	@Override
	public String prettyPrint() {
		return "(" + left.prettyPrint() + " " + function + " "
				+ right.prettyPrint() + ")";
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src)
			throws TypeCheckException {
		// Both operand types are computed first, so a type error inside either operand is thrown
		// before this operator is checked.
		LimsAttributeType typeLeft = left.getType(src);
		LimsAttributeType typeRight = right.getType(src);

		LinkedList<String> compares = new LinkedList<String>();
		compares.add("=");
		compares.add(">=");
		compares.add("<=");
		compares.add(">");
		compares.add("<");

		if (function.equalsIgnoreCase("LIKE")) {
			if (typeLeft.isNumericType() || typeRight.isNumericType()) {
				throw new TypeCheckException(
						function + " expects text arguments");
			}
			return LimsAttributeTypeBoolean.getInstance();
		} else if (function.equalsIgnoreCase("=")) {
			// Equality only needs both sides to agree on being numeric, so text = text and integer
			// = decimal both pass.
			if (typeLeft.isNumericType() != typeRight.isNumericType())
				throw new TypeCheckException(function
						+ " expects arguments to be of the same type: "
						+ typeLeft.getTypeName() + " vs "
						+ typeRight.getTypeName());
			return LimsAttributeTypeBoolean.getInstance();
		} else {
			// Every operator other than LIKE and "=" needs two numeric operands; comparisons yield
			// boolean, and anything else yields an arithmetic type, e.g. integer + decimal gives
			// decimal and integer * integer gives integer.
			if (typeLeft.isNumericType() && typeRight.isNumericType()) {
				if (compares.contains(function)) {
					return LimsAttributeTypeBoolean.getInstance();
				}

				// Numeric types are subtyped Integer < Decimal
				if (typeLeft == LimsAttributeTypeDecimal.getInstance()
						|| typeRight == LimsAttributeTypeDecimal.getInstance()) {
					return LimsAttributeTypeDecimal.getInstance();
				} else {
					return LimsAttributeTypeInteger.getInstance();
				}
			}
			throw new TypeCheckException(function
					+ " expects numeric arguments");
		}
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		if (function.equalsIgnoreCase("LIKE")) {
			// Lower-casing both sides makes the match ignore case; the operator keeps the spelling
			// the user typed.
			return "(LCASE(" + left.toSQL(src) + ") " + function
					+ " LCASE(" + right.toSQL(src) + "))";
		} else {
			return "(" + left.toSQL(src) + " " + function + " "
					+ right.toSQL(src) + ")";
		}
	}

}
