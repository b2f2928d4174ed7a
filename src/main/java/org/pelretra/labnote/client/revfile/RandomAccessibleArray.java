/*
 * Keeps a growable byte array as a seekable store with one position and a logical length. Writes
 * enlarge the array and can extend the length, while reads stop at the length. Multi-byte integers
 * are big-endian, the same byte order that RandomAccessFile uses. The two streams share the
 * position with the direct calls.
 */
package org.pelretra.labnote.client.revfile;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * RandomAccessible held in memory, growing as it is written. Like RandomAccessibleFile, the
 * streams work at the current position and move it.
 */
public class RandomAccessibleArray implements RandomAccessible {
	private byte[] arr;
	/**
	 * Count of content bytes. arr is usually longer than this.
	 */
	private int length;
	/**
	 * The position may lie beyond length after seek. The next write then zero-fills the gap.
	 */
	private int pos;

	/**
	 * Empty
	 */
	public RandomAccessibleArray() {
		arr = new byte[1024];
	}

	/**
	 * Holding the given bytes (the array is used, not copied), positioned at the start
	 */
	public RandomAccessibleArray(byte[] content) {
		arr = content;
		length = content.length;
	}

	/**
	 * The backing array; only its first length() bytes are content
	 */
	public byte[] getLowlevelArray() {
		return arr;
	}

	/**
	 * Grows to the larger of size and double the current length, capped at Integer.MAX_VALUE - 8.
	 * Example: a 1024-byte arr with size 1500 grows to 2048.
	 */
	private void ensureCapacity(long size) throws IOException {
		if (size > Integer.MAX_VALUE - 8)
			throw new IOException("Array too large");
		if (size > arr.length)
			arr = Arrays.copyOf(arr, (int)Math.min(Integer.MAX_VALUE - 8, Math.max(size, 2L * arr.length)));
	}

	public void seek(long p) throws IOException {
		if (p < 0 || p > Integer.MAX_VALUE - 8)
			throw new IOException("Bad position " + p);
		pos = (int)p;
	}

	public long skipBytes(long n) throws IOException {
		// A negative n skips nothing, and the move stops at length. Example: at position 10 with
		// length 15, skipBytes(8) moves to 15 and returns 5.
		long newpos = Math.min(length, pos + Math.max(n, 0));
		long skipped = newpos - pos;
		pos = (int)newpos;
		return skipped;
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		// The long addition keeps pos + len from overflowing int before the size check.
		ensureCapacity((long)pos + len);
		// writing past the end leaves zeros in the gap, as a file does
		if (pos > length)
			Arrays.fill(arr, length, pos, (byte)0);
		System.arraycopy(b, off, arr, pos, len);
		pos += len;
		// Overwriting inside the content leaves length unchanged. Only writing past the end raises
		// it.
		length = Math.max(length, pos);
	}

	public void writeByte(int v) throws IOException {
		write(new byte[]{(byte)v}, 0, 1);
	}

	public void writeLong(long v) throws IOException {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte)(v >>> (56 - 8*i));
		write(b, 0, 8);
	}

	public void writeInt(int v) throws IOException {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++)
			b[i] = (byte)(v >>> (24 - 8*i));
		write(b, 0, 4);
	}

	public int read() throws IOException {
		if (pos >= length)
			return -1;
		return arr[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// A zero-length request returns 0 even at the end, as the InputStream contract requires.
		if (len == 0)
			return 0;
		if (pos >= length)
			return -1;
		int n = Math.min(len, length - pos);
		System.arraycopy(arr, pos, b, off, n);
		pos += n;
		return n;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int readByte() throws IOException {
		int v = read();
		if (v < 0)
			throw new EOFException();
		// The cast sign-extends, so a stored 0xFF comes back as -1.
		return (byte)v;
	}

	public long readLong() throws IOException {
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | readUnsigned();
		return v;
	}

	public int readInt() throws IOException {
		int v = 0;
		for (int i = 0; i < 4; i++)
			v = (v << 8) | readUnsigned();
		return v;
	}

	/**
	 * Unlike read, this throws rather than returning -1, so the -1 is never shifted into a value.
	 */
	private int readUnsigned() throws IOException {
		int v = read();
		if (v < 0)
			throw new EOFException();
		return v;
	}

	public long getFilePointer() throws IOException {
		return pos;
	}

	public long length() throws IOException {
		return length;
	}

	/**
	 * Nothing is held outside the array, so close, flush and sync do nothing.
	 */
	public void close() throws IOException {
	}

	public void flush() throws IOException {
	}

	public void sync() throws IOException {
	}

	public OutputStream getOutputStream() {
		return new OutputStream() {
			// writeByte keeps only the low 8 bits of b.
			public void write(int b) throws IOException {
				writeByte(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				RandomAccessibleArray.this.write(b, off, len);
			}
		};
	}

	public InputStream getInputStream() {
		return new InputStream() {
			public int read() throws IOException {
				return RandomAccessibleArray.this.read();
			}

			public int read(byte[] b, int off, int len) throws IOException {
				return RandomAccessibleArray.this.read(b, off, len);
			}
		};
	}
}
