package org.pelretra.labnote.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies everything printed to System.out and System.err into a log file as well
 */
public class SystemOutFileLogger {

	/**
	 * Start logging to the file, replacing what it held
	 */
	public static void logToFile(File f) throws IOException {
		final OutputStream fos = new FileOutputStream(f);
		System.setOut(new PrintStream(new TeeOutputStream(System.out, fos), true));
		System.setErr(new PrintStream(new TeeOutputStream(System.err, fos), true));
	}

	private static class TeeOutputStream extends OutputStream {
		private final OutputStream a, b;

		TeeOutputStream(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws IOException {
			a.write(c);
			synchronized (b) {
				b.write(c);
			}
		}

		@Override
		public void write(byte[] arr, int off, int len) throws IOException {
			a.write(arr, off, len);
			synchronized (b) {
				b.write(arr, off, len);
			}
		}

		@Override
		public void flush() throws IOException {
			a.flush();
			b.flush();
		}
	}
}
