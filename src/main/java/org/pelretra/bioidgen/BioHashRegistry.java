package org.pelretra.bioidgen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.pelretra.citeproclight.record.CitationValueHash;

/**
 * Computes the hashes that identify a data file. The summary method "raw" digests the file's
 * bytes as they are.
 */
public class BioHashRegistry {

	/**
	 * Digest algorithm used unless another is asked for (a java.security.MessageDigest name)
	 */
	public static final String defaultAlgorithm = "SHA-256";

	public static final String SUMMARY_RAW = "raw";

	/**
	 * Hashes the file with the given digest algorithm. Throws IOException if cancelled through the
	 * feedback.
	 */
	public static List<CitationValueHash> computeHash(File f, String algorithm, HashFeedback feedback) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException("Unknown hash algorithm: " + algorithm);
		}
		long total = f.length();
		long done = 0;
		byte[] buf = new byte[1 << 16];
		InputStream is = new FileInputStream(f);
		try {
			int n;
			while ((n = is.read(buf)) > 0) {
				if (feedback != null && feedback.shouldCancel())
					throw new IOException("Hashing cancelled");
				md.update(buf, 0, n);
				done += n;
				if (feedback != null && total > 0)
					feedback.progress((double) done / total);
			}
		} finally {
			is.close();
		}

		StringBuilder hex = new StringBuilder();
		for (byte b : md.digest())
			hex.append(String.format("%02x", b & 0xff));
		List<CitationValueHash> list = new ArrayList<CitationValueHash>();
		list.add(new CitationValueHash(algorithm, SUMMARY_RAW, hex.toString()));
		return list;
	}
}
