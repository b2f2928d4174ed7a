/*
 * Runs element-by-element operations on the plain Java arrays (int[], double[], boolean[],
 * String[]) that hold vector data, with NA flags kept in parallel boolean[] arrays. scalarOp takes
 * an operator string, checks it against RValue's predicates, and passes the operands to an
 * arithmetic, logical or comparison routine. Each binary routine fills an output array the caller
 * has already allocated, and the output's length sets how many elements are produced. The other
 * methods convert between types, copy, subset by index, sum, wrap elements as RValue scalars,
 * iterate, and apply sqrt, negation or logical not. The class keeps no state, so the caller must
 * allocate every output and pass arrays whose element types match.
 */
package org.pelretra.r.value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.pelretra.r.exec.RExecException;

public class RawMathUtil {

	
	
	
	/**
	 * The branch is chosen by out's array type, and a and b are cast to that same type, so mixed
	 * operand types throw ClassCastException. Shorter operands are recycled by taking i modulo
	 * their length: a={1,2}, b={10,20,30,40} with out of length 4 gives {11,22,31,42}. If out is
	 * non-empty and an operand is empty, the modulo by zero throws ArithmeticException.
	 */
	public static void plus(Object a, Object b, Object out) {
		
		if(out instanceof int[]) {
			int[] acast=(int[])a;
			int[] bcast=(int[])b;
			int[] outcast=(int[])out;
			
			for(int i=0;i<outcast.length;i++) {
				// Integer sums wrap on overflow, following Java int arithmetic.
				outcast[i]=acast[i%acast.length]+bcast[i%bcast.length];
			}
			return;
		}
		
		
		else if(out instanceof double[]) {
			double[] acast=(double[])a;
			double[] bcast=(double[])b;
			double[] outcast=(double[])out;
			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]+bcast[i%bcast.length];
			}
			return;
		}
		
		else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}


	/**
	 * Uses the same out-typed dispatch and recycling as plus. The four-argument overload lower in
	 * the class is the unary negation.
	 */
	public static void minus(Object a, Object b, Object out) {
		
		if(out instanceof int[]) {
			int[] acast=(int[])a;
			int[] bcast=(int[])b;
			int[] outcast=(int[])out;
			
			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]-bcast[i%bcast.length];
			}
			return;
		}
		
		else if(out instanceof double[]) {
			double[] acast=(double[])a;
			double[] bcast=(double[])b;
			double[] outcast=(double[])out;
			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]-bcast[i%bcast.length];
			}
			return;
		}
		
		else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}


	/**
	 * Uses the same dispatch and recycling as plus; int products wrap silently when they overflow.
	 */
	public static void times(Object a, Object b, Object out) {
		
		if(out instanceof int[]) {
			int[] acast=(int[])a;
			int[] bcast=(int[])b;
			int[] outcast=(int[])out;
			
			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]*bcast[i%bcast.length];
			}
			return;
		}
		
		else if(out instanceof double[]) {
			double[] acast=(double[])a;
			double[] bcast=(double[])b;
			double[] outcast=(double[])out;
			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]*bcast[i%bcast.length];
			}
			return;
		}
		
		else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}
	

	public static void div(Object a, Object b, Object out) {
		
		if(out instanceof int[]) {
			int[] acast=(int[])a;
			int[] bcast=(int[])b;
			int[] outcast=(int[])out;
			
			for(int i=0;i<outcast.length;i++) {
				// Integer division truncates toward zero, so 7/2 gives 3 and -7/2 gives -3. A zero
				// divisor throws ArithmeticException.
				outcast[i]=acast[i%acast.length]/bcast[i%bcast.length];
			}
			return;
		}
		
		else if(out instanceof double[]) {
			double[] acast=(double[])a;
			double[] bcast=(double[])b;
			double[] outcast=(double[])out;
			for(int i=0;i<outcast.length;i++) {
				// Double division by zero does not throw; it gives Infinity, or NaN for 0.0/0.0.
				outcast[i]=acast[i%acast.length]/bcast[i%bcast.length];
			}
			return;
		}
		
		else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}
	
	/**
	 * Both branches compute with Math.pow on doubles, and the int branch then casts the result
	 * back.
	 */
	public static void pow(Object a, Object b, Object out) {
		
		if(out instanceof int[]) {
			int[] acast=(int[])a;
			int[] bcast=(int[])b;
			int[] outcast=(int[])out;
			
			for(int i=0;i<outcast.length;i++) {
				// The cast truncates, so 2 to the power -1 gives 0.5 and stores 0. Results beyond
				// the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
				outcast[i]=(int)Math.pow(acast[i%acast.length],bcast[i%bcast.length]);
			}
			return;
		}
		
		else if(out instanceof double[]) {
			double[] acast=(double[])a;
			double[] bcast=(double[])b;
			double[] outcast=(double[])out;
			for(int i=0;i<outcast.length;i++) {
				outcast[i]=Math.pow(acast[i%acast.length],bcast[i%bcast.length]);
			}
			return;
		}
		
		else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}
	
	
	/**
	 * Unlike the arithmetic routines, this one picks its branch by a's type, because out is always
	 * boolean[]. The operator is tested again for every element, and an operator it does not know
	 * throws only once out has at least one element.
	 */
	public static void scalarMakeBool(String op,Object a, Object b, Object out) {

		boolean[] outcast=(boolean[])out;
		
		if(a instanceof int[]) {
			int[] acast=(int[])a;
			int[] bcast=(int[])b;

			for(int i=0;i<outcast.length;i++) {
				// Double == and != follow IEEE rules, so NaN never equals anything, including
				// another NaN.
				if(RValue.isEquals(op)) {
					outcast[i]=acast[i%acast.length]==bcast[i%bcast.length];
				} else if(RValue.isNotEquals(op)) {
					outcast[i]=acast[i%acast.length]!=bcast[i%bcast.length];
				} else if(RValue.isLessThan(op)) {
					outcast[i]=acast[i%acast.length] <  bcast[i%bcast.length];
				} else if(RValue.isLessEqual(op)) {
					outcast[i]=acast[i%acast.length] <= bcast[i%bcast.length];
				} else if(RValue.isGreaterThan(op)) {
					outcast[i]=acast[i%acast.length] >  bcast[i%bcast.length];
				} else if(RValue.isGreaterEqual(op)) {
					outcast[i]=acast[i%acast.length] >= bcast[i%bcast.length];
				} else {
					throw new RuntimeException("bad compare");
				}
			}
			return;
			
		} else if(a instanceof double[]) {
			double[] acast=(double[])a;
			double[] bcast=(double[])b;
			
			for(int i=0;i<outcast.length;i++) {
				if(RValue.isEquals(op)) {
					outcast[i]=acast[i%acast.length]==bcast[i%bcast.length];
				} else if(RValue.isNotEquals(op)) {
					outcast[i]=acast[i%acast.length]!=bcast[i%bcast.length];
				} else if(RValue.isLessThan(op)) {
					outcast[i]=acast[i%acast.length] <  bcast[i%bcast.length];
				} else if(RValue.isLessEqual(op)) {
					outcast[i]=acast[i%acast.length] <= bcast[i%bcast.length];
				} else if(RValue.isGreaterThan(op)) {
					outcast[i]=acast[i%acast.length] >  bcast[i%bcast.length];
				} else if(RValue.isGreaterEqual(op)) {
					outcast[i]=acast[i%acast.length] >= bcast[i%bcast.length];
				} else {
					throw new RuntimeException("bad compare");
				}
			}
			return;
			
		} else if(a instanceof boolean[]) {
			boolean[] acast=(boolean[])a;
			boolean[] bcast=(boolean[])b;

			for(int i=0;i<outcast.length;i++) {
				if(RValue.isEquals(op)) {
					outcast[i]=acast[i%acast.length]==bcast[i%bcast.length];
				} else if(RValue.isNotEquals(op)) {
					// For booleans, not-equal is XOR; only equality and inequality are defined
					// here, so ordering operators on logical data throw.
					outcast[i]=acast[i%acast.length]^bcast[i%bcast.length];
				} else {
					throw new RuntimeException("bad compare");
				}
			}
			return;
			
		} else if(a instanceof String[]) {
			String[] acast=(String[])a;
			String[] bcast=(String[])b;
			
			for(int i=0;i<outcast.length;i++) {
				// Strings compare lexicographically by UTF-16 code units using compareTo, so "B" <
				// "a" holds. Each relational operator then reads the sign of compare.
				int compare=acast[i%acast.length].compareTo(bcast[i%bcast.length]);
				if(RValue.isEquals(op)) {
					outcast[i]=compare==0;
				} else if(RValue.isNotEquals(op)) {
					outcast[i]=compare!=0;
				} else if(RValue.isLessThan(op)) {
					outcast[i]=compare<0;
				} else if(RValue.isLessEqual(op)) {
					outcast[i]=compare<=0;
				} else if(RValue.isGreaterThan(op)) {
					outcast[i]=compare>0;
				} else if(RValue.isGreaterEqual(op)) {
					outcast[i]=compare>=0;
				} else {
					throw new RuntimeException("bad compare");
				}
			}
			return;
		}
		
		else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
		
	}

	/**
	 * Compares the same way as the equality branch of scalarMakeBool, with recycling and dispatch
	 * on a's type, but strings use equals instead of compareTo. It writes straight into the
	 * boolean[] it is given.
	 */
	public static void bitwiseEquals(Object a, Object b, boolean[] outcast) {
		if(a instanceof int[]) {
			int[] acast=(int[])a;
			int[] bcast=(int[])b;

			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]==bcast[i%bcast.length];
			}
			return;
			
		} else if(a instanceof double[]) {
			double[] acast=(double[])a;
			double[] bcast=(double[])b;
			
			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]==bcast[i%bcast.length];
			}
			return;
			
		} else if(a instanceof boolean[]) {
			boolean[] acast=(boolean[])a;
			boolean[] bcast=(boolean[])b;

			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]==bcast[i%bcast.length];
			}
			return;
			
		} else if(a instanceof String[]) {
			String[] acast=(String[])a;
			String[] bcast=(String[])b;

			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length].equals(bcast[i%bcast.length]);
			}
			return;
		}
		else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}

	/**
	 * Combines element by element, recycling like the arithmetic routines; only boolean[] output
	 * is accepted. Short-circuiting saves nothing here, because both elements are already plain
	 * values.
	 */
	public static void scalarAnd(Object a, Object b, Object out) {
		if(out instanceof boolean[]) {
			boolean[] acast=(boolean[])a;
			boolean[] bcast=(boolean[])b;
			boolean[] outcast=(boolean[])out;

			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]&&bcast[i%bcast.length];
			}
			return;
		} else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
		
	}

	public static void scalarOr(Object a, Object b, Object out) {
		
		if(out instanceof boolean[]) {
			boolean[] acast=(boolean[])a;
			boolean[] bcast=(boolean[])b;
			boolean[] outcast=(boolean[])out;

			for(int i=0;i<outcast.length;i++) {
				outcast[i]=acast[i%acast.length]||bcast[i%bcast.length];
			}
			return;
		} else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}
	
	
	/**
	 * The operator is checked in this order, so an op string that matches more than one predicate
	 * goes to the first match. Comparisons come last and get the op passed on, because
	 * scalarMakeBool chooses the comparison itself. Any op that matches nothing throws
	 * RuntimeException.
	 */
	public static void scalarOp(String op,Object a, Object b, Object out) {
		if(RValue.isPlus(op)) {
			plus(a, b, out);
		} else if(RValue.isMinus(op)) {
			minus(a, b, out);
		} else if(RValue.isTimes(op)) {
			times(a, b, out);
		} else if(RValue.isDiv(op)) {
			div(a, b, out);
		} else if(RValue.isPow(op)) {
			pow(a, b, out);
		} else if(RValue.isBitwiseAnd(op)) {
			scalarAnd(a, b, out);
		} else if(RValue.isBitwiseOr(op)) {
			scalarOr(a, b, out);
		} else if(RValue.isScalarOpMakeBool(op)) {
			scalarMakeBool(op, a, b, out);
		} else {
			throw new RuntimeException("unknown raw op "+op);
		}
	}
	
	/**
	 * Only converts between INTEGER and DOUBLE. The loop runs over from's length, so to must be at
	 * least that long.
	 */
	public static void convertTo(Object from, Object to, RAtomicType fromType, RAtomicType toType) {
		
		if(fromType==RAtomicType.INTEGER&&toType==RAtomicType.DOUBLE) {
			int[] a=(int[])from;
			double[] b=(double[])to;
			
			for(int i=0;i<a.length;i++) {
				b[i]=(double)a[i];
			}
			
			return;
		} else if(fromType==RAtomicType.DOUBLE&&toType==RAtomicType.INTEGER) {
			double[] a=(double[])from;
			int[] b=(int[])to;
			
			for(int i=0;i<a.length;i++) {
				// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN becomes 0,
				// and values out of range saturate at the int limits.
				b[i]=(int)a[i];
			}
			
			return;
		} else {
			throw new RuntimeException("Cannot convert "+fromType+" to "+toType);
		}
	}

	/**
	 * Wraps each element in its own scalar RValue through RValueVector.createScalar, boxing
	 * primitives first, and keeps the order. Types other than the four listed throw.
	 */
	public static Collection<RValue> asCollection(Object internalArray, boolean[] isNA, RAtomicType type) {
		if(type==RAtomicType.INTEGER) {
			int[] arrInt=(int[])internalArray;
			ArrayList<RValue> values=new ArrayList<>(arrInt.length);
			for(int i=0;i<arrInt.length;i++) {
				values.add(RValueVector.createScalar(Integer.valueOf(arrInt[i])));
			}
			return values;
		} else if(type==RAtomicType.DOUBLE) {
			double[] arrDouble=(double[])internalArray;
			ArrayList<RValue> values=new ArrayList<>(arrDouble.length);
			for(int i=0;i<arrDouble.length;i++) {
				values.add(RValueVector.createScalar(Double.valueOf(arrDouble[i])));
			}
			return values;
		} else if(type==RAtomicType.CHARACTER) {
			String[] arrString=(String[])internalArray;
			ArrayList<RValue> values=new ArrayList<>(arrString.length);
			for(int i=0;i<arrString.length;i++) {
				values.add(RValueVector.createScalar(arrString[i]));
			}
			return values;
		} else if(type==RAtomicType.LOGICAL) {
			boolean[] arrBoolean=(boolean[])internalArray;
			ArrayList<RValue> values=new ArrayList<>(arrBoolean.length);
			for(int i=0;i<arrBoolean.length;i++) {
				values.add(RValueVector.createScalar(Boolean.valueOf(arrBoolean[i])));
			}
			return values;
		}
		
		
		else {
			throw new RuntimeException("unhandled type "+type);
		}
		
	}

	/**
	 * Index values are 1-based positions: an index of 3 reads from[2]. The index vector is first
	 * converted to INTEGER, so a double index such as 2.7 reaches this loop as a truncated int.
	 * The output's length and indexIsNA's length follow the index length, not the source length.
	 */
	public static void copySubset(Object from, boolean[] fromIsNA, Object to, boolean[] toIsNA, RValueVector index) {
		index=index.convertReadOnly(RAtomicType.INTEGER);
		int[] ind=(int[])index.getInternalArray();
		boolean[] indIsNA=index.getInternalIsNA();
		
		if(from instanceof int[]) {
			int[] arrfrom=(int[])from;
			int[] arrto=(int[])to;
			
			for(int i=0;i<ind.length;i++) {
				int get=ind[i]-1;
				// An index that is NA, zero, negative or past the end gives an NA output element,
				// and arrto keeps whatever value it held at that slot. A valid index carries the
				// source's NA flag over with the value.
				if(get>=0 && get<arrfrom.length && !indIsNA[i]) {
					arrto[i]=arrfrom[get];
					toIsNA[i]=fromIsNA[get];
				} else {
					toIsNA[i]=true;
				}
			}
		} else if(from instanceof double[]) {
			double[] arrfrom=(double[])from;
			double[] arrto=(double[])to;
			
			for(int i=0;i<ind.length;i++) {
				int get=ind[i]-1;
				if(get>=0 && get<arrfrom.length && !indIsNA[i]) {
					arrto[i]=arrfrom[get];
					toIsNA[i]=fromIsNA[get];
				} else {
					toIsNA[i]=true;
				}
			}
		} else if(from instanceof String[]) {
			String[] arrfrom=(String[])from;
			String[] arrto=(String[])to;

			for(int i=0;i<ind.length;i++) {
				int get=ind[i]-1;
				if(get>=0 && get<arrfrom.length && !indIsNA[i]) {
					arrto[i]=arrfrom[get];
					toIsNA[i]=fromIsNA[get];
				} else {
					toIsNA[i]=true;
				}
			}
		} else {
			// Logical source arrays are not handled by this method and end up here.
			throw new RuntimeException("unhandled type "+from.getClass());
		}
	}

	/**
	 * A null input gives null instead of throwing. The other copy overloads follow the same rule,
	 * and the String version copies references, which is enough because strings are immutable.
	 */
	public static boolean[] copy(boolean[] arr) {
		if(arr==null) return null;
		boolean[] out=new boolean[arr.length];
		System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}
	public static String[] copy(String[] arr) {
		if(arr==null) return null;
		String[] out=new String[arr.length];
		System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	public static int[] copy(int[] arr) {
		if(arr==null) return null;
		int[] out=new int[arr.length];
		System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	public static double[] copy(double[] arr) {
		if(arr==null) return null;
		double[] out=new double[arr.length];
		System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	/**
	 * Throws the checked RExecException for unsupported types, while most other methods here throw
	 * unchecked RuntimeException.
	 */
	public static double sum(RAtomicType type, final Object internalArray, boolean[] internalIsNA) throws RExecException {
		if(type==RAtomicType.INTEGER) {
			int[] arrInt=(int[])internalArray;
			
			// The int branch accumulates in long, so totals beyond Integer.MAX_VALUE do not wrap
			// before the return widens them to double.
			long sum=0;
			for(int val:arrInt) {
				sum+=val;
			}
			return sum;
		} else if(type==RAtomicType.DOUBLE) {
			double[] arrDouble=(double[])internalArray;
			
			double sum=0.0;
			for(double val:arrDouble) {
				sum+=val;
			}
			return sum;
		} else if(type==RAtomicType.LOGICAL) {
			boolean[] arrBoolean=(boolean[])internalArray;
			
			// Each true adds one, so {true,false,true} sums to 2.
			int sum=0;
			for(boolean val:arrBoolean) {
				if(val) {
					sum++;
				}
			}
			return sum;
		} else {
			throw new RExecException("Cannot make sum of "+type);
		}
	}

	/**
	 * Each call returns a new iterator with its own cursor that reads the caller's arrays
	 * directly, so changes made to them during iteration are seen. hasNext is bounded by isNA's
	 * length, which must match the data array's length.
	 */
	public static Iterator<RValue> iterate(RAtomicType type, final Object internalArray, final boolean[] isNA) {
		
		if(type==RAtomicType.CHARACTER) {
			return new Iterator<RValue>() {
				
				String[] arr;
				int i=0;
				{
					// The initializer block does the cast once, when the iterator is created,
					// instead of on every next call.
					arr=(String[])internalArray;
				}
				
				@Override
				public boolean hasNext() {
					if(i<isNA.length) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public RValue next() {
					RValue ret;
					if(isNA[i]) {
						// An NA slot gives the read-only NA value instead of wrapping whatever is
						// stored in arr at that index.
						ret=RValue.NA.getReadonly();
					} else {
						ret=RValueVector.createScalar(arr[i]);
					}
					
					i++;
					return ret;
				}
				
				@Override
				public void remove() {
					
				}
			};
		} else if(type==RAtomicType.INTEGER) {
			return new Iterator<RValue>() {
				int[] arr;
				int i=0;
				{
					arr=(int[])internalArray;
				}
				
				@Override
				public boolean hasNext() {
					if(i<isNA.length) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public RValue next() {
					RValue ret;
					if(isNA[i]) {
						ret=RValue.NA.getReadonly();
					} else {
						ret=RValueVector.createScalar(arr[i]);
					}
					
					i++;
					return ret;
				}
				
				@Override
				public void remove() {
					
				}
			};
		} else if(type==RAtomicType.DOUBLE) {
			return new Iterator<RValue>() {
				int i=0;
				double[] arr;

				{
					arr=(double[])internalArray;
				}
				
				@Override
				public boolean hasNext() {
					if(i<isNA.length) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public RValue next() {
					RValue ret;
					if(isNA[i]) {
						ret=RValue.NA.getReadonly();
					} else {
						ret=RValueVector.createScalar(arr[i]);
					}
					
					i++;
					return ret;
				}
				
				@Override
				public void remove() {
					
				}
			};
		} else if(type==RAtomicType.LOGICAL) {
			return new Iterator<RValue>() {
				int i=0;
				boolean[] arr;
				
				{
					arr=(boolean[])internalArray;
				}
				
				@Override
				public boolean hasNext() {
					if(i<isNA.length) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public RValue next() {
					RValue ret;
					if(isNA[i]) {
						ret=RValue.NA.getReadonly();
					} else {
						ret=RValueVector.createScalar(arr[i]);
					}
					
					i++;
					return ret;
				}
				
				@Override
				public void remove() {
					
				}
			};
		} else {
			throw new RuntimeException("Cannot iterate over this type");
		}
	}

	/**
	 * Only DOUBLE input is accepted; an INTEGER vector must be converted first. A negative input
	 * gives NaN from Math.sqrt, but the NA flag is only copied from fromIsNA, not set.
	 */
	public static void sqrt(RAtomicType type,Object fromInternalArray,boolean[] fromIsNA,Object toInternalArray,boolean[] toIsNA) throws RExecException {
		if(type==RAtomicType.DOUBLE) {
			double[] arrFrom=(double[])fromInternalArray;
			double[] arrTo=(double[])toInternalArray;
			
			for(int i=0;i<arrFrom.length;i++) {
				arrTo[i]=Math.sqrt(arrFrom[i]);
				toIsNA[i]=fromIsNA[i];
			}
		} else {
			throw new RExecException("Cannot do sqrt on type "+type);
		}
	}

	/**
	 * There is no type check, so any array that is not boolean[] fails with ClassCastException at
	 * the cast. The NA flags pass through unchanged.
	 */
	public static void not(Object fromInternalArray, boolean[] fromIsNA,
			Object toInternalArray, boolean[] toIsNA) throws RExecException {
		boolean[] arrFrom=(boolean[])fromInternalArray;
		boolean[] arrTo=(boolean[])toInternalArray;
		
		for(int i=0;i<arrFrom.length;i++) {
			arrTo[i]=!arrFrom[i];
			toIsNA[i]=fromIsNA[i];
		}
	}

	/**
	 * The type argument is what tells this unary negation apart from the binary minus above.
	 * Negating Integer.MIN_VALUE gives Integer.MIN_VALUE again, because of two's-complement
	 * overflow.
	 */
	public static void minus(RAtomicType type, Object fromInternalArray, boolean[] fromIsNA, Object toInternalArray,
			boolean[] toIsNA) throws RExecException {
		if(type==RAtomicType.DOUBLE) {
			double[] arrFrom=(double[])fromInternalArray;
			double[] arrTo=(double[])toInternalArray;
			
			for(int i=0;i<arrFrom.length;i++) {
				arrTo[i]=-arrFrom[i];
				toIsNA[i]=fromIsNA[i];
			}
		} else if(type==RAtomicType.INTEGER) {
			int[] arrFrom=(int[])fromInternalArray;
			int[] arrTo=(int[])toInternalArray;
			
			for(int i=0;i<arrFrom.length;i++) {
				arrTo[i]=-arrFrom[i];
				toIsNA[i]=fromIsNA[i];
			}
		} else {
			throw new RExecException("Cannot do (-) on type "+type);
		}
	}
}
