/*
 * Holds an R-style atomic vector: one element type, one live backing array for that type and a
 * parallel array of NA flags. Vectors come only from allocate and the scalar factories, which
 * create just the array matching the type and leave the other three null. Operations bring
 * operands to a needed type with convertReadOnly, allocate a fresh result and hand the raw arrays
 * to RawMathUtil, which fills values and often NA flags. The getAsScalar helpers check the NA flag
 * before reading element 0 and return null for NA.
 */
package org.pelretra.r.value;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.pelretra.r.exec.RExecException;

public class RValueVector extends RValue implements Iterable<RValue> {

	/**
	 * Chooses which of the four arrays below is live; getInternalArray, copyCellTo and the scalar
	 * getters switch on it.
	 */
	private RAtomicType type;
	private int[] arrInt;
	private double[] arrDouble;
	private String[] arrString;
	private boolean[] arrBoolean;
	/**
	 * True marks an NA element; it is allocated for every type, so an NA cell still has a value
	 * slot that readers must ignore.
	 */
	private boolean[] isNA;
	private int length;

	/**
	 * Private so every vector is built by allocate or the scalar factories, which set type, length
	 * and arrays together.
	 */
	private RValueVector() {
	}

	@Override
	public RValue cloneValue() {
		RValueVector cloned = new RValueVector();
		cloned.length = this.length;
		cloned.type = this.type;
		// Every array field goes through RawMathUtil.copy, including the three that are null for
		// this type.
		cloned.arrBoolean = RawMathUtil.copy(this.arrBoolean);
		cloned.arrDouble = RawMathUtil.copy(this.arrDouble);
		cloned.arrInt = RawMathUtil.copy(this.arrInt);
		cloned.arrString = RawMathUtil.copy(this.arrString);
		cloned.isNA = RawMathUtil.copy(this.isNA);
		return cloned;
	}

	/**
	 * When the type already matches, the same object is returned, so the result may alias this
	 * vector and must not be written to. Otherwise a new vector of toType is filled by
	 * RawMathUtil.convertTo and gets a copy of the NA flags.
	 */
	public RValueVector convertReadOnly(RAtomicType toType) {
		if (this.type == toType)
			return this;
		RValueVector newvec = allocate(toType, this.size());
		RawMathUtil.convertTo(this.getInternalArray(), newvec.getInternalArray(), this.type, toType);
		System.arraycopy(this.isNA, 0, newvec.isNA, 0, this.size());
		return newvec;
	}

	/**
	 * Only the value array for toType is created; all NA flags start false and values start at
	 * Java defaults (0, 0.0, null, false). Any other type throws.
	 */
	public static RValueVector allocate(RAtomicType toType, int size) {
		RValueVector v = new RValueVector();
		v.type = toType;
		v.isNA = new boolean[size];
		if (toType == RAtomicType.INTEGER) {
			v.arrInt = new int[size];
		} else if (toType == RAtomicType.DOUBLE) {
			v.arrDouble = new double[size];
		} else if (toType == RAtomicType.CHARACTER) {
			v.arrString = new String[size];
		} else if (toType == RAtomicType.LOGICAL) {
			v.arrBoolean = new boolean[size];
		} else {
			throw new RuntimeException("unhandled type " + toType);
		}
		v.length = size;
		return v;
	}

	/**
	 * Picks the type from the runtime class of n: only Integer, Double, String and Boolean are
	 * accepted, so a Long, a Float or null throws. The result has length 1 and is not NA.
	 */
	public static RValueVector setScalar(Object n) {
		if (n instanceof Integer) {
			RValueVector v = allocate(RAtomicType.INTEGER, 1);
			v.arrInt[0] = (Integer) n;
			return v;
		} else if (n instanceof Double) {
			RValueVector v = allocate(RAtomicType.DOUBLE, 1);
			v.arrDouble[0] = (Double) n;
			return v;
		} else if (n instanceof String) {
			RValueVector v = allocate(RAtomicType.CHARACTER, 1);
			v.arrString[0] = (String) n;
			return v;
		} else if (n instanceof Boolean) {
			RValueVector v = allocate(RAtomicType.LOGICAL, 1);
			v.arrBoolean[0] = (Boolean) n;
			return v;
		} else {
			throw new RuntimeException("error setting scalar");
		}
	}

	@Override
	public String toString() {
		int size = size();
		// An empty vector prints its type's string followed by "(0)".
		if (size == 0) {
			return this.type.toString() + "(0)";
		} else if (size == 1) {
			if (isNA[0])
				return "NA";
			StringBuilder sb = new StringBuilder();
			if (type == RAtomicType.DOUBLE) {
				// Uses the default locale's number format, so grouping separators appear and at
				// most ten fraction digits are kept; in an English locale 1234.5 prints as
				// 1,234.5.
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(10);
				for (double d : arrDouble) {
					sb.append(nf.format(d));
				}
				return sb.toString();
			} else if (type == RAtomicType.INTEGER) {
				for (int val : arrInt) {
					sb.append(val);
				}
				return sb.toString();
			} else if (type == RAtomicType.CHARACTER) {
				for (String val : arrString) {
					sb.append("\"" + val + "\"");
				}
				return sb.toString();
			} else if (type == RAtomicType.LOGICAL) {
				for (boolean val : arrBoolean) {
					sb.append(val);
				}
				return sb.toString();
			} else {
				throw new RuntimeException("bad type (should not happen)");
			}
		} else {
			// vector type
			Iterator<RValue> it = iterator();
			// Longer vectors print each element's own toString right-aligned to the widest plus
			// one space: elements 1, 10 and 100 give widest 3, so each is padded to 4 characters,
			// "   1  10 100".
			int collen = 0;
			ArrayList<String> srow = new ArrayList<>(length);
			int col=0;
			for (col = 0; col < length; col++) {
				String s = it.next().toString();
				srow.add(s);
				if (collen < s.length())
					collen = s.length();
			}
			StringBuilder sb = new StringBuilder();
			for (col = 0; col < length; col++) {
				String s = srow.get(col);
				for (int i = s.length(); i < collen + 1; i++) {
					sb.append(" ");
				}
				sb.append(s);
			}
			return sb.toString();
		}
	}

	public int size() {
		return this.length;
	}

	public boolean[] getInternalIsNA() {
		return isNA;
	}

	public RAtomicType getAtomicType() {
		return type;
	}

	public static RValue applyBinOp(RValueVector a, String op, RValueVector b) throws RExecException {
		// The result takes the longer operand's length; setNAOfEither recycles the shorter one by
		// index modulo its length.
		int size = Math.max(a.size(), b.size());
		RAtomicType commonType = getCommonType(a.type, b.type);
		// Both operands are brought to the common type first, so RawMathUtil sees two arrays of
		// the same element type.
		a = a.convertReadOnly(commonType);
		b = b.convertReadOnly(commonType);
		if (isScalarOpSameType(op)) {
			// if same type, result object is same type as operand
			RValueVector out = allocate(commonType, size);
			RawMathUtil.scalarOp(op, a.getInternalArray(), b.getInternalArray(), out.getInternalArray());
			// For operators isBooleanOperator accepts, out's NA flags are never passed on, so they
			// stay all false.
			if (!isBooleanOperator(op))
				setNAOfEither(a, b, out);
			return out;
		} else if (isScalarOpMakeBool(op)) {
			// the actual bin operation will return a logical
			RValueVector out = allocate(RAtomicType.LOGICAL, size);
			RawMathUtil.scalarOp(op, a.getInternalArray(), b.getInternalArray(), out.getInternalArray());
			setNAOfEither(a, b, out);
			return out;
		} else if (isSeqColon(op)) {
			// The colon sequence needs two length-1 operands and does not look at their NA flags.
			if (a.size() != 1 || b.size() != 1)
				throw new RExecException("For : the values should have size 1");
			if (commonType == RAtomicType.INTEGER) {
				int from = a.getIntScalar();
				int to = b.getIntScalar();
				int step = to >= from ? 1 : -1;
				// Steps by one toward to, inclusive: 5:2 gives num 4 and values 5, 4, 3, 2.
				int num = Math.abs(to - from) + 1;
				RValueVector out = allocate(commonType, num);
				for (int i = 0; i < num; i++) {
					out.arrInt[i] = from + i * step;
				}
				return out;
			} else if (commonType == RAtomicType.DOUBLE) {
				double from = a.getDoubleScalar();
				double to = b.getDoubleScalar();
				int step = to >= from ? 1 : -1;
				// Length is the floor of the distance plus one, so the end may be undershot: 1.5:4
				// gives floor(2.5)+1 = 3 values, 1.5, 2.5, 3.5.
				int num = ((int) Math.floor(Math.abs(to - from))) + 1;
				RValueVector out = allocate(commonType, num);
				for (int i = 0; i < num; i++) {
					out.arrDouble[i] = from + i * step;
				}
				return out;
			} else {
				throw new RuntimeException("Cannot make a sequence of type " + a.type);
			}
		} else {
			throw new RuntimeException("Unhandled operator " + op);
		}
	}

	/** A result cell is NA where the recycled cell of either operand is */
	private static void setNAOfEither(RValueVector a, RValueVector b, RValueVector out) {
		// With a of length 2 and b of length 4, cell 3 takes a's cell 1 and b's cell 3.
		for (int i = 0; i < out.length; i++)
			out.isNA[i] = a.isNA[i % a.length] || b.isNA[i % b.length];
	}

	/**
	 * Returns the field itself for the current type, so RawMathUtil writes through it into this
	 * vector.
	 */
	public Object getInternalArray() {
		if (this.type == RAtomicType.INTEGER) {
			return arrInt;
		}
		if (this.type == RAtomicType.DOUBLE) {
			return arrDouble;
		}
		if (this.type == RAtomicType.LOGICAL) {
			return arrBoolean;
		}
		if (this.type == RAtomicType.CHARACTER) {
			return arrString;
		}
		throw new RuntimeException("Unhandled type (should not happen)");
	}

	/**
	 * The casts do not change dispatch, because setScalar takes Object and checks the runtime
	 * class, so a Number other than Integer or Double still throws there.
	 */
	public static RValueVector createScalar(Object num) {
		if (num instanceof Number) {
			return setScalar((Number) num);
		} else if (num instanceof String) {
			return setScalar((String) num);
		} else if (num instanceof Boolean) {
			return setScalar((Boolean) num);
		} else if (num == null) {
			throw new RuntimeException("createScalar called for null");
		} else {
			throw new RuntimeException("bad type for " + num.getClass());
		}
	}

	/**
	 * Only this getter checks the type; the string, int and double getters read element 0 directly
	 * and none of them consults the NA flag.
	 */
	public boolean getBooleanScalar() {
		if (type == RAtomicType.LOGICAL) {
			return arrBoolean[0];
		} else {
			throw new RuntimeException();
		}
	}

	public String getStringScalar() {
		return arrString[0];
	}

	private int getIntScalar() {
		return arrInt[0];
	}

	private double getDoubleScalar() {
		return arrDouble[0];
	}

	public boolean getIsScalarNA() {
		return isNA[0];
	}

	@Override
	public String getHumanReadbleType() throws RExecException {
		return "Vector";
	}

	/**
	 * Writes into toVec's array chosen by this vector's type, so toVec must have the same type, or
	 * that array is null and the write throws. The NA flag is copied along with the value.
	 */
	public void copyCellTo(int fromPos, RValueVector toVec, int toPos) {
		toVec.isNA[toPos] = this.isNA[fromPos];
		if (type == RAtomicType.INTEGER) {
			toVec.arrInt[toPos] = this.arrInt[fromPos];
		} else if (type == RAtomicType.DOUBLE) {
			toVec.arrDouble[toPos] = this.arrDouble[fromPos];
		} else if (type == RAtomicType.CHARACTER) {
			toVec.arrString[toPos] = this.arrString[fromPos];
		} else if (type == RAtomicType.LOGICAL) {
			toVec.arrBoolean[toPos] = this.arrBoolean[fromPos];
		} else {
			throw new RuntimeException("copycellto");
		}
	}

	@Override
	public Iterator<RValue> iterator() {
		return RawMathUtil.iterate(this.type, this.getInternalArray(), this.getInternalIsNA());
	}

	public RValue subset(RValueVector indRow) {
		// The result keeps this vector's type and has one cell per entry of indRow;
		// RawMathUtil.copySubset fills both values and NA flags.
		RValueVector out = allocate(type, indRow.size());
		RawMathUtil.copySubset(getInternalArray(), this.isNA, out.getInternalArray(), out.isNA, indRow);
		return out;
	}

	/**
	 * Accepts only a length-1 vector, converts it to integer and returns null when it is NA; any
	 * other RValue throws RExecException. The boolean, double and string variants below follow the
	 * same steps.
	 */
	public static Integer getAsScalarInt(RValue valNCol) throws RExecException {
		if (valNCol instanceof RValueVector) {
			RValueVector v = (RValueVector) valNCol;
			if (v.size() != 1)
				throw new RExecException("Expecting scalar integer");
			v = v.convertReadOnly(RAtomicType.INTEGER);
			if (v.getIsScalarNA())
				return null;
			return v.getIntScalar();
		} else {
			throw new RExecException("Expecting scalar integer");
		}
	}

	public static Boolean getAsScalarBoolean(RValue valNCol) throws RExecException {
		if (valNCol instanceof RValueVector) {
			RValueVector v = (RValueVector) valNCol;
			if (v.size() != 1)
				throw new RExecException("Expecting scalar boolean");
			v = v.convertReadOnly(RAtomicType.LOGICAL);
			if (v.getIsScalarNA())
				return null;
			return v.getBooleanScalar();
		} else {
			throw new RExecException("Expecting scalar boolean");
		}
	}

	public static Double getAsScalarDouble(RValue valMean) throws RExecException {
		if (valMean instanceof RValueVector) {
			RValueVector v = (RValueVector) valMean;
			if (v.size() != 1)
				throw new RExecException("Expecting scalar double");
			v = v.convertReadOnly(RAtomicType.DOUBLE);
			if (v.getIsScalarNA())
				return null;
			return v.getDoubleScalar();
		} else {
			throw new RExecException("Expecting scalar double");
		}
	}

	public static String getAsScalarString(RValueVector valMean) throws RExecException {
		// The parameter is already an RValueVector, so this check fails only for null, which then
		// throws RExecException.
		if (valMean instanceof RValueVector) {
			RValueVector v = valMean;
			if (v.size() != 1)
				throw new RExecException("Expecting scalar character");
			v = v.convertReadOnly(RAtomicType.CHARACTER);
			if (v.getIsScalarNA())
				return null;
			return v.getStringScalar();
		} else {
			throw new RExecException("Expecting scalar character");
		}
	}

	public RValueVector sqrt() throws RExecException {
		// Converting first means RawMathUtil.sqrt always receives a double array, and the result
		// always has type double.
		RValueVector from = this.convertReadOnly(RAtomicType.DOUBLE);
		RValueVector out = allocate(RAtomicType.DOUBLE, this.size());
		RawMathUtil.sqrt(from.type, from.getInternalArray(), from.isNA, out.getInternalArray(), out.isNA);
		return out;
	}

	public RValue not() throws RExecException {
		// Same pattern as sqrt through logical: RawMathUtil.not writes values and NA flags into a
		// fresh logical vector.
		RValueVector from = this.convertReadOnly(RAtomicType.LOGICAL);
		RValueVector out = allocate(RAtomicType.LOGICAL, this.size());
		RawMathUtil.not(from.getInternalArray(), from.isNA, out.getInternalArray(), out.isNA);
		return out;
	}

	public RValue minus() throws RExecException {
		// No conversion here: the result keeps this vector's type and RawMathUtil.minus is told
		// that type.
		RValueVector out = allocate(this.type, this.size());
		RawMathUtil.minus(this.type, this.getInternalArray(), this.isNA, out.getInternalArray(), out.isNA);
		return out;
	}

}
