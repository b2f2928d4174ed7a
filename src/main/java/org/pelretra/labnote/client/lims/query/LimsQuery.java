package org.pelretra.labnote.client.lims.query;

import java.io.Serializable;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;

/**
 * A (scripted) LIMS query
 */
public abstract class LimsQuery implements Serializable {

	/**
	 * Interface used by the query to lookup information from the LIMS database
	 */
	public interface LimsQueryEnvironment {
		/**
		 * Gets the query type of a variable/cell reference
		 * 
		 * @throws TypeCheckException
		 */
		public LimsAttributeType getType(LimsAttributeID ref)
				throws TypeCheckException;

		/**
		 * Gets the column name for a variable/cell reference
		 */
		public String getColumnName(LimsAttributeID ref);

		/**
		 * Create a referece to a foreign-key reference
		 */
		public String buildQR(RecordRefQR r);
	}

	/**
	 * Raised when operand types do not fit an operator, e.g. AND over a non-boolean term.
	 */
	public static class TypeCheckException extends Exception {
		public TypeCheckException(String msg) {
			super(msg);
		}
	}

	/**
	 * Evaluate the SQL variant of this query
	 */
	public abstract String toSQL(LimsQueryEnvironment env);

	/**
	 * Evaluate the type of the expression and typecheck it
	 * 
	 * @throws TypeCheckException
	 */
	public abstract LimsAttributeType getType(LimsQueryEnvironment env)
			throws TypeCheckException;

	/***
	 * Return string representation, e.g. for debugging
	 */
	public abstract String prettyPrint();

	@Override
	public String toString() {
		return "Query {" + prettyPrint() + "}";
	}

	/**
	 * Null means "no condition": the other side is returned as is, so no OR node ever has a null
	 * side from here; both null gives null.
	 */
	public static LimsQuery orQuery(LimsQuery left, LimsQuery right) {
		if (left == null)
			return right;
		else if (right == null)
			return left;
		else
			return new LimsQueryOr(left, right);
	}

	/**
	 * Same null rule as orQuery: a null side is dropped instead of wrapped in an AND node.
	 */
	public static LimsQuery andQuery(LimsQuery left, LimsQuery right) {
		if (left == null)
			return right;
		else if (right == null)
			return left;
		else
			return new LimsQueryAnd(left, right);
	}

	/**
	 * Always the same fixed text literal, not a random tree.
	 */
	public static LimsQuery randomInstance() {
		return new LimsQueryText("foo");
	}
}
