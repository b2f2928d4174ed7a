package org.pelretra.labnote.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes reads through and prints each byte read to stderr, for debugging the protocol
 */
public class LoggingInputStream extends FilterInputStream {

	public LoggingInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			System.err.println("in: " + b);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		for (int i = 0; i < n; i++)
			System.err.println("in: " + (b[off + i] & 0xff));
		return n;
	}
}
