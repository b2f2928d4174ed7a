/*
 * Converts a rich-text object to an XML element: the text becomes HTML at screen point size, is
 * wrapped in a p element and is parsed with JDOM's SAXBuilder. Parsing needs well-formed markup;
 * on failure the HTML is printed to standard output and the error is rethrown wrapped in a new
 * Exception.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import java.io.StringReader;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.docsection.text.QTextElementHtmlConverter;
import org.pelretra.labnote.qtclient.docsection.text.TextDocumentPointSize;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class QtPDFsectionText implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject ob, LabstoryQtPDF output) throws Exception {
		TextDocumentPointSize pointsize=TextDocumentPointSize.getScreenInstance();
		DocumentObjectText textob=(DocumentObjectText)ob;
		String html=QTextElementHtmlConverter.htmlFromObject(textob.text, pointsize);
		try {
			// Wrapping gives the fragment the single root element that XML parsing requires.
			return stringToXml("<p>"+html+"</p>");
		} catch (Exception e) {
			System.out.println(html);
			throw new Exception(e);
		}
	}
	
	/**
	 * Parses s as a complete XML document and returns its root element, detached so it can be used
	 * elsewhere.
	 */
	public static Element stringToXml(String s) throws Exception {
		SAXBuilder saxBuilder = new SAXBuilder();
		//No DTDs, so no external entities can be resolved
		saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = saxBuilder.build(new StringReader(s));
		Element element = document.getRootElement();
		// JDOM refuses to add an element that still has a parent, so the root is detached before
		// the caller inserts it into another tree.
		document.removeContent();
		return element;
	}
}
