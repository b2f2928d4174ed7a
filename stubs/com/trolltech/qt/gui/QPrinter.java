/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QRect;

/**
 * A printer. Nothing is drawn: the text of a print job (QTextDocument.print, or QPainter.drawText
 * between begin and end) is written as UTF-8 text to the output file when the job ends, pages
 * separated by a form feed, and kept: printedText().
 */
public class QPrinter implements QPaintDevice {

	public enum OutputFormat implements QtEnumerator {
		NativeFormat, PdfFormat, PostScriptFormat;

		public int value() {
			return ordinal();
		}
	}

	private String outputFileName = "";
	private OutputFormat outputFormat = OutputFormat.NativeFormat;
	private final StringBuilder text = new StringBuilder();

	public QPrinter() {
	}

	public String outputFileName() {
		return outputFileName;
	}

	/** Setting a name ending in .pdf selects PDF output, as Qt does. */
	public void setOutputFileName(String name) {
		outputFileName = name == null ? "" : name;
		if (outputFileName.toLowerCase().endsWith(".pdf"))
			outputFormat = OutputFormat.PdfFormat;
	}

	public OutputFormat outputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(OutputFormat format) {
		outputFormat = format;
	}

	/** Width of an A4 page at 72 dots an inch. */
	public int width() {
		return 595;
	}

	public int height() {
		return 842;
	}

	/** The printable part of the page in device pixels. */
	public QRect pageRect() {
		return new QRect(0, 0, width(), height());
	}

	/** Starts a new page: a form feed in the printed text. */
	public boolean newPage() {
		text.append('\f');
		return true;
	}

	/** Starts a print job: the text printed before is dropped. */
	void start() {
		text.setLength(0);
	}

	/** Adds text to what has been printed. */
	void print(String s) {
		text.append(s);
	}

	/** The text of the last print job. */
	public String printedText() {
		return text.toString();
	}

	/** Ends the job: writes what was printed to the output file, if one is set. */
	void finish() {
		if (!outputFileName.isEmpty()) {
			try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(outputFileName)),
					StandardCharsets.UTF_8)) {
				w.write(text.toString());
			} catch (IOException e) {
				System.err.println("Unable to write " + outputFileName + ": " + e.getMessage());
			}
		}
	}
}
