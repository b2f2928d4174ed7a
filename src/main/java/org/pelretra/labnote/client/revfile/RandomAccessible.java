/*
 * Describes a seekable byte store with RandomAccessFile-style primitives plus flush, sync and
 * stream views, and RevisionFile does all its I/O through it. RevisionFile reads and writes IDs
 * through the stream views and then calls readLong or writeLong at the same spot, so it relies on
 * the views sharing the file pointer.
 */
package org.pelretra.labnote.client.revfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RandomAccessible {
	
	void seek(long pos) throws IOException;
	long skipBytes(long n) throws IOException;
	void write(byte[] b) throws IOException;
	void write(byte[] b, int off, int len) throws IOException;
	void writeByte(int v) throws IOException;
	void writeLong(long v) throws IOException;
	void writeInt(int v) throws IOException;
	int read() throws IOException;
	int read(byte[] b, int off, int len) throws IOException;
	int read(byte[] b) throws IOException;
	int readByte() throws IOException;
	long readLong() throws IOException;
	int readInt() throws IOException;
	long getFilePointer() throws IOException;
	long length() throws IOException;
	void close() throws IOException;
	void flush() throws IOException;
	void sync() throws IOException;
	OutputStream getOutputStream();
	InputStream getInputStream();
}
