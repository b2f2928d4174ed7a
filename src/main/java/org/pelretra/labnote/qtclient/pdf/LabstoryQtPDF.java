package org.pelretra.labnote.qtclient.pdf;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPrintDialog;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.QTextDocument;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.docsection.graphics.GraphicsViewBuilder;
import org.pelretra.labnote.qtclient.pdf.sections.DefaultObjectsPlugin;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * Turns a document into HTML, one part per section through the registered writers, and prints it
 * with a QTextDocument to a printer or a PDF file. Sections without a writer are left out.
 */
public class LabstoryQtPDF {
	private static Map<Class<? extends DocumentObject>, LabstoryQtPDFsection> writers = new HashMap<Class<? extends DocumentObject>, LabstoryQtPDFsection>();

	static {
		new DefaultObjectsPlugin().install();
	}

	private final Client client;
	private final LabstoryDocument doc;
	private QTextDocument textdoc;
	private int imageCount = 0;

	public LabstoryQtPDF(Client client, LabstoryDocument doc) {
		this.client = client;
		this.doc = doc;
	}

	/**
	 * Set the writer for a kind of object; a later call replaces it
	 */
	public static void registerWriter(Class<? extends DocumentObject> cl, LabstoryQtPDFsection writer) {
		writers.put(cl, writer);
	}

	public static Element withBold(String text) {
		Element b = new Element("b");
		b.setText(text);
		return b;
	}

	/**
	 * Append a row of two cells to a table
	 */
	public static void makeTableRow(Element table, String a, String b) {
		Element tr = new Element("tr");
		tr.addContent(new Element("td").setText(a));
		tr.addContent(new Element("td").setText(b));
		table.addContent(tr);
	}

	/**
	 * Draw the image into a picture held by the document being printed
	 * @return the img element showing it
	 */
	public Element addImage(DocumentObjectImage ob) {
		GraphicsViewBuilder builder = new GraphicsViewBuilder();
		builder.setObject(doc, ob);
		QGraphicsScene scene = new QGraphicsScene();
		builder.addDocumentToScene(scene, 1.0);
		ImRect bb = ob.boundingBox;
		int w = Math.max(1, (int) bb.getWidth());
		int h = Math.max(1, (int) bb.getHeight());
		QPixmap im = new QPixmap(w, h);
		im.fill(new QColor(255, 255, 255));
		QPainter painter = new QPainter(im);
		scene.render(painter, new QRectF(0, 0, w, h), new QRectF(bb.x1, bb.y1, bb.getWidth(), bb.getHeight()));
		painter.end();

		String name = "image" + (imageCount++);
		textdoc.addResource(QTextDocument.ResourceType.ImageResource.value(), new QUrl(name), im);
		Element img = new Element("img");
		img.setAttribute("src", name);
		return img;
	}

	/**
	 * Build the text document: title, author and date, then each section
	 */
	private QTextDocument buildDocument() throws IOException {
		textdoc = new QTextDocument();
		Element body = new Element("body");
		body.addContent(new Element("h1").setText(doc.info.title));
		body.addContent(new Element("p").setText(doc.info.author.toString() + ", " + QTutil.formatDateTime(doc.info.dateCreate)));
		for (int i = 0; i < doc.getObjectCount(); i++) {
			DocumentObject ob = doc.getObjectByIndex(i);
			LabstoryQtPDFsection writer = writers.get(ob.getClass());
			if (writer != null) {
				try {
					body.addContent(writer.sectionToHTML(client, doc, ob, this));
				} catch (Exception e) {
					e.printStackTrace();
					throw new IOException("Cannot write section " + (i + 1) + ": " + e.getMessage());
				}
			}
		}
		Element html = new Element("html");
		html.addContent(body);
		textdoc.setHtml(new XMLOutputter().outputString(html));
		return textdoc;
	}

	public void print(QPrinter printer) throws IOException {
		buildDocument().print(printer);
	}

	/**
	 * Ask the user for a printer
	 * @return the printer, or null if cancelled
	 */
	public static QPrinter openPrintDialog(QWidget parent) {
		QPrinter printer = new QPrinter();
		QPrintDialog dia = new QPrintDialog(printer, parent);
		if (dia.exec() == QDialog.DialogCode.Accepted.value())
			return printer;
		return null;
	}

	/**
	 * Write the document as a PDF file
	 * @param parent the window the export was started from
	 */
	public static void outputPDF(QWidget parent, Client client, LabstoryDocument doc, File f) throws IOException {
		QPrinter printer = new QPrinter();
		printer.setOutputFormat(QPrinter.OutputFormat.PdfFormat);
		printer.setOutputFileName(f.getAbsolutePath());
		new LabstoryQtPDF(client, doc).print(printer);
	}
}
