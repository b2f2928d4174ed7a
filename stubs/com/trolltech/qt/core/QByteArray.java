/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** An array of bytes. */
public class QByteArray {
	private byte[] bytes;

	public QByteArray() {
		bytes = new byte[0];
	}

	public QByteArray(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes.clone();
	}

	public QByteArray(String s) {
		this(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] toByteArray() {
		return bytes.clone();
	}

	public int size() {
		return bytes.length;
	}

	public byte at(int i) {
		return bytes[i];
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QByteArray && Arrays.equals(bytes, ((QByteArray) o).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
