package org.pelretra.citeproclight.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValueHash;

/**
 * Citation of a data file, identified by hashes of its content. The record is kept as CSL-JSON in
 * an ID file beside the data file, NAME.fileid.
 */
public class FileID {

	private static final String ID_FILE_EXT = ".fileid";

	private File file;
	private CitationRecord rec;

	public FileID(File file) {
		this.file = file;
		rec = new CitationRecord();
		rec.setType("dataset");
	}

	private FileID(File file, CitationRecord rec) {
		this.file = file;
		this.rec = rec;
	}

	public CitationRecord getCitationRecord() {
		return rec;
	}

	public void addHash(CitationValueHash h) {
		rec.addHash(h);
	}

	public List<CitationValueHash> getHashes() {
		return rec.getHashes();
	}

	private static File getIdFile(File f) {
		return new File(f.getAbsoluteFile().getParentFile(), f.getName() + ID_FILE_EXT);
	}

	/**
	 * Writes the record to the ID file beside the data file
	 */
	public void saveIdFile() throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(getIdFile(file)), StandardCharsets.UTF_8);
		try {
			JSONCSLWriter.write(rec).writeJSONString(w);
		} finally {
			w.close();
		}
	}

	/**
	 * The ID data saved earlier for this file, or null if it has none
	 */
	public static FileID getDataForFile(File f) throws IOException {
		File idf = getIdFile(f);
		if (!idf.exists())
			return null;
		Reader r = new InputStreamReader(new FileInputStream(idf), StandardCharsets.UTF_8);
		try {
			return new FileID(f, JSONCSLReader.read(r));
		} finally {
			r.close();
		}
	}
}
