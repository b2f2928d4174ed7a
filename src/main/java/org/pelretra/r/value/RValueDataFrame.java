package org.pelretra.r.value;

import java.util.ArrayList;

import org.pelretra.r.exec.RExecException;

/**
 * Columns are kept in two parallel lists, where entry i of columnName names entry i of columnData.
 */
public class RValueDataFrame extends RValue {

	private ArrayList<String> columnName=new ArrayList<String>();
	private ArrayList<RValueVector> columnData=new ArrayList<RValueVector>();
	private int nrow;

	public int nrow() {
		return nrow;
	}
	public int ncol() {
		return columnName.size();
	}

	/**
	 * The first column sets nrow; a later column is added only when its length equals nrow. Otherwise nothing is added and an
	 * RExecException is thrown.
	 */
	public void addColumn(String name, RValueVector data) throws RExecException {
		if(columnData.isEmpty())
			nrow=data.size();
		if(data.size()==nrow) {
			columnName.add(name);
			columnData.add(data);
		} else {
			throw new RExecException("The vector has the wrong length: "+data.size()+" vs "+nrow);
		}
	}
	

	public RValue applyBinop(String op, RValue valRight) {
		throw new RuntimeException("handle");
	}

	public String getHumanReadbleType() {
		return "Data frame";
	}

	@Override
	public RValue cloneValue() {
		throw new RuntimeException();
	}
	
}
