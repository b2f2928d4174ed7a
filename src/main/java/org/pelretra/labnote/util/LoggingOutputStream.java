package org.pelretra.labnote.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes through and prints each byte written to stderr, for debugging the protocol
 */
public class LoggingOutputStream extends FilterOutputStream {

	public LoggingOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		System.err.println("out: " + (b & 0xff));
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++)
			System.err.println("out: " + (b[off + i] & 0xff));
		out.write(b, off, len);
	}
}
