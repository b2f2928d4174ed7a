/*
 * Reads and writes one element addressed by a row and column pair.
 */
package org.pelretra.r.value;

public interface AssignRemapper {
	public Object get(int row, int col);
	public void set(int row, int col, Object value);
}
