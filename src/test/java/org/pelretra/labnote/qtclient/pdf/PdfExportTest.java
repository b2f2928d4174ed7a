/*
 * Builds a document with a title and text, table, file and signature sections, stores it locally
 * and waits until the overview lists it. It then exports the document as PDF to a queued path and
 * prints it through an answered print dialog. Both outputs must contain one string from every
 * section.
 */
package org.pelretra.labnote.qtclient.pdf;

import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.qtclient.document.ScreenDriver.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.document.ScreenDriver;

import com.trolltech.qt.gui.QPrintDialog;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.StandInAnswers;

/**
 * The documents overview exports a document as PDF, each section through its writer, and
 * prints it on the stand-in printer.
 */
public class PdfExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One string per source: title, text, a table cell pair, file name and signature line. The
	 * text keeps & and <, so the output must carry these characters as they were written.
	 */
	private static void assertHoldsSections(String out) {
		for (String s : Arrays.asList("Lysis buffer", "Dissolve the salt: NaCl & KCl, pH < 8", "NaCl", "150 mM", "recipe.txt", "Signed by:Ann Author"))
			assertTrue(s + " in " + out, out.contains(s));
	}

	@Test
	public void exportsAndPrintsEverySection() throws Exception {
		ScreenDriver s = new ScreenDriver(tmp.newFolder());
		LabstoryDocument doc = new LabstoryDocument(s.client.getCurrentUserProfile().createNewDocumentInfo());
		doc.info.title = "Lysis buffer";
		DocumentObjectText text = new DocumentObjectText();
		text.text.add(new TextElementString("Dissolve the salt: NaCl & KCl, pH < 8"));
		doc.addObject(text);
		DocumentObjectTable table = new DocumentObjectTable();
		LinkedList<LinkedList<String>> rows = new LinkedList<LinkedList<String>>();
		rows.add(new LinkedList<String>(Arrays.asList("NaCl", "150 mM")));
		table.setTable(rows, false, false);
		doc.addObject(table);
		DocumentObjectFile file = new DocumentObjectFile();
		File recipe = new File(tmp.getRoot(), "recipe.txt");
		LabnoteUtil.writeStringToFile(recipe, "two spoons");
		file.uploadFile(doc, recipe, false);
		doc.addObject(file);
		DocumentObjectSignature sig = new DocumentObjectSignature();
		// Signs the three sections added so far, at indexes 0 to 2, and signing must succeed.
		assertTrue(sig.createSignature(s.client.getCurrentUserProfile(), doc, "secret", Arrays.asList(0, 1, 2)));
		doc.addObject(sig);
		s.client.storeDocumentLocally(doc);
		s.waitForDocuments(1);

		File pdf = new File(tmp.getRoot(), "buffer.pdf");
		s.select("Lysis buffer");
		// Answers are used in order: first the PDF path for the file chooser, then untilClosed for
		// the dialog that follows.
		StandInAnswers.add(pdf.getPath());
		StandInAnswers.add(untilClosed());
		menuBar(s.main, "Document", "Export to PDF...");
		assertHoldsSections(new String(Files.readAllBytes(pdf.toPath()), "UTF-8"));

		// A one-element array, so the lambda can hand the dialog's printer back to the test.
		QPrinter[] printer = new QPrinter[1];
		StandInAnswers.add((StandInAnswers.DialogAction) d -> {
			// The printer is kept so its printedText can be read after the dialog is accepted.
			printer[0] = ((QPrintDialog) d).printer();
			d.accept();
		});
		StandInAnswers.add(untilClosed());
		menuBar(s.main, "Document", "Print...");
		assertHoldsSections(printer[0].printedText());
	}
}
