/*
 * Drives a text section of a new document through its toolbar, then checks the element form the
 * section saves. A MainWindowDriver opens the section. StandInAnswers gets one answer for each
 * dialog before the insert entries that show those dialogs run, so each dialog is filled in and
 * closed without a user. The saved elements are loaded back with setObject and saved again, and
 * both strings must hold the same markers. A second section checks the subscript output and
 * Backspace after an inserted value.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import static org.junit.Assert.*;
import static org.pelretra.labnote.qtclient.MainWindowDriver.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.qtclient.MainWindowDriver;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdown;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.*;

/**
 * The text section, from a new document of the main window: formatting, a special character and
 * typed values, then the text to the document's elements and back
 */
public class TextSectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a dialog answer. The given strings go into the dialog's line edits in the order find
	 * returns them. "Set" is clicked only when exactly two strings are given, and "OK" is always
	 * clicked last, so with no strings the dialog is just confirmed.
	 */
	private static StandInAnswers.DialogAction ok(final String... fields) {
		return new StandInAnswers.DialogAction() {
			public void run(QDialog d) {
				List<QLineEdit> l = find(d, QLineEdit.class);
				for (int i = 0; i < fields.length; i++)
					l.get(i).setText(fields[i]);
				if (fields.length == 2)
					click(d, "Set");
				click(d, "OK");
			}
		};
	}

	@Test
	public void formatsInsertsValuesAndConverts() throws Exception {
		MainWindowDriver drv = new MainWindowDriver(tmp.newFolder("client"), "Ann Author");
		DocSectionText sec = drv.newSection("Text", DocSectionText.class);
		sec.textedit.setFocus();
		DocumentWindow w = MainWindowDriver.window(DocumentWindow.class);
		DocSectionTextToolbar bar = findOne(w, DocSectionTextToolbar.class);

		QComboBox style = findOne(bar, QComboBox.class);
		sec.textedit.insertPlainText("Title");
		// setCurrentIndex alone does not emit activated, so the signal is emitted by hand with the
		// same index. Index 1 gives the style that saves as (h 1) around "Title", and index 0 is
		// the style the plain line goes back to.
		style.setCurrentIndex(1);
		style.activated.emit(1);
		sec.textedit.insertPlainText("\nPlain ");
		style.setCurrentIndex(0);
		style.activated.emit(0);
		// Bold is switched on only around "bold" and off again, so only that run saves with (b
		// true); italic works the same way for " italic".
		click(bar, "Format bold");
		sec.textedit.insertPlainText("bold");
		click(bar, "Format bold");
		click(bar, "Format italic");
		sec.textedit.insertPlainText(" italic");
		click(bar, "Format italic");
		// Walks the special character menu Greek, then Small, to the alpha entry, which must reach
		// the saved text as that character.
		menu(findOne(bar, InsertSpecialCharacterDropdown.class), "Greek", "Small", "\u03b1");
		click(bar, "Unordered list");

		File ris = tmp.newFile("ref.ris");
		Files.write(ris.toPath(), "TY  - JOUR\nAU  - Smith, John\nTI  - A study of things\nPY  - 2001\nJO  - Journal\nER  - \n".getBytes("UTF-8"));
		// Six answers are queued in the order the six insert entries below open their dialogs. The
		// last one is the path of the RIS file, whose author Smith must reach the citation as
		// "family":"Smith".
		StandInAnswers.add(ok());
		StandInAnswers.add(ok());
		StandInAnswers.add(ok());
		StandInAnswers.add(ok("ABC123"));
		StandInAnswers.add(ok("59", "18"));
		StandInAnswers.add(ris.getPath());
		InsertTypeDropdown ins = findOne(bar, InsertTypeDropdown.class);
		for (String s : new String[] { "Insert time and date", "Insert duration", "Insert manual count", "Insert barcode",
				"Insert map coordinate", "Insert citation from file" })
			menu(ins, s);
		// Every queued answer was taken, so each of the six entries did show its dialog.
		assertEquals(0, StandInAnswers.size());

		// to the document's elements, back to the editor and again to elements
		sec.saveToObject();
		DocumentObjectText o = (DocumentObjectText) sec.getDocumentObject();
		String elems = o.text.toString();
		sec.setObject(o);
		sec.saveToObject();
		String back = ((DocumentObjectText) sec.getDocumentObject()).text.toString();
		for (String s : new String[] { "(h 1), (s \"Title\")", "(b true), (s \"bold\")", "(i true), (s \" italic\")", "(list ul)",
				"\u03b1", "ABC123", "(value (59,18))", "\"family\":\"Smith\"" }) {
			assertTrue(s + " in " + elems, elems.contains(s));
			assertTrue(s + " in " + back, back.contains(s));
		}

		// a subscript digit leaves the text after it on the baseline; Backspace after a value
		// removes the value and keeps the character that follows it
		DocSectionText sec2 = drv.newSection("Text", DocSectionText.class);
		sec2.textedit.setFocus();
		DocSectionTextToolbar bar2 = findOne(MainWindowDriver.window(DocumentWindow.class), DocSectionTextToolbar.class);
		sec2.textedit.insertPlainText("H2O");
		QTextCursor c = sec2.textedit.textCursor();
		c.setPosition(1);
		c.setPosition(2, QTextCursor.MoveMode.KeepAnchor);
		sec2.textedit.setTextCursor(c);
		click(bar2, "Format subscript");
		sec2.saveToObject();
		String h2o = ((DocumentObjectText) sec2.getDocumentObject()).text.toString();
		// The subscript is applied only to the selection from 1 to 2, the "2", and a (va middle)
		// element follows it before "O".
		assertTrue(h2o, h2o.contains("(s \"2\"), (va middle), (s \"O\")"));
		c.setPosition(3);
		sec2.textedit.setTextCursor(c);
		// The map coordinate dialog gets 59 and 18 and is inserted at position 3, after "H2O"; "x"
		// is then typed behind the value.
		StandInAnswers.add(ok("59", "18"));
		menu(findOne(bar2, InsertTypeDropdown.class), "Insert map coordinate");
		sec2.textedit.insertPlainText("x");
		c = sec2.textedit.textCursor();
		// The cursor goes just before the first space of the plain text, so Backspace acts on what
		// precedes it. The expected "H2O  x" has the value gone while both spaces and the x stay.
		c.setPosition(sec2.textedit.toPlainText().indexOf(' '));
		sec2.textedit.setTextCursor(c);
		sec2.textedit.sendEvent(new QKeyEvent(QEvent.Type.KeyPress, Qt.Key.Key_Backspace.value(), new Qt.KeyboardModifiers(0)));
		assertEquals("H2O  x", sec2.textedit.toPlainText());
	}
}
