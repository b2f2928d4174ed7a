package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * A section of a document. Extended upon to produce different sections. 
 * 
 *
 */
public abstract class DocSection extends QGroupBox {

	/**
	 * Context menu
	 */
	private class Menu extends QMenu {
		private final String strRemoveSection;
		public QAction miDelete;
		public QAction miMoveUp;
		public QAction miMoveDown;
		public QAction miCopy;
		public QAction miPasteAbove;
		public QAction miHelp;
		
		public Menu() {
			strRemoveSection=tr("Remove section");
			
			miDelete=new QAction(strRemoveSection, this);
			miMoveUp=new QAction(tr("Move section up"), this);
			miMoveDown=new QAction(tr("Move section down"), this);
			miCopy=new QAction(tr("Copy section"), this);
			miPasteAbove=new QAction(tr("Paste section above"), this);
			miHelp=new QAction(tr("Help about this type of section"), this);
			
			// Help is listed first, followed by the editing actions.
			addAction(miHelp);
			addAction(miDelete);
			addAction(miMoveUp);
			addAction(miMoveDown);
			addAction(miCopy);
			addAction(miPasteAbove);

			miHelp.triggered.connect(this, "actionHelp()");
			miDelete.triggered.connect(this, "actionDelete()");
			miMoveUp.triggered.connect(this, "actionMoveUp()");
			miMoveDown.triggered.connect(this, "actionMoveDown()");
			miCopy.triggered.connect(this, "actionCopy()");
			miPasteAbove.triggered.connect(this, "actionPaste()");
			}
		
		/**
		 * Asks for confirmation. The removal itself is done by the document window.
		 */
		public void actionDelete() {
			// This method is invoked when action is triggered
			if(!QTutil.checkIsSigned(isSigned,this)) {
				QMessageBox.StandardButton b = QMessageBox.question(this,
						QtProgramInfo.programName, tr("Are you sure you want to delete this section?"), 
						new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No));
				if(b==QMessageBox.StandardButton.Yes) {
					w.actionDeleteSection(DocSection.this);								
				}
			}
		}
		
		public void actionMoveUp() {
			if(!QTutil.checkIsSigned(isSigned,this)) {
				w.moveSectionUp(DocSection.this);
			}
		}

		public void actionMoveDown() {
			if(!QTutil.checkIsSigned(isSigned,this)) {
				w.moveSectionDown(DocSection.this);
			}
		}
		
		/**
		 * Also allowed when signed. Pending edits are saved first so the clipboard gets the
		 * current content.
		 */
		public void actionCopy() {
			//Ensure save
			saveToObject();
			
			//Copy to clipboard
			QTutil.copyObjectToClipboard(getDocumentObject());
		}

		public void actionPaste() {
			// Pasting at this section's index puts the pasted section above this one.
			w.paste(w.getIndexOfSection(DocSection.this));
		}
		
		public void actionHelp() {
			openSectionHelp();
		}
	}
	
	/**
	 * Built when the field is initialised, so it exists before setLayoutSection attaches it to the
	 * title button.
	 */
	protected Menu menu=new Menu();
	
	/**
	 * Button with name and context menu for remove section
	 */
	private QPushButton mb=new QPushButton();
	
	protected LabstoryDocument document;
	protected DocumentWindow w;
	private String title;
	public boolean isModified=false; //Set to true the first time a document is modified
	private boolean isSigned=false; //Does the current document have a signature? Read only in this case
	
	

	public void setSectionTitle(String title) {
		this.title=title;
		updateTitle();
	}
	
	/**
	 * Must be called before any action that uses document or w. Both are null until then.
	 */
	public void initDocSection(LabstoryDocument document, DocumentWindow w) {
		this.document=document;
		this.w=w;
	}
	
	public abstract void init(DocumentWindow w);
	
	/**
	 * Add data for document object to this section
	 * 
	 * @param ob
	 */
	public abstract void setObject(DocumentObject ob);
	
	/**
	 * Generated document object. This is a live object and can be modified
	 */
	public abstract DocumentObject getDocumentObject();
	
	/**
	 * Save current content to the document object, is required in case changes are made
	 */
	public abstract void saveToObject();
	
	/**
	 * A signed section shows a read-only note after its title.
	 */
	private void updateTitle() {
		if(isSigned) {
			mb.setText(title+" "+tr("(Signed, read-only)"));
		} else {
			mb.setText(title);
		}
	}
	
	/**
	 * Decorate widget and fill out content
	 */
	public void setLayoutSection(QLayout l) {
		//Add the menu
		mb.setObjectName("sectiontitle");
		mb.setMenu(menu);
		mb.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Fixed);
		QHBoxLayout hlay=new QHBoxLayout();
		hlay.addWidget(mb);
		hlay.setSpacing(0);
		hlay.setMargin(0);

		//Total layout
		QVBoxLayout lay = new QVBoxLayout();
		lay.addLayout(hlay);
		lay.addLayout(l);
		lay.setMargin(0);
		lay.setSpacing(0);
		setLayout(lay);
		
		setObjectName("docsection");
	}

	
	/**
	 * This should be called whenever the document has been modified by the user and EXTREME MEASURES should be taken to ensure the document gets saved
	 */
	public void objectHasBeenEdited() {
		isModified=true;
	}
	
	public void printError(String text) {
		QTutil.printError(this, text);
	}

	public void printError(String text, Exception e) {
		QTutil.printError(this, text, e);
	}
	
	protected abstract void setSignedInternal(boolean b);

	/**
	 * If true, this document is signed and should not be editable
	 */
	public void setSigned(boolean b) {
		// The flag is stored first so the subclass hook and the title update both see the new
		// state.
		isSigned=b;
		setSignedInternal(b);
		updateTitle();
	}
	
	/**
	 * Ensure that a newly added section is visible
	 */
	public abstract void ensureVisible();

	/**
	 * Get section's context menu
	 */
	public QMenu getMenu() {
		return menu;
	}

	/**
	 * Open help about this section
	 */
	public abstract void openSectionHelp();

}
