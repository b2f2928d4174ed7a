/*
 * Fills the section registry with the widget for each built-in notebook object type, and defines
 * two of those widgets itself, for images and chemical sketches. install pairs each object class
 * with a section class, a translated name and an icon. Both nested sections keep their object
 * inside their view: setObject hands it to the view, getDocumentObject reads it back, and
 * saveToObject has nothing to copy.
 */
package org.pelretra.labnote.qtclient.docsection;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.chem.ChemView;
import org.pelretra.labnote.qtclient.docsection.graphics.GraphicsView;
import org.pelretra.labnote.qtclient.docsection.graphics.WindowGraphicsEditor;
import org.pelretra.labnote.qtclient.docsection.script.DocSectionScript;
import org.pelretra.labnote.qtclient.docsection.sound.DocSectionSound;
import org.pelretra.labnote.qtclient.docsection.table.DocSectionTable;
import org.pelretra.labnote.qtclient.docsection.text.DocSectionText;
import org.pelretra.labnote.qtclient.docsection.video.DocSectionVideo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocSectionRegistry;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Registers the sections for the ordinary notebook objects. Objects without a section here, such
 * as files and signatures, are shown by DocSectionUnknown.
 */
public class DefaultSectionsPlugin implements PluginDef {

	/**
	 * Translates with the fixed context "docsec", so the names in install are looked up under that
	 * context and not under this class's name.
	 */
	private static String tr(String s) {
		return QCoreApplication.translate("docsec", s);
	}

	/**
	 * Each call pairs an object class with the section class that shows it, along with the
	 * translated name and icon for that kind of section.
	 */
	public void install() {
		DocSectionRegistry.register(true, DocumentObjectText.class, DocSectionText.class, tr("Text"), QtLabstoryResource.obText);
		DocSectionRegistry.register(true, DocumentObjectTable.class, DocSectionTable.class, tr("Table"), QtLabstoryResource.obTable);
		DocSectionRegistry.register(true, DocumentObjectImage.class, DocSectionImage.class, tr("Image"), QtLabstoryResource.obImage);
		DocSectionRegistry.register(true, DocumentObjectChemSketch.class, DocSectionChemSketch.class, tr("Chemical structure"), QtLabstoryResource.obChemSketch);
		DocSectionRegistry.register(true, DocumentObjectScript.class, DocSectionScript.class, tr("Script / Computation"), QtLabstoryResource.obScript);
		DocSectionRegistry.register(true, DocumentObjectSound.class, DocSectionSound.class, tr("Sound"), QtLabstoryResource.obSound);
		DocSectionRegistry.register(true, DocumentObjectVideo.class, DocSectionVideo.class, tr("Video"), QtLabstoryResource.obVideo);
	}

	/**
	 * Image section: the image drawn by a GraphicsView. A double-click opens the graphics editor.
	 */
	public static class DocSectionImage extends DocSection {
		/**
		 * The view is the only widget in the section, so double-clicks are caught here; the editor
		 * opens only when QTutil.checkIsSigned returns false for the object.
		 */
		private final GraphicsView view=new GraphicsView(null) {
			@Override
			public void mouseDoubleClickEvent(QMouseEvent event) {
				DocSectionImage sec=DocSectionImage.this;
				if(!QTutil.checkIsSigned(sec.getDocumentObject(), sec))
					new WindowGraphicsEditor(sec, sec.document, sec.getDocumentObject());
			}
		};

		public DocSectionImage() {
			setSectionTitle(tr("Image"));
		}

		public void init(DocumentWindow w) {
			view.setIsFinalView(0);
			QVBoxLayout layout=new QVBoxLayout();
			layout.addWidget(view);
			setLayoutSection(layout);
		}

		public void setObject(DocumentObject ob) {
			// The cast expects the DocumentObjectImage that install pairs with this section; any
			// other object fails here with a ClassCastException.
			view.setObject(document, (DocumentObjectImage)ob);
		}

		/**
		 * Reads the object back from the view, so it is whatever setObject last gave it, and the
		 * graphics editor is opened on that same object.
		 */
		public DocumentObjectImage getDocumentObject() {
			return view.getDocumentObject();
		}

		/** Edits go straight into the object */
		public void saveToObject() {
		}

		protected void setSignedInternal(boolean b) {
		}

		/**
		 * Only asks the layout to recompute the view's size; nothing is scrolled here.
		 */
		public void ensureVisible() {
			view.updateGeometry();
		}

		public void openSectionHelp() {
			QtProgramInfo.openHelpURL("docsection-image");
		}
	}

	/**
	 * Chemical sketch section: the molecule drawn by a ChemView.
	 */
	public static class DocSectionChemSketch extends DocSection {
		private final ChemView view=new ChemView(null);

		public DocSectionChemSketch() {
			setSectionTitle(tr("Chemical structure"));
		}

		public void init(DocumentWindow w) {
			view.setIsFinalView();
			QVBoxLayout layout=new QVBoxLayout();
			layout.addWidget(view);
			setLayoutSection(layout);
		}

		public void setObject(DocumentObject ob) {
			// As in the image section, the cast expects the DocumentObjectChemSketch that install
			// pairs with this section.
			view.setObject((DocumentObjectChemSketch)ob);
		}

		public DocumentObject getDocumentObject() {
			return view.getObject();
		}

		/**
		 * The sketch is never copied out of the object, so there is nothing to write back.
		 */
		public void saveToObject() {
		}

		protected void setSignedInternal(boolean b) {
		}

		public void ensureVisible() {
			view.updateGeometry();
		}

		public void openSectionHelp() {
			QtProgramInfo.openHelpURL("docsection-chem");
		}
	}
}
