package org.pelretra.labnote.client.revfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * RandomAccessible over a file. The streams read and write at the file's current position and
 * move it, so they can be mixed with seek and the other calls.
 */
public class RandomAccessibleFile implements RandomAccessible {
	private RandomAccessFile raf;

	/**
	 * mode as for RandomAccessFile: "r", "rw", "rws" or "rwd"
	 */
	public RandomAccessibleFile(File f, String mode) throws FileNotFoundException {
		raf = new RandomAccessFile(f, mode);
	}

	public void seek(long pos) throws IOException {
		raf.seek(pos);
	}

	public long skipBytes(long n) throws IOException {
		long pos = raf.getFilePointer();
		long newpos = Math.min(raf.length(), pos + Math.max(n, 0));
		raf.seek(newpos);
		return newpos - pos;
	}

	public void write(byte[] b) throws IOException {
		raf.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		raf.write(b, off, len);
	}

	public void writeByte(int v) throws IOException {
		raf.writeByte(v);
	}

	public void writeLong(long v) throws IOException {
		raf.writeLong(v);
	}

	public void writeInt(int v) throws IOException {
		raf.writeInt(v);
	}

	public int read() throws IOException {
		return raf.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return raf.read(b, off, len);
	}

	public int read(byte[] b) throws IOException {
		return raf.read(b);
	}

	public int readByte() throws IOException {
		return raf.readByte();
	}

	public long readLong() throws IOException {
		return raf.readLong();
	}

	public int readInt() throws IOException {
		return raf.readInt();
	}

	public long getFilePointer() throws IOException {
		return raf.getFilePointer();
	}

	public long length() throws IOException {
		return raf.length();
	}

	public void close() throws IOException {
		raf.close();
	}

	/**
	 * Nothing is buffered here, so there is nothing to flush
	 */
	public void flush() throws IOException {
	}

	/**
	 * Force the written data to the disk
	 */
	public void sync() throws IOException {
		raf.getFD().sync();
	}

	public OutputStream getOutputStream() {
		return new OutputStream() {
			public void write(int b) throws IOException {
				raf.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				raf.write(b, off, len);
			}
		};
	}

	public InputStream getInputStream() {
		return new InputStream() {
			public int read() throws IOException {
				return raf.read();
			}

			public int read(byte[] b, int off, int len) throws IOException {
				return raf.read(b, off, len);
			}
		};
	}
}
