/*
 * Shows a Qt main window for editing a LabstoryDocument as a vertical stack of section widgets
 * below an info section, one widget per document object. The sections list is kept in step with
 * the document's object list: adding, deleting and moving change both at the same index and then
 * re-run the layout. The modified state combines a window flag, the info section's flag and each
 * section's flag, and reading it first writes the widgets' contents into their objects. Saving
 * requires a title and stores the document locally, and closing offers to save when anything is
 * modified. A status-bar label shows the total attachment size and is refreshed through the
 * document's size-listener callback.
 */
package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMenuBar;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentSizeListener;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.DocSectionType;
import org.pelretra.labnote.qtclient.docsection.info.DocSectionInfo;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocumentWindow extends QMainWindow implements DocumentSizeListener {
	private final QIcon iconPrint = new QIcon(QtLabstoryResource.print);

	private final Client client;
	private final LabstoryDocument doc;
	private final DocSectionInfo secInfo;
	/**
	 * Kept as a field so documentSizeChanged can rebuild the label as this prefix plus the
	 * formatted size.
	 */
	private final String strTotalSize = tr("Total attachments size: ");
	
	private final QMenuBar menuBar = menuBar(); 
	
	/**
	 * Position i is meant to match document object i; updateReadonlySections and the insert menus
	 * rely on this index mapping.
	 */
	private final List<DocSection> sections = new ArrayList<DocSection>();
	private final QPushButton bAddContentLast = new QPushButton(tr("Add new section"));
	
	private final QVBoxLayout contentLayout = new QVBoxLayout();
	private final QWidget contentWidget = new QWidget();
	private final QLabel lSpacer = new QLabel("");
	private final QLabel lSpacer2 = new QLabel("");
	private final QLabel lTotalDocSize = new QLabel(strTotalSize);
	private QScrollArea scrollarea = new QScrollArea();
	/**
	 * Window-level flag for structural changes such as delete and move; edits inside a section are
	 * tracked by that section's own flag.
	 */
	private boolean isModified = false;

	/**
	 * Each widget writes its content into its object first, so the section flags reflect edits not
	 * yet stored; calling this therefore changes the document objects.
	 */
	public boolean isModified() {
		secInfo.saveToObject();
		for (DocSection section : sections) {
			section.saveToObject();
		}
		boolean b = isModified;
		b |= secInfo.isModified();
		for (DocSection sec : sections) {
			b |= sec.isModified;
		}
		return b;
	}
	
	public Client getClient() {
		return client;
	}

	/**
	 * The toolbar slot holds one widget at a time, and toolbarSection records its owner so that
	 * deleting that section also takes its toolbar away.
	 */
	private QHBoxLayout layoutToolbar = new QHBoxLayout();
	private QWidget toolbar = null;
	private DocSection toolbarSection = null;
	
	/**
	 * Passing the widget already shown does nothing; passing null hides the current one and leaves
	 * the slot empty.
	 */
	public void setToolbarWidget(DocSection section, QWidget w) {
		if (w != toolbar) {
			removeToolbarWidget();
			toolbarSection = section;
			toolbar = w;
			if (toolbar != null) {
				w.setVisible(true);
				layoutToolbar.addWidget(toolbar);
			}
		}
	}
	
	private void removeToolbarWidget() {
		if (toolbar != null) {
			toolbar.setVisible(false);
			layoutToolbar.removeWidget(toolbar);
			toolbarSection = null;
			toolbar = null;
		}
	}

	/**
	 * Order matters: secInfo must exist before doContentLayout adds it, and sections are extracted
	 * before layout and before ensureSectionsVisible.
	 */
	public DocumentWindow(final Client client, final LabstoryDocument doc) {
		super();
		this.client = client;
		this.doc = doc;
		statusBar().addPermanentWidget(lTotalDocSize);

		secInfo = new DocSectionInfo(client, doc.info);

		bAddContentLast.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.MinimumExpanding);

		scrollarea.setWidget(contentWidget);
		scrollarea.setWidgetResizable(true);
		scrollarea.setObjectName("totalscroll");

		QHBoxLayout addl = new QHBoxLayout();
		addl.addStretch();
		addl.addWidget(bAddContentLast);
		addl.addStretch();
		bAddContentLast.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);

		QVBoxLayout totlayout = new QVBoxLayout();
		totlayout.addLayout(layoutToolbar);
		totlayout.addWidget(scrollarea);
		
		totlayout.addLayout(addl);
		totlayout.setSpacing(1);
		totlayout.setMargin(0);
		layoutToolbar.setMargin(0);
		layoutToolbar.setSpacing(1);
		
		QWidget wWindow = new QWidget();
		wWindow.setLayout(totlayout);
		wWindow.setObjectName("window");
		setCentralWidget(wWindow);

		contentLayout.setSpacing(0);
		contentLayout.setContentsMargins(0, 0, 0, 0);
		contentWidget.setObjectName("window");
		contentWidget.setLayout(contentLayout);

		extractObjectsFromDocument();
		doContentLayout();

		setWindowTitle(QtProgramInfo.programName + " - " + tr("Edit document"));
		QtLabstoryResource.setWindowIcon(this);
		
		buildMenuBar();
		bAddContentLast.setMenu(buildNewMenu(null));
		
		// One direct call fills the size label before the listener is registered for later
		// changes.
		documentSizeChanged(doc);
		doc.addSizeListenerWeak(this);
		
		resize(600, 500);
		
		// If reading the stylesheet throws IOException, the trace is printed and the window keeps
		// its default style.
		try {
			InputStream styleStream = DocumentWindow.class.getResourceAsStream("style.css"); 
			try {
				String stylesheet = LabnoteUtil.readStreamToString(styleStream);
				setStyleSheet(stylesheet);
			} finally {
				styleStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setVisible(true);
		ensureSectionsVisible();
		secInfo.giveFocus();
		
	}

	/**
	 * Objects with no registered widget class get no section, and no entry is added to sections
	 * for them.
	 */
	private void extractObjectsFromDocument() {
		for (DocumentObject dob : doc.getObjects()) {
			DocSection sec = createWidgetForObject(dob);
			if (sec != null) {
				sections.add(sec);
			}
		}
	}

	/**
	 * The widget class is chosen by the object's runtime class and built through its no-argument
	 * constructor, then set up as initDocSection, init, setObject. Its menu gets an insert submenu
	 * bound to this section. InstantiationException becomes a RuntimeException, while
	 * IllegalAccessException returns null, which callers treat as no widget.
	 */
	private DocSection createWidgetForObject(DocumentObject dob) {
		Class<? extends DocSection> cl = DocSectionRegistry.getWidgetForObject(dob.getClass());
		if (cl != null) {
			try {
				DocSection sec = cl.newInstance();
				sec.initDocSection(doc, this);
				sec.init(this);
				sec.setObject(dob);
				QMenu menu = sec.getMenu();
				menu.addMenu(buildNewMenu(sec));

				return sec;
			}
			catch (InstantiationException e) {
				e.printStackTrace();
				throw new RuntimeException("Cannot instanciate widget for " + dob.getClass());
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Pushes signed state first, then adds the info section, each section in list order, two
	 * spacers around an empty stretch row, and makes the sections visible.
	 */
	public void doContentLayout() {
		updateReadonlySections();

		contentLayout.addWidget(secInfo);
		for (DocSection section : sections) {
			contentLayout.addWidget(section);
		}
		lSpacer.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.MinimumExpanding);
		lSpacer2.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.MinimumExpanding);

		QHBoxLayout ladd = new QHBoxLayout();
		ladd.addStretch();
		contentLayout.addWidget(lSpacer);
		contentLayout.addLayout(ladd);
		contentLayout.addWidget(lSpacer2);
		ensureSectionsVisible();
	}

	private void ensureSectionsVisible() {
		for (DocSection section : sections) {
			section.ensureVisible();
		}
	}
	public void buildMenuBar() {
		QMenu mDoc = new QMenu(tr("Document"));
		QAction miSave = mDoc.addAction(new QIcon(QtLabstoryResource.save), tr("Save"));
		QAction miExportPDF = mDoc.addAction(tr("Export to PDF"));
		QAction miPrint = mDoc.addAction(iconPrint, tr("Print"));
		
		QAction miClose = mDoc.addAction(tr("Close"));
		
		menuBar.addMenu(mDoc);
		
		miSave.setShortcuts(QKeySequence.StandardKey.Save);
		miPrint.setShortcuts(QKeySequence.StandardKey.Print);
		
		miSave.triggered.connect(this, "actionSave()");
		miPrint.triggered.connect(this, "actionPrint()");
		miExportPDF.triggered.connect(this, "actionExportPDF()");
		miClose.triggered.connect(this, "close()");
		
		QMenu mNew = buildNewMenu(null);
		mNew.setTitle(tr("Add"));
		menuBar.addMenu(mNew);
	}

	/**
	 * With forSection null the chosen type is appended; otherwise it is inserted at forSection's
	 * index, looked up when the item is triggered so earlier moves count. For example, if
	 * forSection sits at index 2, the new section takes index 2 and forSection shifts to 3. The
	 * paste item always appends.
	 */
	private QMenu buildNewMenu(final DocSection forSection) {
		QMenu menu = new QMenu(tr("Insert section"));
		
		List<DocSectionType> types = new LinkedList<DocSectionType>(DocSectionRegistry.getCreatableTypes());
	
		for (final DocSectionType t : types) {
			// Each item subclasses QAction to give it an add() slot, which the triggered signal
			// reaches by its string signature.
			QAction miNewItem = new QAction(tr(t.name), this) {
				public void add() {
					if (forSection == null) {
						addSectionLast(t);
					} else {
						addSectionAt(t, sections.indexOf(forSection));
					}
				}
		  	};
	  	miNewItem.setStatusTip(tr(t.desc));
	  	if (t.icon != null) {
	  		miNewItem.setIcon(t.icon);
	  	}
			miNewItem.triggered.connect(miNewItem, "add()");
	  	menu.addAction(miNewItem);
	  }
		
		QAction miNewItem = new QAction(tr("Paste content from clipboard"), this);
  	miNewItem.triggered.connect(this, "actionPaste()");
  	menu.addAction(miNewItem);
		
  	return menu;
	}

	/**
	 * A null printer from the dialog means nothing is printed.
	 */
	public void actionPrint() {
		try {
			QPrinter printer = LabstoryQtPDF.openPrintDialog(this);
			if (printer != null) {
				LabstoryQtPDF pdf = new LabstoryQtPDF(client, doc);
				pdf.print(printer);
			}
		}
		catch (IOException e) {
			QTutil.printError(this, tr("Error printing"), e);
		}
	}

	/**
	 * A null file from the dialog means no PDF is written.
	 */
	public void actionExportPDF() {
		File f = QTutil.saveFileDialog(this, 
				tr("Name of exported document"), 
				QTutil.suggestedPDFname(doc.info.documentID),
				"pdf", 
				QTutil.buildFileDialogSupportedFormatsFilter("Portable Document Format", Arrays.asList("pdf")));
		
		if (f != null) {
			try {
				LabstoryQtPDF.outputPDF(this, client, doc, f);
			}
			catch (IOException e) {
				QTutil.printError(this, tr("Error writing PDF"), e);
			}
		}
	}

	public void actionPaste() {
		paste(sections.size());
	}

	/**
	 * Clipboard text that does not unserialize to an object shows an error and inserts nothing.
	 */
	public void paste(int index) {
		String s = QApplication.clipboard().text();
		
		DocumentObject ob = DocumentIO.unserializeClipboardObject(s);
		if (ob != null) {
			addSectionAt(ob, index);
		}
		else {
			QTutil.printError(this, tr("No section to paste"));
		}
		
	}
	
	/**
	 * Widget contents and the edit time are written to the document before the title check, so a
	 * refused save still updates the objects. Flags are cleared only after a successful local
	 * store; on failure they stay set and false is returned, which closeEvent uses to keep the
	 * window open.
	 */
	public boolean actionSave() {
		secInfo.saveToObject();
		doc.info.dateLastEdit = System.currentTimeMillis();
		for (DocSection section : sections) {
			section.saveToObject();
		}
		
		if (!doc.info.title.equals("")) {
			try {
				client.storeDocumentLocally(doc);

				isModified = false;
				secInfo.setNotModified();
				for (DocSection sec : sections) {
					sec.isModified = false;
				}
				return true;
			}
			catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Error writing document: ") + e.getMessage());
				e.printStackTrace();
				
				client.signalDocumentListChanged();
				return false;
			}
		}
		else {
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Title must be set before saving"));
			return false;
		}
	}

	/**
	 * Removes the section from both the list and the document, disposes of the widget later, and
	 * drops the toolbar if this section owned it.
	 */
	public void actionDeleteSection(DocSection sec) {
		sections.remove(sec);
		doc.removeObject(sec.getDocumentObject());
		sec.disposeLater();
		isModified = true;
		if (toolbarSection == sec) {
			removeToolbarWidget();
		}
		doContentLayout();
	}
	
	/**
	 * Copies the signed flag of object i onto section i.
	 */
	private void updateReadonlySections() {
		for (int i=0; i<sections.size(); i++) {
			boolean b = doc.getObjectByIndex(i).isSigned;
			sections.get(i).setSigned(b);
		}
	}
	
	/**
	 * Index 0 is already first, so nothing happens; otherwise section 3, for example, moves to 2
	 * in both document and list.
	 */
	public void moveSectionUp(DocSection sec) {
		int index = sections.indexOf(sec);
		if (index != 0) {
			doc.moveObjectUp(index);
			sections.remove(index);
			sections.add(index-1, sec);
			isModified = true;
			doContentLayout();
		}
	}

	/**
	 * The last section cannot move further down; otherwise section 1, for example, moves to 2 in
	 * both document and list.
	 */
	public void moveSectionDown(DocSection sec) {
		int index = sections.indexOf(sec);
		if (index < (sections.size()-1)) {
			doc.moveObjectDown(index);
			sections.remove(index);
			sections.add(index+1, sec);
			isModified = true;
			doContentLayout();
		}
	}
	
	/**
	 * The object count is the index one past the end, so the section is appended.
	 */
	public void addSectionLast(DocSectionType type) {
		addSectionAt(type, doc.getObjectCount());
	}

	public void addSectionLast(DocumentObject ob) {
		addSectionAt(ob, doc.getObjectCount());
	}
	
	/**
	 * The new object comes from the no-argument constructor of type.clob; reflection failures
	 * print a trace and add nothing.
	 */
	public void addSectionAt(DocSectionType type, int index) {
		try {
			DocumentObject dob = type.clob.newInstance();
			addSectionAt(dob, index);
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The object enters the document before its widget is built; if no widget can be made it is
	 * removed again so document and list stay in step. A new section counts as modified.
	 */
	public void addSectionAt(DocumentObject dob, int index) {
		doc.addObject(dob, index);
		DocSection sec = createWidgetForObject(dob);
		if (sec == null) {
			doc.removeObject(dob);
			return;
		}
		sections.add(index, sec);
		sec.isModified = true;
		doContentLayout();
		
		//Scroll to the new item (if last)
		if (doc.getObjectCount() == index+1) {
			scrollarea.updateGeometry();
			scrollarea.ensureVisible(0, 100000); 
		}
	}

	/**
	 * Yes saves and keeps the window open if saving fails, No closes without saving, Cancel keeps
	 * it open; an unmodified document closes without asking.
	 */
	@Override
	public void closeEvent(QCloseEvent e) {
		if (isModified()) {
			QMessageBox.StandardButton ret = QMessageBox.question(this, QtProgramInfo.programName, 
					tr("Do you wish to save the document?"), 
					new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No,
							QMessageBox.StandardButton.Cancel));
		
			if (ret == QMessageBox.StandardButton.Yes) {
				if (!actionSave()) {
					e.ignore();
				}
				
			}
			else if (ret == QMessageBox.StandardButton.Cancel) {
				e.ignore();
			}			
		}
	}

	@Override
	public void documentSizeChanged(LabstoryDocument doc) {
		lTotalDocSize.setText(strTotalSize + LabnoteUtil.formatFileSize(doc.calculateAttachmentsSize()));
	}

	public LabstoryDocument getDocument() {
		return doc;
	}

	/**
	 * Returns -1 when the section is not in the list.
	 */
	public int getIndexOfSection(DocSection docSection) {
		return sections.indexOf(docSection);
	}

}
