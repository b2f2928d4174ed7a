package org.pelretra.r.value;

import java.util.ArrayList;
import java.util.Iterator;

import org.pelretra.r.exec.RExecException;

/**
 * Represents matrices. Stored in column-major format.
 */
public class RValueMatrix extends RValue implements Iterable<RValue> {

	/**
	 * type selects which single arr* array is allocated. The others stay null. isNA holds one flag
	 * per cell.
	 */
	private RAtomicType type;
	private int nrow,ncol;
	
	// Java has no template, so vectors are stored in different ways
	private int[] arrInt;
	private double[] arrDouble;
	private String[] arrString;
	private boolean[] arrBoolean;

	private boolean[] isNA;

	private RValueMatrix() {
	}

	public String getHumanReadbleType() throws RExecException {
		return "Matrix";
	}

	/**
	 * Total cell count, so a 2x3 matrix gives 6.
	 */
	public int size() {
		return nrow*ncol;
	}

	public int getNrow() {
		return nrow;
	}

	public int getNcol() {
		return ncol;
	}

	public boolean[] getInternalIsNA() {
		return isNA;
	}

	public RAtomicType getAtomicType() {
		return type;
	}

	/** Get an array of this vector, converted into another format */
	public RValueMatrix convertReadOnly(RAtomicType toType) {
		// With the same type this returns this, not a copy, so the result must not be written to.
		if (type == toType)
			return this;
		RValueMatrix newvec = RValueMatrix.allocate(toType,nrow,ncol);
		RawMathUtil.convertTo(getInternalArray(), newvec.getInternalArray(), type, toType);
		System.arraycopy(isNA, 0, newvec.isNA, 0, size());
		return newvec;
	}

	public static RValueMatrix allocate(RAtomicType toType, int nrow, int ncol) {
		RValueMatrix v=new RValueMatrix();
		v.type=toType;
		v.ncol=ncol;
		v.nrow=nrow;
		// Flat storage, so a 2x3 matrix takes 6 slots in each array.
		int size=nrow*ncol;
		v.isNA=new boolean[size];
		if(toType==RAtomicType.INTEGER)
			v.arrInt=new int[size];
		else if(toType==RAtomicType.DOUBLE)
			v.arrDouble=new double[size];
		else if(toType==RAtomicType.CHARACTER)
			v.arrString=new String[size];
		else if(toType==RAtomicType.LOGICAL)
			v.arrBoolean=new boolean[size];
		else
			throw new RuntimeException("unhandled type "+toType);
		return v;
	}

	/**
	 * Cells arrive in column-major order, so each column's nrow values come one after another.
	 * After each column, every row is padded to the longest row so far plus one. For example, with
	 * "1" and "10" maxlen becomes 3, so row 0 gets two spaces and row 1 gets one.
	 */
	public String toString() {
		//Pad each column so that the next one starts aligned
		Iterator<RValue> it=iterator();
		// Running printed length of each output row.
		int[] len=new int[nrow];
		ArrayList<StringBuilder> srows=new ArrayList<StringBuilder>();
		for(int row=0;row<nrow;row++)
			srows.add(new StringBuilder());
		for(int col=0;col<ncol;col++) {
			int maxlen=0;
			for(int row=0;row<nrow;row++) {
				String s=it.next().toString();
				len[row]=len[row]+s.length();
				srows.get(row).append(s);
				if(len[row]>maxlen) maxlen=len[row];
			}
			maxlen++;
			for(int row=0;row<nrow;row++) {
				while(len[row]<maxlen) {
					srows.get(row).append(" ");
					len[row]++;
				}
			}
		}
		StringBuilder sb=new StringBuilder();
		for(StringBuilder s : srows) {
			sb.append(s);
			sb.append("\n");
		}
		
		return sb.toString();
	}

	/**
	 * Only the total sizes must match, so a 2x3 and a 3x2 combine, and the result takes the
	 * dimensions of a.
	 */
	public static RValue applyBinOp(RValueMatrix a, String op, RValueMatrix b) throws RExecException {
		int size = a.size();
		if (b.size() != size)
			throw new RuntimeException("Unequal sizes of vectors");
		
		RAtomicType commonType = RValue.getCommonType(a.type, b.type);
		// Both sides are converted to the common type first, so RawMathUtil gets arrays of the
		// same kind.
		a = a.convertReadOnly(commonType);
		b = b.convertReadOnly(commonType);

		if (RValue.isScalarOpSameType(op)) {
			RValueMatrix out = allocate(commonType,a.nrow,a.ncol);
			RawMathUtil.scalarOp(op, a.getInternalArray(), b.getInternalArray(), out.getInternalArray());

			return out;
		} else if (RValue.isScalarOpMakeBool(op)) {
			RValueMatrix out = allocate(RAtomicType.LOGICAL,a.nrow,a.ncol);
			RawMathUtil.scalarOp(op, a.getInternalArray(), b.getInternalArray(), out.getInternalArray());

			return out;
			
		} else {
			throw new RuntimeException("Unhandled operator " + op);
		}
	}

	/**
	 * Only INTEGER, DOUBLE and LOGICAL storage is returned. Any other type throws.
	 */
	public Object getInternalArray() {
		if(type==RAtomicType.INTEGER)
			return arrInt;
		else if(type==RAtomicType.DOUBLE)
			return arrDouble;
		else if(type==RAtomicType.LOGICAL)
			return arrBoolean;
		else
			throw new RuntimeException("Unhandled type (should not happen)");
	}

	/**
	 * Column-major and 0-based. In a 3-row matrix, row 1 and column 2 give 3*2+1=7.
	 */
	public int computeFlatIndexC(int row, int col) {
		return nrow*col+row;
	}

	/**
	 * Goes through getInternalArray, so it has the same type limits.
	 */
	public Iterator<RValue> iterator() {
		return RawMathUtil.iterate(type, getInternalArray(), getInternalIsNA());
	}

	@Override
	public RValue cloneValue() {
		// Every storage array is copied (the unused ones stay null), together with the NA flags.
		RValueMatrix cloned=new RValueMatrix();
		cloned.ncol=ncol;
		cloned.nrow=nrow;
		cloned.type=type;

		cloned.arrBoolean=RawMathUtil.copy(arrBoolean);
		cloned.arrDouble=RawMathUtil.copy(arrDouble);
		cloned.arrInt=RawMathUtil.copy(arrInt);
		cloned.arrString=RawMathUtil.copy(arrString);
		cloned.isNA=RawMathUtil.copy(isNA);

		return cloned;
	}

	/**
	 * R's indexing of matrices. dropDim determines whether a result with a
	 * single row or column becomes a vector. A null index selects all rows
	 * or columns. The indices are 1-based integers.
	 */
	public RValue subset(RValueVector valRow, RValueVector valCol, boolean dropDim) {
		//Convert into index arrays
		int[] indRow;
		// A null index selects every row, as 1..nrow.
		if(valRow==null) {
			indRow=new int[nrow];
			for(int i=0;i<nrow;i++)
				indRow[i]=i+1;
		} else {
			indRow=(int[])valRow.convertReadOnly(RAtomicType.INTEGER).getInternalArray();
		}

		int[] indCol;
		if(valCol==null) {
			indCol=new int[ncol];
			for(int i=0;i<ncol;i++)
				indCol[i]=i+1;
		} else {
			indCol=(int[])valCol.convertReadOnly(RAtomicType.INTEGER).getInternalArray();
		}

		//Figure out the flat indices
		ArrayList<Integer> arr=new ArrayList<Integer>(nrow*ncol);
		for(int col : indCol) {
			for(int row : indRow) {
				// Flat indices are stored 1-based for indv. Columns are the outer loop, matching the
				// column-major storage, so rows {1,2} and columns {1,2} of a 2-row matrix give 1,2,3,4.
				arr.add(computeFlatIndexC(row-1, col-1)+1);
			}
		}
		
		System.err.println(arr);
		RValueVector indv=RValueVector.allocate(RAtomicType.INTEGER, arr.size());
		int[] arrindex=(int[])indv.getInternalArray();
		for(int i=0;i<arrindex.length;i++)
			arrindex[i]=arr.get(i);
		
		//Handle the dropping of dimensions
		RValue ret;
		Object toInternalArray;
		boolean[] toInternalIsNA;
		// The result stays a matrix when both dimensions exceed one, when dropDim is false, or
		// when the selection is empty. Otherwise, for example, one row by three columns becomes a
		// length-3 vector.
		if((indRow.length>1 && indCol.length>1) || (!dropDim) || indRow.length*indCol.length==0) {
			RValueMatrix newmat=RValueMatrix.allocate(type, indRow.length, indCol.length);
			toInternalArray=newmat.getInternalArray();
			toInternalIsNA=newmat.getInternalIsNA();
			ret=newmat;
		} else {
			//If columns or rows will be dropped, then create a vector instead
			RValueVector newv=RValueVector.allocate(type, arrindex.length);
			toInternalArray=newv.getInternalArray();
			toInternalIsNA=newv.getInternalIsNA();
			ret=newv;
		}

		//Finally do the copy
		RawMathUtil.copySubset(getInternalArray(), getInternalIsNA(), toInternalArray, toInternalIsNA, indv);
		
		return ret;
	}

	/**
	 * Works on a DOUBLE view, so integer input yields a double matrix.
	 */
	public RValueMatrix sqrt() throws RExecException {
		RValueMatrix from=convertReadOnly(RAtomicType.DOUBLE);
		RValueMatrix out=allocate(RAtomicType.DOUBLE, nrow, ncol);
		RawMathUtil.sqrt(from.type, from.getInternalArray(), from.isNA, out.getInternalArray(), out.isNA);
		return out;
	}

	public RValue not() throws RExecException {
		RValueMatrix from=convertReadOnly(RAtomicType.LOGICAL);
		RValueMatrix out=RValueMatrix.allocate(RAtomicType.LOGICAL, nrow, ncol);
		RawMathUtil.not(from.getInternalArray(), from.isNA, out.getInternalArray(), out.isNA);
		return out;
	}

	public RValue minus() throws RExecException {
		// The result keeps the original type.
		RValueMatrix out=allocate(type, nrow, ncol);
		RawMathUtil.minus(type, getInternalArray(), isNA, out.getInternalArray(), out.isNA);
		return out;
	}

}
