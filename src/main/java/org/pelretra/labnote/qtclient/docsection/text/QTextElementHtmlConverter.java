/*
 * Converts in both directions between the section's flat list of TextElement markers and the HTML
 * that the Qt text view shows. htmlFromObject feeds the list through ToHtmlConvert. ToHtmlConvert
 * tracks the current bold, italic, vertical-alignment, heading-size and list-nesting state, and
 * closes and reopens span tags when any of them changes. htmlToElements parses the HTML as XML
 * with JDOM and walks it recursively, turning tags and span styles back into markers. It adds each
 * element's closing markers after its children, then canonicalizes the list. Heading sizes go
 * through a TextDocumentPointSize both ways, so reading HTML with a different instance than the
 * one that wrote it loses any size that instance does not map.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementBold;
import org.pelretra.labnote.client.docobject.text.TextElementItalic;
import org.pelretra.labnote.client.docobject.text.TextElementList;
import org.pelretra.labnote.client.docobject.text.TextElementList.ListType;
import org.pelretra.labnote.client.docobject.text.TextElementSize;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.docobject.text.TextElementVAlign;
import org.pelretra.labnote.client.docobject.text.TextElementVAlign.VAlign;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Text;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;

/**
 * Used to convert to and from the internal document object and html
 */
public class QTextElementHtmlConverter {

	/**
	 * A stateful HTML writer. Format spans nest inside the heading span, so any format change
	 * closes all format spans and reopens them.
	 */
	private static class ToHtmlConvert {
		StringBuilder sb=new StringBuilder();
		boolean enableBold=false, enableItalic=false;
		int headerSize=0;
		VAlign valign=VAlign.MID;
		LinkedList<String> listStack=new LinkedList<String>();
		/**
		 * Records, per list depth, whether an li is open. Depth 0 is seeded so that a list item
		 * outside any list reads false rather than null.
		 */
		HashMap<Integer,Boolean> mapLevelHasListItem=new HashMap<Integer, Boolean>();
		TextDocumentPointSize pointsize;
		
		public ToHtmlConvert(TextDocumentPointSize pointsize) {
			this.pointsize=pointsize;
			mapLevelHasListItem.put(0, false);
		}
		
		/**
		 * Each format span closes with a plain </span>, so only the count matters, and it must
		 * match what enableState opened.
		 */
		private void disableState() {
			if(enableBold) sb.append("</span>");
			if(enableItalic) sb.append("</span>");
			if(valign!=VAlign.MID) sb.append("</span>");
		}

		/**
		 * Spans open in a fixed order: bold, then italic, then vertical alignment.
		 */
		private void enableState() {
			//Open span tag
			if(enableBold) sb.append("<span style=\" font-weight:600;\">");
			if(enableItalic) sb.append("<span style=\" font-style:italic;\">");
			if(valign==VAlign.SUBSCRIPT) sb.append("<span style=\" vertical-align:sub;\">");
			else if(valign==VAlign.SUPERSCRIPT) sb.append("<span style=\" vertical-align:super;\">");
			else if(valign==VAlign.MID) { } //nothing
			else throw new RuntimeException("Unknown valign");
		}

		public void setSize(Integer size) {
			// Format spans close before the heading span so the tags stay nested, and enableState
			// reopens them inside the new size.
			disableState();
			if(headerSize!=0)
				sb.append("</span>");
			
			// Example: size 2 with the screen instance writes font-size:18.0pt. The reader parses
			// that back to 18.0 and maps it to style 2.
			if(size==1 || size==2 || size==3) {
				sb.append("<span style=\" font-size:"+pointsize.getPointsizeForStyle(size)+"pt;\">");
			}
			else if(size==0) {
				//Plain text needs no span
			}
			else throw new RuntimeException("Bad header size");
			headerSize=size;
			enableState();
		}

		public void setBold(boolean b) {
			disableState();
			enableBold=b;
			enableState();
		}

		public void setItalic(boolean b) {
			disableState();
			enableItalic=b;
			enableState();
		}

		public void setVAlign(VAlign v) {
			disableState();
			valign=v;
			enableState();
		}

		/**
		 * Each ol or ul pushes its tag onto listStack, and the new depth starts with no open item.
		 */
		public void setList(TextElementList e) {
			//ol - ordered list
			//ul - unordered list
			if(e.value==ListType.ORDERED) {
				sb.append("<ol>");
				listStack.add("ol");
				mapLevelHasListItem.put(listStack.size(), false);
			}
			else if(e.value==ListType.UNORDERED) {
				sb.append("<ul>");
				listStack.add("ul");
				mapLevelHasListItem.put(listStack.size(), false);
			}
			else if(e.value==ListType.NEWELEMENT) {
				// Example: an ORDERED marker followed by two NEWELEMENT markers writes
				// <ol><li>…</li><li>, because the second item closes the first.
				if(mapLevelHasListItem.get(listStack.size())) {
					sb.append("</li>"); //only close previous item if one is open
				}
				sb.append("<li>");
				mapLevelHasListItem.put(listStack.size(), true);
			}
			else if(e.value==ListType.ENDLIST) {
				// ENDLIST closes any open item at the current depth, then the innermost list tag,
				// then pops the stack.
				String ltype=listStack.peekLast();
				if(ltype!=null) {
					if(mapLevelHasListItem.get(listStack.size())) {
						sb.append("</li>"); //only close previous item if one is open
					}
					sb.append("</"+ltype+">");
					listStack.removeLast();
				} else
					System.out.println("Warning: uneven list height");
			}
		}
	
		public void addHref(TextElement e) {
			TextHref ref=TextHref.elementToHref(e);
			addLink(ref.url, ref.text);
		}
		
		private void addLink(String url, String title) {
			sb.append("<a href=\"");
			// The URL is escaped for a double-quoted attribute. The title is element text, so
			// quotes in it are left as they are.
			sb.append(url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("\">");
			sb.append(title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</a>");
		}
	}

	/**
	 * Convert our internal document object in html to be displayed in the UI
	 */
	public static String htmlFromObject(List<TextElement> newtext, TextDocumentPointSize pointsize) {
		ToHtmlConvert conv=new ToHtmlConvert(pointsize);
		
		for(TextElement e : newtext) {
			// Text is escaped and newlines become <br/>. The reader turns br back into a newline.
			if(e instanceof TextElementString) {
				String str=((TextElementString)e).str;
				str=str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
				conv.sb.append(str);
			}
			else if(e instanceof TextElementSize) conv.setSize(((TextElementSize) e).size);
			else if(e instanceof TextElementBold) conv.setBold(((TextElementBold) e).enabled);
			else if(e instanceof TextElementItalic) conv.setItalic(((TextElementItalic) e).enabled);
			else if(e instanceof TextElementVAlign) conv.setVAlign(((TextElementVAlign) e).value);
			else if(e instanceof TextElementList) conv.setList((TextElementList) e);
			else conv.addHref(e);
		}

		// Closes the bold, italic and vertical-alignment spans still open after the last marker.
		conv.disableState();
		return conv.sb.toString();
	}
	
	
	/**
	 * Adds markers for e, then for its content, then the postElement markers that undo what e
	 * switched on. currentHeaderSize is passed down so a nested size tag restores the enclosing
	 * size rather than 0.
	 */
	private static void htmlToObjectRecursion(Element e, List<TextElement> list, int currentHeaderSize, TextDocumentPointSize pointsize) {
		//Elements to append after this element and its children
		LinkedList<TextElement> postElement=new LinkedList<TextElement>();
		
		// The size to restore when this element ends.
		int oldHeaderSize=currentHeaderSize;
		
		boolean contentConsumed=false;
		
		if(e.getName().equals("br")) {
			list.add(new TextElementString("\n"));
		}
		if(e.getName().equals("p")) {
			postElement.addFirst(new TextElementString("\n"));
		}
		else if(e.getName().equals("style")) {
			// A style block holds CSS, not content, so its text is skipped entirely.
			return;
		}
		else if(e.getName().equalsIgnoreCase("H1")) {
			int newHeaderSize=1;
			list.add(new TextElementSize(newHeaderSize));
			currentHeaderSize=newHeaderSize;
			// addFirst makes post-elements run in reverse order of opening. For example, a span
			// that turns on bold and then italic adds italic-off before bold-off.
			postElement.addFirst(new TextElementSize(oldHeaderSize));
		}
		else if(e.getName().equalsIgnoreCase("H2")) {
			int newHeaderSize=2;
			list.add(new TextElementSize(newHeaderSize));
			currentHeaderSize=newHeaderSize;
			postElement.addFirst(new TextElementSize(oldHeaderSize));
		}
		else if(e.getName().equalsIgnoreCase("H3")) {
			int newHeaderSize=3;
			list.add(new TextElementSize(newHeaderSize));
			currentHeaderSize=newHeaderSize;
			postElement.addFirst(new TextElementSize(oldHeaderSize));
		}
		else if(e.getName().equals("span")) {
			String val=e.getAttributeValue("style");
			if(val==null) {
				System.err.println("Strange span without style: "+e);
			} else {

				//Interpret span style
				//Simply check which of the supported attributes we see there.
				if(val.indexOf("font-size:")!=-1) {
					// Example: ' font-size:18pt;' gives "18", which is looked up as 18.0 and, with
					// the screen instance, becomes style 2. A value without "pt" makes substring
					// throw, and htmlToElements then returns the elements gathered so far without
					// canonicalizing them.
					int startPos=val.indexOf("font-size:")+"font-size:".length();
					String s=val.substring(startPos);
					s=s.substring(0, s.indexOf("pt"));
					Integer newHeaderSize=pointsize.getStyleForPointsize(Double.parseDouble(s));
					
					if(newHeaderSize!=null) {
						if(!pointsize.getStyles().contains(newHeaderSize)) {
							throw new RuntimeException("Unhandled size "+newHeaderSize);
						}
						list.add(new TextElementSize(newHeaderSize));
						currentHeaderSize=newHeaderSize;
						postElement.addFirst(new TextElementSize(oldHeaderSize));
					} else {
						System.err.println("Failing to handle size "+s);
					}
				}
				// Any font-weight value is read as bold, which matches the single weight
				// htmlFromObject writes.
				if(val.indexOf("font-weight:")!=-1) {
					list.add(new TextElementBold(true));
					postElement.addFirst(new TextElementBold(false));
				}
				if(val.indexOf("vertical-align:")!=-1) {
					int pos=val.indexOf("vertical-align:")+"vertical-align:".length();
					String s=val.substring(pos);
					
					// middle resets to MID and adds no post-element, since MID is the default.
					if(s.startsWith("middle")) list.add(new TextElementVAlign(VAlign.MID));
					else if(s.startsWith("super")) {
						list.add(new TextElementVAlign(VAlign.SUPERSCRIPT));
						postElement.addFirst(new TextElementVAlign(VAlign.MID));
					}
					else if(s.startsWith("sub")) {
						list.add(new TextElementVAlign(VAlign.SUBSCRIPT));
						postElement.addFirst(new TextElementVAlign(VAlign.MID));
					}
					else System.out.println("Warning: Unknown valign "+s);
				}
				// The match includes the trailing semicolon, in the form enableState writes.
				if(val.indexOf("font-style:italic;")!=-1) {
					list.add(new TextElementItalic(true));
					postElement.addFirst(new TextElementItalic(false));
				}
			}
		}
		else if(e.getName().equals("ul")) {
			list.add(new TextElementList(ListType.UNORDERED));
			postElement.addFirst(new TextElementList(ListType.ENDLIST));
		}
		else if(e.getName().equals("ol")) {
			list.add(new TextElementList(ListType.ORDERED));
			postElement.addFirst(new TextElementList(ListType.ENDLIST));
		}
		else if(e.getName().equals("li")) {
			//new element
			list.add(new TextElementList(ListType.NEWELEMENT));
		}
		else if(e.getName().equals("a")) {
			// The anchor's text is not walked, because parseURL builds the whole element from href
			// alone.
			String href=e.getAttributeValue("href");
			TextElement elem;
			
			elem=TextAttrEncoder.parseURL(href);
			list.add(elem);
			contentConsumed=true;
		}
		
		if(!contentConsumed) {
			for(Content o : e.getContent()) {
				if(o instanceof Text) {
					String s=((Text) o).getText();
					//all newlines are meaningless in HTML, we have to use the newline tag (i.e. br)
					s=s.replaceAll("\n", "");
					s=s.replaceAll("\r", "");
	
					list.add(new TextElementString(s));
				}
				else if((o instanceof Element)) {
					htmlToObjectRecursion((Element)o, list, currentHeaderSize, pointsize);
				}
			}
		}

		//Resolve any post-elements after having self and children on the list
		for(TextElement el : postElement) {
			list.add(el);
		}
	}

	/** 
	 * Convert HTML to list of document object elements
	 */
	public static List<TextElement> htmlToElements(String html, TextDocumentPointSize pointsize) {
		// A fragment without a DOCTYPE is wrapped in one root element so the XML parser accepts
		// it. A full document has its doctype declaration removed instead.
		if(!html.contains("DOCTYPE")) {
			html="<html>"+html+"</html>";
		} else {
			html=html.replaceAll("\\<.*?DOCTYPE.*?\\>", "");
			System.out.println("--- "+html);
		}
		
		//Forcefully clean out html-specific attributes
		html=html.replace("\" style=\"", "");
		
		List<TextElement> list=new LinkedList<TextElement>();
		try {
			// The input is parsed as XML, so it must be well-formed. Loading external DTDs and
			// entities is switched off, so parsing reads only the given string.
			SAXBuilder saxBuilder = new SAXBuilder(XMLReaders.NONVALIDATING);
			saxBuilder.setFeature(
			        "http://apache.org/xml/features/nonvalidating/load-external-dtd",
			        false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			Document document = saxBuilder.build(new StringReader(html));

			htmlToObjectRecursion(document.getRootElement(), list, 0, pointsize);
			// Canonicalization runs only when parsing and the walk both succeed.
			list=DocumentObjectText.canonicalizeElements(list);
		} catch(Exception e) {
			// Errors are logged and not rethrown, so the caller gets an empty or partial list.
			System.out.println(e.getMessage());
			e.printStackTrace();
			System.out.println(html);
		}
		return list;
	}
}
