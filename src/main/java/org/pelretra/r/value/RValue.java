/*
 * The abstract base of interpreter values. It holds the shared NULL and NA containers, the type
 * promotion used by binary operations, and a set of tests that sort operator strings into groups.
 * Subclasses supply cloning and a readable type name.
 */
package org.pelretra.r.value;

import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.r.exec.RExecException;

/**
 * Base class of the values handled by the R interpreter.
 */
public abstract class RValue {
	/**
	 * One shared container; isNull tests whether a value is an RValueNull, not whether it is this
	 * instance.
	 */
	public final static RValueContainer NULL=new RValueContainer(new RValueNull());
	/**
	 * Assigned exactly once, in the static block below, after its vector is built.
	 */
	public final static RValueContainer NA;
	
	/**
	 * Only the NA flag of the first element is read, so a vector counts as NA when its first
	 * element is NA; values that are not vectors never count as NA.
	 */
	public static boolean isNA(RValue valData) {
		if(valData instanceof RValueVector) {
			RValueVector v=(RValueVector) valData;
			if(v.getInternalIsNA()[0])
				return true;
		}
		return false;
	}
	
	public static boolean isNull(RValue v) {
		return (v instanceof RValueNull);
	}
	
	static {
		//Create NA scalar object
		RValueVector vecNA=RValueVector.createScalar(true);
		// The NA flag, not the stored true, is what marks this scalar as NA.
		vecNA.getInternalIsNA()[0]=true;
		NA=new RValueContainer(vecNA);
	}
		
	
	
	/**
	 * INTEGER with DOUBLE gives DOUBLE, and INTEGER with INTEGER gives INTEGER; logical and
	 * character types combine only with themselves, so LOGICAL with INTEGER throws, and ANY with
	 * any type throws because ANY is not numeric.
	 */
	public static RAtomicType getCommonType(RAtomicType a, RAtomicType b) {
		if(a.isNumeric() && b.isNumeric()) {
			if(a==RAtomicType.DOUBLE || b==RAtomicType.DOUBLE) return RAtomicType.DOUBLE;
			return RAtomicType.INTEGER;
		} else if(a==RAtomicType.LOGICAL && b==RAtomicType.LOGICAL) {
			return RAtomicType.LOGICAL;
		} else if(a==RAtomicType.CHARACTER && b==RAtomicType.CHARACTER) {
			return RAtomicType.CHARACTER;
		} else {
			throw new RuntimeException("Cannot combine types "+a+" and "+b);
		}
	}

	/**
	 * A new set is built on each call; ^ is not in this set, while : is.
	 */
	public static boolean isNumericOperator(String op) {
		HashSet<String> numops=new HashSet<String>();
		numops.add("+");
		numops.add("-");
		numops.add("*");
		numops.add("/");
		numops.add(":");
		return numops.contains(op);
	}

	/**
	 * Includes the unary ! alongside the binary forms.
	 */
	public static boolean isBooleanOperator(String op) {
		HashSet<String> booleanOps=new HashSet<String>();
		booleanOps.add("||");
		booleanOps.add("&&");
		booleanOps.add("|");
		booleanOps.add("&");
		booleanOps.add("!");
		return booleanOps.contains(op);
	}

	/**
	 * Both the double form and the single form of the operator match.
	 */
	public static boolean isBitwiseAnd(String op) {
		return (op.equals("&&") || op.equals("&"));
	}

	public static boolean isBitwiseOr(String op) {
		return (op.equals("||") || op.equals("|"));
	}
	
	public static boolean isAssignment(String op) {
		if(op.equals("=") || op.equals("<-")) return true;
		return false;
	}
	
	public static boolean isParamEqual(String op) {
		return op.equals("=");
	}
	
	public static boolean isEquals(String op) {
		return op.equals("==");
	}
	public static boolean isNotEquals(String op) {
		return op.equals("!=");
	}
	public static boolean isGreaterEqual(String op) {
		// The spelling => is accepted as well as >=.
		if(op.equals(">=") || op.equals("=>")) return true;
		return false;
	}
	public static boolean isGreaterThan(String op) {
		return op.equals(">");
	}
	public static boolean isLessEqual(String op) {
		// The spelling =< is accepted as well as <=.
		if(op.equals("<=") || op.equals("=<")) return true;
		return false;
	}
	public static boolean isLessThan(String op) {
		return op.equals("<");
	}
	
	
	
	public static boolean isSeqColon(String op) {
		return op.equals(":");
	}
	
	public static boolean isPlus(String op) {return op.equals("+"); }
	public static boolean isMinus(String op) {return op.equals("-"); }
	public static boolean isTimes(String op) {return op.equals("*"); }
	public static boolean isDiv(String op) {return op.equals("/"); }
	public static boolean isPow(String op) {return op.equals("^"); }
	
	/**
	 * Arithmetic, including ^, and every boolean operator keep the common operand type;
	 * RValueMatrix.applyBinOp uses this test to allocate its result in that type.
	 */
	public static boolean isScalarOpSameType(String op) {
		if(isPlus(op) || isMinus(op) || isTimes(op) || isDiv(op) || isPow(op) || isBooleanOperator(op)) return true;
		return false;
	}
	
	/**
	 * Comparisons, whose results are logical whatever the operand type.
	 */
	public static boolean isScalarOpMakeBool(String op) {
		if(isEquals(op) || isLessThan(op) || isLessEqual(op) || isGreaterThan(op)
			 || isGreaterEqual(op) || isNotEquals(op)
				) return true;
		return false;
	}

	public abstract RValue cloneValue() throws RExecException;
	
	LinkedList<RValueContainer> currentContainers=new LinkedList<RValueContainer>();
	
	
	
	public abstract String getHumanReadbleType() throws RExecException;

}
