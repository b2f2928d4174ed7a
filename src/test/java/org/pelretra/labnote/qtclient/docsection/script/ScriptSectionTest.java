/*
 * Adds a script section to a new document and evaluates an R script that prints a sum and draws a
 * plot. It checks the printed result and that one image section appears. A second script then
 * prints a non-ASCII micro sign. The same two scripts run in the script editor from the Tools
 * menu. The final window call asserts that a graphics editor window was opened along the way.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import static org.junit.Assert.*;
import static org.pelretra.labnote.qtclient.MainWindowDriver.*;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.qtclient.MainWindowDriver;
import org.pelretra.labnote.qtclient.docsection.DefaultSectionsPlugin.DocSectionImage;
import org.pelretra.labnote.qtclient.docsection.graphics.WindowGraphicsEditor;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

import com.trolltech.qt.gui.*;

/**
 * The script section runs R and its plot becomes an image section; the script editor of the
 * Tools menu runs a script
 */
public class ScriptSectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Prints a string containing U+00B5, the micro sign, to check that output keeps its encoding.
	 */
	private static final String MICRO = "print(\"5 \u00b5g\")\n";
	/**
	 * sum(c(1,2,3)) prints 6, and the labstory.lplot calls build and show a plot of x against x
	 * squared.
	 */
	private static final String PLOT = "x <- c(1,2,3)\nprint(sum(x))\np <- labstory.lplot.new()\nlabstory.lplot.points(p, x, x*x)\nlabstory.lplot.show(p)\n";

	@Test
	public void sectionPlotsAndEditorRuns() throws Exception {
		MainWindowDriver drv = new MainWindowDriver(tmp.newFolder("client"), "Ann Author");
		DocSectionScript sec = drv.newSection("Script / Computation", DocSectionScript.class);
		List<QTextEdit> edits = find(sec, QTextEdit.class);
		edits.get(0).setFocus();
		edits.get(0).setPlainText(PLOT);
		DocumentWindow w = window(DocumentWindow.class);
		click(findOne(w, DocSectionScriptToolbar.class), "Evaluate script");
		// The second text edit holds the output, which must be exactly 6 once trimmed.
		assertEquals("6", edits.get(1).toPlainText().trim());
		assertEquals(1, find(w, DocSectionImage.class).size());
		// output that is not ASCII is shown as written, in the section and in the editor
		edits.get(0).setPlainText(MICRO);
		click(findOne(w, DocSectionScriptToolbar.class), "Evaluate script");
		assertTrue(edits.get(1).toPlainText(), edits.get(1).toPlainText().contains("5 \u00b5g"));

		menu(drv.main, "Tools", "Script editor");
		LabstoryScriptEditor ed = window(LabstoryScriptEditor.class);
		find(ed, QTextEdit.class).get(0).setPlainText(PLOT);
		// The editor has a single push button, which runs the script; its second text edit is the
		// output pane.
		findOne(ed, QPushButton.class).click();
		assertTrue(find(ed, QTextEdit.class).get(1).toPlainText().contains("6"));
		find(ed, QTextEdit.class).get(0).setPlainText(MICRO);
		findOne(ed, QPushButton.class).click();
		assertTrue(find(ed, QTextEdit.class).get(1).toPlainText().contains("5 \u00b5g"));
		window(WindowGraphicsEditor.class);
	}
}
