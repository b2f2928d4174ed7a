/*
 * Runs scripts in a standalone window outside any stored document: main starts Qt and opens the
 * window, and evalInput runs on Enter/Return in the input box or on the toolbar button (also F5).
 * evalInput builds a fresh interpreter environment and registers the library with a feedback
 * object that collects the objects the script adds. It routes interpreter output into the lower
 * box, parses and executes the input, then opens a graphics editor window for each image the
 * script added. Nothing carries over between runs, because the environment and the feedback's
 * document are created anew on each evaluation.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QToolBar;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.graphics.WindowGraphicsEditor;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnotePostload.rprim.RegisterLabstoryLib;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

public class LabstoryScriptEditor extends QMainWindow {
	/**
	 * Only its script field is read, to fill the input box at construction; this window never
	 * writes back to it.
	 */
	private DocumentObjectScript ob = new DocumentObjectScript();
	private final QToolBar toolbar = addToolBar("toolbar");

	/**
	 * Command line window
	 */
	private QTextEdit editOut = new QTextEdit();
	private QTextEdit tfInput = new QTextEdit() {
		@Override
		protected void keyReleaseEvent(QKeyEvent e) {
			super.keyReleaseEvent(e);
			if (e.key()==Qt.Key.Key_Enter.value() || e.key()==Qt.Key.Key_Return.value()) {
				evalInput();
			}
		}
	};

	public LabstoryScriptEditor() {
		tfInput.setText(ob.script);
		// Disabled so the user cannot type into it; addText still sets its content.
		editOut.setEnabled(false);
        QVBoxLayout tlayout = new QVBoxLayout();
        editOut.setFont(new QFont("courier", 12));
        tfInput.setFont(new QFont("courier", 12));

        QPushButton bExec = buildToolItem(new QIcon(QtLabstoryResource.mediaPlay), tr("Evaluate script"));
        bExec.clicked.connect(this, "evalInput()");
        bExec.setShortcut(new QKeySequence(Qt.Key.Key_F5.value()));
        
        tlayout.addWidget(tfInput);
        tlayout.addWidget(editOut);
        setWindowTitle(QtProgramInfo.programName+" - "+tr("Edit script"));
        QtLabstoryResource.setWindowIcon(this);
        setMinimumSize(600, 400);
        QWidget w = new QWidget();
        w.setLayout(tlayout);
        setCentralWidget(w);
        setVisible(true);
        tfInput.setFocus();        
	}

	public void evalInput() {
		// A new environment on each call means variables from earlier runs are not visible.
		final REnvironment env = new REnvironment();
		RExecutor exec = new RExecutor(env);
		// A set, so an object the script reports more than once is processed once.
		final HashSet<DocumentObject> dirty = new HashSet<DocumentObject>();
		LabstoryRFeedback feedback = new LabstoryRFeedback() {
			public void added(DocumentObject ob) {
				dirty.add(ob);
			}

			// Returns a new document object on every call rather than one shared across calls.
			public LabstoryDocument getDocument() {
				return new LabstoryDocument(new DocumentInfo());
			}
		};
		
		// Must run before exec so the library functions exist in env and report through feedback.
		RegisterLabstoryLib.reg(exec,env,feedback);

			String css="";
			editOut.setText(css); //SHOW ONLY MOST RECENT OUTPUT
		// Each chunk the script writes is decoded with the default charset, as PrintStream encoded it.
		exec.os=new PrintStream(new OutputStream() {
			@Override public void write(int c) throws IOException {
				addText((char)c);
			}
			@Override public void write(byte[] b, int off, int len) throws IOException {
				addText(new String(b, off, len));
			}
		});
		try {
			RParser p = new RParser();
			// The whole input is parsed in one pass; a parse error means no statement executes.
			AstCommand cs = p.parse(tfInput.toPlainText());
			System.out.println("AST "+cs);
			exec.exec(env,cs);
		} catch (ParseException ee) {
			addText("Parse error: "+ee.getMessage());
			System.out.println(ee);
			ee.printStackTrace();
		} catch (RExecException ex) {
			addText("Execution error: "+ex.getMessage());
			ex.printStackTrace();
		} catch (Throwable t) {
			addText("Execution error: "+t.getMessage());
			t.printStackTrace();
		}
		
		// Runs even after an error, so images added before a failure still open.
		for(DocumentObject d : dirty) {
			if(d instanceof DocumentObjectImage) {
				DocumentObjectImage img = (DocumentObjectImage) d;
				// Each image gets the same fixed box at the origin before the editor window opens
				// on it.
				img.boundingBox=new ImRect(0, 0, 4, 4);
				new WindowGraphicsEditor(null, new LabstoryDocument(new DocumentInfo()), img);
			}
		}
	}

	public void addText(char c) {
		addText(""+c);
	}
	
	/**
	 * Rewrites the whole box on every call, including once per chunk of script output.
	 */
	public void addText(String c) {
		String s=editOut.toPlainText();
		s=s+c;
		editOut.setText(s);
	}
	
	/**
	 * Icon-only button added to the toolbar; the Expanding vertical policy stretches it to the
	 * toolbar height.
	 */
	private QPushButton buildToolItem(QIcon ico, String tooltip) {
    	QPushButton b=new QPushButton(ico,null);
    	b.setToolTip(tooltip);
    	toolbar.addWidget(b);
    	b.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);
    	return b;
	}

	public static void main(String[] args) {
		// Qt must be initialized before any widget is created; the constructor shows the window
		// itself, then the event loop runs.
		QApplication.initialize(args);
		new LabstoryScriptEditor();
		QTutil.execStaticQApplication();
	}
}
