/*
 * Runs R scripts through LabstoryR with a feedback object that supplies the document and collects
 * each document object the script reports as added. The first test checks that a named table is
 * imported as a matrix, that plot calls produce image objects with the expected elements, and that
 * a missing table is reported in the output. The second test runs the default script of a new
 * script section.
 */
package org.pelretra.labnotePostload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElemLineSegment;
import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoCSV;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;

public class LabstoryRTest {

	/**
	 * A script section's script, run as the section runs it: a document table becomes a matrix and
	 * the plots become image sections of the document
	 */
	@Test
	public void scriptReadsTableAndAddsPlots() throws Exception {
		final LabstoryDocument doc = new LabstoryDocument(new DocumentInfo());
		DocumentObjectTable table = new DocumentObjectTable();
		TableIoSettingsCSV settings = new TableIoSettingsCSV();
		settings.useCitationMarks = false;
		// Without citation marks the CSV gives a 2 by 3 table with rows 1, 2.5, x and 3, 0, 0.
		TableIoCSV.importCSV(table, "1,2.5,x\n3,0,0\n", settings);
		// Indices here start at 0, so the second row's second cell becomes 7, which R reads as
		// m[2,2]: 2.5 + 3 * 7 = 23.5, as asserted below.
		table.setData(1, 1, new LimsAttributeValueInteger(7));
		table.name = "data";
		doc.addObject(table);

		// Objects reported through added are kept here and join the document only after exec
		// returns, which places them after the table at index 0.
		final List<DocumentObject> dirty = new ArrayList<DocumentObject>();
		LabstoryR lr = new LabstoryR();
		lr.init(new LabstoryRFeedback() {
			public void added(DocumentObject ob) {
				dirty.add(ob);
			}

			public LabstoryDocument getDocument() {
				return doc;
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		lr.setOS(new PrintStream(out, true, "UTF-8"));
		// m[1,3] holds the text x and prints as NA, and the last line asks for a table that does
		// not exist.
		lr.exec("m <- labstory.import.table(\"data\")\nprint(dim(m))\nprint(m[1,2] + m[2,1] * m[2,2])\nprint(m[1,3])\n"
				+ "p <- labstory.lplot.new()\nlabstory.lplot.points(p, m[,1], m[,2])\nlabstory.lplot.lines(p, c(0,1,2), c(0,1,4))\n"
				+ "labstory.lplot.show(p)\nh <- labstory.lplot.new()\nlabstory.lplot.hist(h, c(1,2,2,3,3,3), 3)\n"
				+ "labstory.import.table(\"nothere\")\n");
		for (DocumentObject d : dirty)
			doc.addObject(d);

		String text = out.toString("UTF-8");
		assertTrue(text, text.contains("2 3") && text.contains("23.5") && text.contains("NA") && text.contains("No table with name \"nothere\""));
		// The three objects are the table, the points-and-lines plot and the histogram.
		assertEquals(3, doc.getObjectCount());
		DocumentObjectImage plot = (DocumentObjectImage) doc.getObjectByIndex(1);
		// The pointset comes before the line segment, following the order of the points and lines
		// calls.
		assertEquals(2, plot.objects.size());
		assertTrue(plot.objects.get(0) instanceof ImElemPointset);
		assertTrue(plot.objects.get(1) instanceof ImElemLineSegment);
		DocumentObjectImage hist = (DocumentObjectImage) doc.getObjectByIndex(2);
		assertEquals(2, hist.objects.size());
		assertTrue(hist.objects.get(1) instanceof ImElemPolygon);
	}

	/**
	 * A new script section's own script runs and plots
	 */
	@Test
	public void newScriptSectionScriptPlots() throws Exception {
		final List<DocumentObject> added = new ArrayList<DocumentObject>();
		LabstoryR lr = new LabstoryR();
		lr.init(new LabstoryRFeedback() {
			public void added(DocumentObject ob) {
				added.add(ob);
			}

			public LabstoryDocument getDocument() {
				// Each call returns a new, empty document.
				return new LabstoryDocument(new DocumentInfo());
			}
		});
		lr.exec(new DocumentObjectScript().script);
		// The default script must add exactly one image, and that image must hold one element.
		assertEquals(1, added.size());
		assertEquals(1, ((DocumentObjectImage) added.get(0)).objects.size());
	}
}
