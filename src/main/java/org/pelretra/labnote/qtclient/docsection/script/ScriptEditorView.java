/*
 * The widget inside a script section: an input box above a disabled output box, both without
 * vertical scrollbars and capped at their text height, so the enclosing scroll area does the
 * scrolling. Text and cursor changes call each box's textEditChanged, which resets the height cap
 * and, for the input, scrolls the surrounding QScrollArea to the cursor. evaluateScript runs the
 * input through LabstoryR with feedback tied to the section's document, writes printed output to
 * the lower box, and appends each image the script produced as a new section. setDocumentObject
 * and saveToObject move script text between the input box and the held DocumentObjectScript.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QFocusEvent;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextDocument;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.docobject.script.LabstoryRinterface;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.docsection.graphics.GraphicsViewBuilder;
import org.pelretra.labnotePostload.LabstoryR;

public class ScriptEditorView extends QWidget {
	/**
	 * getScript returns this object, and saveToObject writes the input text into it.
	 */
	private DocumentObjectScript ob=new DocumentObjectScript();
	private DocSectionScript section;

	/**
	 * Command line output window
	 */
	private QTextEdit tfOutput = new QTextEdit() {
		// Focusing either box shows the section toolbar.
		@QtBlockedSlot @Override protected void focusInEvent(QFocusEvent e) {
			showToolbar();
			super.focusInEvent(e);
		}
		
		@Override
		public QSize minimumSizeHint() {
			QTextDocument doc=document();
			QSize s=doc.size().toSize();
			QRect fr=frameRect();
			QRect cr=contentsRect();
			// Height is the text document height plus the frame thickness (frame height minus
			// contents height), at least 10; e.g. document 40, frame 46, contents 42 gives 44.
			return new QSize(super.minimumSizeHint().width(), Math.max(10,s.height()+(fr.height()-cr.height())));
		}
		public void textEditChanged() {
			updateGeometry();
			// Capping the maximum at the hint keeps the box exactly as tall as its text.
			setMaximumHeight(minimumSizeHint().height());
		}
	};
	

	private QTextEdit tfInput = new QTextEdit() {
		@QtBlockedSlot @Override protected void focusInEvent(QFocusEvent e) {
			showToolbar();
			super.focusInEvent(e);
		}
		
		@Override
		protected void keyReleaseEvent(QKeyEvent e) {
			super.keyReleaseEvent(e);
			if (e.key()==Qt.Key.Key_F5.value()) {
				evaluateScript();
			}
		}
		
		@Override
		public QSize minimumSizeHint() {
			QTextDocument doc=document();
			QSize s=doc.size().toSize();
			QRect fr=frameRect();
			QRect cr=contentsRect();
			// Same rule with a floor of 70; e.g. document 30 plus frame 4 gives 34, raised to 70.
			return new QSize(super.minimumSizeHint().width(), Math.max(70,s.height()+(fr.height()-cr.height())));
		}
		
		public void textEditChanged() {
			updateGeometry();
			// The input gets 20 extra pixels over its hint.
			setMaximumHeight(minimumSizeHint().height()+20);
			QRect cursor = cursorRect ();
			QPoint pos = pos();
			QWidget pw = parentWidget();
			// Walk up to the enclosing scroll area and keep the cursor in view
			while (pw!=null) {
			    // The scroll area is checked two levels above pw, so pw is the widget scrolled
			    // inside it, and pos is already in pw's coordinates.
			    if(pw.parentWidget()!=null) {
					QWidget area1 = pw.parentWidget().parentWidget();
					if (area1 instanceof QScrollArea) 
					{
					    QScrollArea area=(QScrollArea)area1;
					    QPoint p2 = pos.add(cursor.center());
					    
					    // Keeps the cursor centre visible with a horizontal margin of 10 plus the
					    // cursor width and a vertical margin of twice the cursor height.
					    area.ensureVisible(p2.x(), p2.y(), 10+cursor.width(), 2*cursor.height());
					    break;
					}
			    }
			    // Moves pos into the next ancestor's coordinates; with no scroll area found the
			    // loop ends at the top widget.
			    pos = pw.mapToParent(pos);
			    pw=pw.parentWidget();
			}
		}
									
	};
	
	/**
	 * Replaces the box text, dropping any edits not yet saved to the previous object.
	 */
	public void setDocumentObject(DocumentObjectScript o) {
		ob=o;
		tfInput.setText(ob.script);
	}
	
	public ScriptEditorView(DocSectionScript section) {
		this.section=section;
		tfOutput.setEnabled(false);
		tfOutput.setFont(new QFont("courier", 12));
		tfInput.setFont(new QFont("courier", 12));
		tfOutput.textChanged.connect(tfOutput,"textEditChanged()");
		tfInput.textChanged.connect(tfInput,"textEditChanged()");
		// Cursor moves also trigger it, so scrolling follows navigation, not just typing.
		tfInput.cursorPositionChanged.connect(tfInput,"textEditChanged()");
		// With scrollbars off the boxes grow with their text instead of scrolling internally.
		tfOutput.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		tfInput.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);

		// Initial caps, set before any text change fires textEditChanged.
		tfOutput.setMaximumHeight(tfOutput.minimumSizeHint().height());
		tfInput.setMaximumHeight(tfInput.minimumSizeHint().height());
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);
		tfInput.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);
		tfOutput.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);

		QVBoxLayout tlayout=new QVBoxLayout();
		tlayout.setSpacing(1);
		tlayout.setContentsMargins(1,1,1,1);
		tlayout.addWidget(tfInput);
		tlayout.addWidget(tfOutput);
		setDocumentObject(new DocumentObjectScript());
		setLayout(tlayout);
	}
		
	public void focusInput() {
		tfInput.setFocus();
	}
	
	public void evaluateScript() {
		final HashSet<DocumentObject> dirty = new HashSet<DocumentObject>();
			LabstoryRFeedback feedback = new LabstoryRFeedback() {
				public void added(DocumentObject ob) {
					dirty.add(ob);
				}

				public LabstoryDocument getDocument() {
					// Goes through the section's window, so the section must have been
					// initialized.
					return section.getDocument();
				}
			};
		
		LabstoryRinterface lr = new LabstoryR();
		lr.init(feedback);
		// Output bytes collect here and go to the box as one addText per flush, decoded with the
		// default charset.
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(new OutputStream() {
			@Override public void write(int c) throws IOException {
				buf.write(c);
			}
			@Override public void flush() throws IOException {
				addText(buf.toString());
				buf.reset();
			}
		});
		lr.setOS(ps);
		tfOutput.setText("");
		lr.exec(tfInput.toPlainText());
		// Output still held in buf appears only after this flush, so text normally shows once the
		// script has finished.
		ps.flush();
			
		for(DocumentObject d : dirty) {
			if(d instanceof DocumentObjectImage) {
				DocumentObjectImage img = (DocumentObjectImage) d;
				GraphicsViewBuilder b=new GraphicsViewBuilder();
				// The bounding box is computed by the graphics builder against the section's
				// document before the image is appended as the last section.
				b.setObject(section.getDocument(),img);
				img.boundingBox = b.calcBoundingBox();
				section.addSection(img);
			}
		}
	}

	private void addText(char c) {
		addText(""+c);
	}
	
	private void addText(String c) {
		String s=tfOutput.toPlainText();
		s=s+c;
		tfOutput.setText(s);
	}
	
	public void actionCopy() {
		tfInput.copy();
	}

	public void actionCut() {
		tfInput.cut();
	}

	public void actionPaste() {
		tfInput.paste();
	}

	public void showToolbar() {
		if(section!=null)
			section.showToolbar();
	}

	public DocumentObject getScript() {
		return ob;
	}

	public void setSigned(boolean b) {
		tfInput.setReadOnly(b);		
	}

	public void saveToObject() {
		// The only path that copies the edited text into the held script object.
		ob.script = tfInput.document().toPlainText();
	}
}
