/*
 * Presents a JDBC result set as a LimsResultSet. Subclasses register columns through addColumn and
 * supply rs. next() steps through at most maxhits rows, and getValue(int) turns a column of the
 * current row into a typed value. For that it looks up the column's type in the indexer's table
 * declaration and its SQL name through getColName. The columns, columnTypes, rs and currow fields
 * are shared state for all reads, and close() releases the statement and resets the row count.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

public abstract class LimsResultSetSQL implements LimsResultSet {

	/**
	 * columns and columnTypes are parallel lists kept in step only by addColumn, so index i in one
	 * always belongs with index i in the other.
	 */
	private LinkedList<LimsAttributeReference> columns = new LinkedList<LimsAttributeReference>();
	private LinkedList<LimsAttributeType> columnTypes = new LinkedList<LimsAttributeType>();

	protected void addColumn(LimsAttributeReference ref, LimsAttributeType type) {
		columns.add(ref);
		columnTypes.add(type);
	}

	protected LimsTableIndexer indexer;
	/**
	 * Stays null until a subclass assigns it and again after close(). While it is null, next()
	 * returns false and getValue(int) throws.
	 */
	protected ResultSet rs;
	protected int maxhits;

	public LimsResultSetSQL(LimsTableIndexer indexer, int maxhits) {
		this.indexer = indexer;
		this.maxhits = maxhits;
	}

	/**
	 * Zero-based index of the last row handed out, or -1 before the first next().
	 */
	int currow = -1;

	public boolean next() throws IOException {
		try {
			if (rs == null) {
				return false;
			}
			// Caps the rows at maxhits. With maxhits 3, currow moves -1, 0, 1, 2, and at 2 the
			// test 2 >= 2 stops the fourth call. With maxhits 0, -1 >= -1 is already true, so no
			// row is returned.
			if (currow >= maxhits - 1) {
				return false;
			}
			currow++;
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
			// Callers see only IOException, so the SQL cause survives only as its message and the
			// printed trace.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Maps one column of the current row to a value. SQL NULL becomes null rather than a value.
	 * Only the seven types below are handled; any other type throws.
	 */
	public static LimsAttributeValue getValue(ResultSet rs,
			LimsAttributeType type, String colName) throws SQLException {
		if (type == LimsAttributeTypeBoolean.getInstance()) {
			boolean value = rs.getBoolean(colName);
			// wasNull is needed because getBoolean gives false for SQL NULL, and getInt and
			// getLong give 0, so the raw value alone cannot tell NULL from a stored false or zero.
			if (rs.wasNull()) {
				return null;
			}
			return new LimsAttributeValueBoolean(value);
		} else if (type == LimsAttributeTypeText.getInstance()) {
			String value = rs.getString(colName);
			if (rs.wasNull()) {
				return null;
			}
			return new LimsAttributeValueText(value);
		} else if (type == LimsAttributeTypeInteger.getInstance()) {
			int value = rs.getInt(colName);
			if (rs.wasNull()) {
				return null;
			}
			return new LimsAttributeValueInteger(value);
		} else if (type == LimsAttributeTypeDecimal.getInstance()) {
			BigDecimal value = rs.getBigDecimal(colName);
			if (rs.wasNull()) {
				return null;
			}
			// The column's fixed scale pads with zeros: 1.25 comes back as 1.2500..., and is
			// given back as 1.25.
			value = value.stripTrailingZeros();
			// stripTrailingZeros can leave a negative scale: 100.00 becomes 1E+2 with scale -2,
			// and setScale(0) turns it back into 100.
			if (value.scale() < 0)
				value = value.setScale(0);
			return new LimsAttributeValueDecimal(value);
		} else if (type == LimsAttributeTypeTime.getInstance()) {
			// Time and duration are both stored as a plain long column and differ only in the
			// wrapper built here.
			long value = rs.getLong(colName);
			if (rs.wasNull()) {
				return null;
			}
			return new LimsAttributeValueTime(value);
		} else if (type == LimsAttributeTypeDuration.getInstance()) {
			long value = rs.getLong(colName);
			if (rs.wasNull()) {
				return null;
			}
			return new LimsAttributeValueDuration(value);
		} else if (type == LimsAttributeTypeMapcoord.getInstance()) {
			// Map coordinates are stored as their text "(lat,long)".
			String value = rs.getString(colName);
			if (rs.wasNull()) {
				return null;
			}
			// The text is parsed by the type itself, so its format must match what that type's
			// instanceFromString accepts.
			return type.instanceFromString(value);
		} else {
			throw new RuntimeException("Unhandled type " + type);
		}
	}

	/**
	 * The type comes from the indexer's table declaration for the column's table, not from
	 * columnTypes. The column name comes from getColName, which subclasses may override.
	 */
	public LimsAttributeValue getValue(int i) throws IOException {
		if (rs == null)
			throw new IOException("No values in query");
		LimsAttributeValue result = null;
		try {
			LimsAttributeReference ref = columns.get(i);
			DocumentObjectLimsTableDeclaration tdecl = indexer
					.getTableDeclaration(ref.getTable());
			LimsAttributeType type = tdecl.getAttribute(ref.getAttribute()).type;
			String colName = getColName(ref);
			result = getValue(rs, type, colName);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		return result;
	}

	/**
	 * Reads the document ID and object number columns of the table that the indexed column belongs
	 * to. A NULL document ID yields null, while a NULL object number would read as 0.
	 */
	public LimsRecordReference getRecordReference(int colIndex)
			throws IOException {
		try {
			LimsAttributeReference aref = columns.get(colIndex);
			LimsTableReference table = aref.getTable();
			String docid;
			docid = rs.getString(indexer.getColNameDocumentID(table));
			int objectid = rs.getInt(indexer.getColNameObjectNum(table));
			if (docid == null) {
				return null;
			}
			return new LimsRecordReference(DocumentID.parse(docid), objectid);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Nulls rs after closing, so a second close() does nothing and next() then returns false.
	 * The row count starts again, as performQuery closes before it queries anew.
	 */
	public void close() throws IOException {
		currow = -1;
		try {
			if (rs != null) {
				// The statement is closed before the result set. In JDBC, closing a statement also
				// closes its current result set, so the second close acts on an already closed
				// set.
				rs.getStatement().close();
				rs.close();
				rs = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	public LimsAttributeReference getAttribute(int colIndex) {
		return columns.get(colIndex);
	}

	/**
	 * Releases the statement if the set is garbage-collected unclosed. Because close() nulls rs, a
	 * set that was already closed does nothing more here.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
	}

	public int getNumColumns() {
		return columns.size();
	}

	/**
	 * Read-only view backed by the live list, so columns added later show through it.
	 */
	public List<LimsAttributeReference> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	/**
	 * Matches the short name case-insensitively, and the first matching column wins. A name
	 * containing a dot throws, and no match returns null.
	 */
	public LimsAttributeReference getAttrFromName(LimsAttributeID attribute) {
		String attr = attribute.getShortName();
		int index = attr.indexOf('.');
		if (index == -1) {
			for (LimsAttributeReference ref : columns) {
				if (ref.getAttribute().getShortName().equalsIgnoreCase(attr)) {
					return ref;
				}
			}
		} else {
			throw new RuntimeException(". not implemented");
		}
		return null;
	}

	protected String getColName(LimsAttributeReference a) {
		return indexer.getColName(a);
	}

	public LimsAttributeType getType(int i) {
		return columnTypes.get(i);
	}

	/**
	 * Unlike getAttrFromName, this uses exact equals on the attribute ID. It returns -1 and prints
	 * a line when nothing matches.
	 */
	public int getAttributeIndex(LimsAttributeID attributeID) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getAttribute().equals(attributeID)) {
				return i;
			}
		}
		System.out.println("Missing index: " + attributeID);
		return -1;
	}

}
