/*
 * Wraps a QTextEdit as one editable text section of a document, converting between the editor's
 * HTML and the section's element list. setObject turns the stored DocumentObjectText elements into
 * HTML through QTextElementHtmlConverter, and saveToObject exports the editor's HTML and parses it
 * back into canonicalized elements. Any run of text with a non-empty anchor href is treated as one
 * unit, a field code: typing inside it is ignored, Delete or Backspace removes the whole run, and
 * most toolbar actions do nothing while the cursor is in one. Point sizes are mapped to toolbar
 * styles through TextDocumentPointSize in both directions. init must run before any method that
 * touches textedit.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QByteArray;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QFocusEvent;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextBlock_iterator;
import com.trolltech.qt.gui.QTextCharFormat;
import com.trolltech.qt.gui.QTextCursor;
import com.trolltech.qt.gui.QTextDocument;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QTextListFormat;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import org.pelretra.labnote.citation.CitationResource;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementDuration;
import org.pelretra.labnote.client.docobject.text.TextElementLink;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.docobject.text.TextElementTime;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentOverviewPane;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.smallutil.QBarcodeReader;
import org.pelretra.labnote.qtclient.smallutil.QDateTimeDialog;
import org.pelretra.labnote.qtclient.smallutil.QDurationDialog;
import org.pelretra.labnote.qtclient.smallutil.QMapCoordinateDialog;

/**
 * Section for text documents. This is a wrapper for a QTextEdit.
 * 
 * QTextEdit as such does not have an underlying data representation
 * that can be saved. Rather, the entire contents are exported as HTML
 * and parsed again into text elements.
 */
public class DocSectionText extends DocSection
{
	/**
	 * Element form of the section: replaced by setObject, rewritten by saveToObject and handed out
	 * by getDocumentObject.
	 */
	private DocumentObjectText o=new DocumentObjectText();
	/**
	 * Created in init and null before it, so every method that uses the editor depends on init
	 * having run.
	 */
	QTextEdit textedit;
	private DocumentWindow w;
	
	/**
	 * Maps toolbar style indexes to point sizes and back; style 0 is the plain size used as the
	 * default.
	 */
	private TextDocumentPointSize pointsize=TextDocumentPointSize.getScreenInstance();
	
	private DocSectionTextToolbar toolbar=new DocSectionTextToolbar(this);
	
	/**
	 * Called from the editor's focusInEvent, so the window shows this section's toolbar whenever
	 * its editor gains focus.
	 */
	private void showToolbar()
	{
		w.setToolbarWidget(this, toolbar);
	}
	
	
	public DocSectionText()
	{
		setSectionTitle(tr("Text"));
	}

	/**
	 * Slot for the editor's textChanged signal. setObject clears the flag after setHtml, because
	 * setHtml also fires textChanged.
	 */
	public void setTextChanged()
	{
		isModified=true;
	}

	/**
	 * Is the cursor inside a field code?
	 */
	public boolean cursorInFieldcode()
	{
		// currentCharFormat is the format at the cursor. Any non-empty anchor href counts as a
		// field code, including ordinary links.
		QTextCharFormat fmt=textedit.currentCharFormat();
		return !fmt.anchorHref().equals("");
	}
	
	/**
	 * Delete a field code at the given position
	 */
	private void deleteFieldCode(QTextCursor cursor)
	{
		QTextCharFormat origformat=cursor.charFormat();
		if(origformat.anchorHref().equals(""))	//no field code at position
		{
			System.err.println("Warning: no field code at the given position");
			return;
		}
		// Works on a copy so the caller's cursor stays where it is.
		QTextCursor selectCursor=new QTextCursor(cursor);
		
		//move selectcursor to the beginning of the field code field
		while(true)
		{
			// A cursor's charFormat is the format of the character just before it. The loop
			// therefore steps back until that character has a different href or the document start
			// is reached, leaving the cursor at the field's first character.
			QTextCharFormat fmt=selectCursor.charFormat();
			if(!fmt.anchorHref().equals(origformat.anchorHref()))
				break;
			
			boolean movedOk=selectCursor.movePosition(QTextCursor.MoveOperation.PreviousCharacter);
			if(!movedOk)
				break;
		}
		
		//move selectcursor to end of field
		while(true)
		{
			// KeepAnchor keeps the anchor at the field start while the selection grows by one
			// character per step.
			boolean movedOk=selectCursor.movePosition(QTextCursor.MoveOperation.NextCharacter, QTextCursor.MoveMode.KeepAnchor);
			if(!movedOk)
				break;
			QTextCharFormat fmt=selectCursor.charFormat();
			if(!fmt.anchorHref().equals(origformat.anchorHref()))
			{
				// The last step took in the first character after the field, so step back one to
				// leave it out of the selection.
				selectCursor.movePosition(QTextCursor.MoveOperation.PreviousCharacter, QTextCursor.MoveMode.KeepAnchor);
				break;
			}
		}
		
		// The whole field is removed in one edit, so no partial field code is left behind.
		selectCursor.removeSelectedText();
	}
	
	
	
	/**
	 * Initialization: create the QT objects needed
	 */
	@Override
	public void init(final DocumentWindow w)
	{
		this.w=w;
		
		textedit=new QTextEdit(w)
		{
			@Override
			@QtBlockedSlot
			protected void keyPressEvent(QKeyEvent e) 
			{
				// Inside a field, Delete and Backspace remove the entire field; outside one they
				// act normally.
				if(
						e.key()==Qt.Key.Key_Delete.value()||
						e.key()==Qt.Key.Key_Backspace.value())
				{
					if(cursorInFieldcode())
						deleteFieldCode(textCursor());
					else
						super.keyPressEvent(e);
				}
				else
				{
					//ignore typed text while inside a field code
					if(!cursorInFieldcode() || e.text().equals(""))
					{
						// Keys with empty text, such as arrows or modifiers, pass through even
						// inside a field, so the cursor can still leave it. A point size that
						// matches no style is reset to the style 0 size first; a size of 0 is left
						// as it is.
						double curPointSize=textedit.fontPointSize();
						Integer curstyle=pointsize.getStyleForPointsize(curPointSize);
						if(curstyle==null && curPointSize!=0)
						{
							System.err.println("Overriding current point size: "+curPointSize);
							textedit.setFontPointSize(pointsize.getPointsizeForStyle(0));
						}

						
						super.keyPressEvent(e);
					}
				}
			}

			@Override
			protected void keyReleaseEvent(QKeyEvent e) 
			{
				// The key is handled first, so the new paragraph exists before it is reset to
				// plain style for its whole block.
				super.keyReleaseEvent(e);
				if(e.key()==Qt.Key.Key_Enter.value() ||
				e.key()==Qt.Key.Key_Return.value())
				{
					setCurrentTextSize(0);
				}
			}
			
			@Override
			@QtBlockedSlot
			protected void focusInEvent(QFocusEvent e)
			{
				showToolbar();
				super.focusInEvent(e);
			}

			@Override
			@QtBlockedSlot
			protected void mouseDoubleClickEvent(QMouseEvent e)
			{
				// The base handler runs first so the cursor moves to the clicked position before
				// its format is read.
				super.mouseDoubleClickEvent(e);
				QTextCharFormat fmt=textedit.currentCharFormat();
				if(!fmt.anchorHref().equals(""))
					openLink(new QUrl(fmt.anchorHref()), e);
			}
			
			@QtBlockedSlot
			protected void insertFromMimeData(QMimeData source)
			{
				// Prints the offered formats and any RIS payload to stdout; this does not change
				// what gets inserted.
				System.out.println("formats: "+source.formats());
				
				if(source.formats().contains("application/x-research-info-systems"))
				{
					QByteArray arr=source.data("application/x-research-info-systems");
					for(int i=0;i<arr.size();i++)
						System.out.print((char)arr.at(i));
					System.out.println();
				}
				
				if(source.hasHtml())
				{
					//re-parse the pasted html and convert it through our own element form
					QTextDocument newdoc=new QTextDocument();
					// Qt first normalizes the pasted HTML, invalid XML characters are stripped,
					// and the result goes through the element form and back. Only formatting the
					// converter keeps is inserted, using the same point-size mapping as saved
					// text.
					newdoc.setHtml(source.html());
					String s=newdoc.toHtml();
					
					s=stripNonValidXMLCharacters(s);
					
					String newhtml=QTextElementHtmlConverter.htmlFromObject(
							QTextElementHtmlConverter.htmlToElements(s, pointsize),
							pointsize);
					
					textedit.insertHtml(newhtml);
				}
				else
				{
					// Without HTML the text is inserted plain and takes the current formatting.
					textedit.insertPlainText(source.text());
				}
			}
			
			@Override
			public QSize minimumSizeHint()
			{
				// Height is the laid-out document height plus the frame thickness (frameRect minus
				// contentsRect), at least 70. Example: document 100, frame 102, contents 98 gives
				// 104. With the scrollbar off, the widget grows to show all text.
				QTextDocument doc=document();
				QSize s=doc.size().toSize();
				QRect fr=frameRect();
				QRect cr=contentsRect();
				return new QSize(super.minimumSizeHint().width(), Math.max(70,s.height()+(fr.height()-cr.height())));
			}
			
			// Runs on every text change or cursor move. updateGeometry makes the layout ask for
			// the new minimumSizeHint, then the walk scrolls the nearest enclosing QScrollArea so
			// the cursor stays visible.
			public void textEditChanged()
			{
				updateGeometry();
				
				QRect cursor=cursorRect();
				
				QPoint pos=pos();
				QWidget pw=parentWidget();
				for(;pw!=null;pw=pw.parentWidget())
				{
					QWidget p=pw.parentWidget();
					if(p!=null)
					{
						// A widget inside a QScrollArea has the area's viewport as parent, so this
						// matches when pw is the scrolled content widget, the widget whose
						// coordinates ensureVisible takes.
						QWidget area1=p.parentWidget();	//magic numbers
						if(area1 instanceof QScrollArea)
						{
							QScrollArea area=(QScrollArea)area1;
							QPoint p2=pos.add(cursor.center());
							// The margins keep some space around the cursor: its width plus 10
							// sideways, twice its height vertically.
							area.ensureVisible(p2.x(), p2.y(), 10+cursor.width(), 2*cursor.height());
							return;
						}
					}
					// Not yet at the scroll area: carry the position into the next parent's
					// coordinates.
					pos=pw.mapToParent(pos);
				}
			}
			

		};
		// The slot is looked up by signature on the anonymous subclass, so its name here must
		// match the method.
		textedit.textChanged.connect(textedit, "textEditChanged()");
		textedit.cursorPositionChanged.connect(textedit, "textEditChanged()");
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);

		textedit.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);

		textedit.textChanged.connect(this, "setTextChanged()");
		textedit.setReadOnly(false);
		
		// New text starts at the plain style 0 size.
		textedit.setFontPointSize(pointsize.getPointsizeForStyle(0));
		
		textedit.cursorPositionChanged.connect(this, "actionCursorMoved()");
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(textedit);
		layout.setSpacing(1);
		layout.setContentsMargins(1,1,1,1);
		setLayoutSection(layout);
	}
	
	/**
	 * Sets the toolbar back to style 0 and applies that size to the current block through
	 * actionComboStyle.
	 */
	protected void setCurrentTextSize(int stylePlain)
	{
		toolbar.setCurrentTextSize(0);
		actionComboStyle();
	}

	
	/**
	 * Opens a clicked field: labstory URLs open the document whose ID is the URL authority, time,
	 * duration and map coordinate values open a dialog showing them, and citations get a popup
	 * menu. Any other URL goes to the desktop handler.
	 */
	public void openLink(QUrl url, QMouseEvent e)
	{
		System.out.println("openlink: "+url);
		
		TextElement elem=TextAttrEncoder.parseURL(url.toString());
		if(url.scheme().equals("labstory"))
		{
			DocumentID id=new DocumentID(url.authority());
			Client client=w.getClient();
			DocumentOverviewPane.displayDocument(this, client, id);
		}
		else if(elem instanceof TextElementValue)
		{
			TextElementValue v=(TextElementValue)elem;
			if(v.value instanceof LimsAttributeValueTime)
			{
				LimsAttributeValueTime t=(LimsAttributeValueTime)v.value;
				Calendar cal=Calendar.getInstance();
				cal.setTimeInMillis(t.getValue());
				// The dialog's result is not read back, so the field's value stays unchanged.
				QDateTimeDialog.runCalendar(cal);
			}
			else if(v.value instanceof LimsAttributeValueDuration)
			{
				LimsAttributeValueDuration t=(LimsAttributeValueDuration)v.value;
				QDurationDialog.runDialog(t.getValue(), false);
			}
			else if(v.value instanceof LimsAttributeValueMapcoord)
			{
				LimsAttributeValueMapcoord t=(LimsAttributeValueMapcoord)v.value;
				QMapCoordinateDialog.runDialog(t);
			}
			else if(v.value instanceof LimsAttributeValueCitation)
			{
				final LimsAttributeValueCitation cit=(LimsAttributeValueCitation)v.value;
				final Map<String, URL> go=cit.getValue().getViewingURL();

				QMenu menu=new QMenu();
				
				// The first entry shows the formatted reference; no slot is connected to it.
				menu.addAction(CitationResource.getStyle().formatBibl(cit.getValue()));
				
				for(final String s:go.keySet())
				{
					// Each action keeps its own key s, so open() starts that key's viewing URL.
					QAction ac=new QAction(tr("Open: ")+s, menu) {
						public void open()
						{
							QDesktopServices.openUrl(new QUrl(go.get(s).toString()));
						}
					};
					ac.triggered.connect(ac, "open()");
					menu.addAction(ac);
				}
				
				// popup does not block; the menu appears at the mouse position of the double
				// click.
				menu.popup(e.globalPos());
				
			
			}
		}
		else
			QDesktopServices.openUrl(url);
	}


	@Override
	public DocumentObject getDocumentObject()
	{
		return o;
	}

	public static String stripNonValidXMLCharacters(String in) 
	{
		StringBuffer out = new StringBuffer(); // Used to hold the output.
		char current; // Used to reference the current character.
		if (in == null || ("".equals(in))) return ""; // vacancy test.
		for (int i = 0; i < in.length(); i++) 
		{
			current = in.charAt(i); // NOTE: No IndexOutOfBoundsException caught
									// here; it should not happen.
			if ((current == 0x9) || (current == 0xA) || (current == 0xD)
			|| ((current >= 0x20) && (current <= 0xD7FF))
			|| ((current >= 0xE000) && (current <= 0xFFFD))
			|| ((current >= 0x10000) && (current <= 0x10FFFF)))
				out.append(current);
		}
		return out.toString();
	}

	
	
	@Override
	public void setObject(DocumentObject dob)
	{
		// Any other DocumentObject type makes this cast throw ClassCastException.
		DocumentObjectText dobf=(DocumentObjectText)dob;
		this.o=dobf;
		textedit.setHtml(QTextElementHtmlConverter.htmlFromObject(dobf.text,pointsize));
		isModified=false;
		
		textedit.updateGeometry();
	}

	/**
	 * Save the current state into the internal object representation DocumentObjectText
	 */
	@Override
	public void saveToObject()
	{
		// Canonicalizing keeps the stored form stable across round trips; isModified is not
		// changed here.
		o.text=DocumentObjectText.canonicalizeElements(QTextElementHtmlConverter.htmlToElements(textedit.toHtml(),pointsize));
	}

	public void actionCut()
	{
		// Skipped while the cursor is in a field code, so the action does not start from inside a
		// field.
		if(!cursorInFieldcode())
		{
			textedit.cut();
			textedit.setFocus();
		}
	}
	
	public void actionCopy()
	{
		if(!cursorInFieldcode())
		{
			textedit.copy();
			textedit.setFocus();
		}
	}
	
	public void actionPaste()
	{
		if(!cursorInFieldcode())
		{
			String s=QApplication.clipboard().text();
	
			//check whether document links are being pasted
			boolean okDocURL=true;
			LinkedList<String> urls=new LinkedList<String>();
			if(s.startsWith("labstory://"))
			{
				StringTokenizer st=new StringTokenizer(s, ",");
				while(st.hasMoreTokens())
				{
					String oneurl=st.nextToken();
					if(oneurl.startsWith("labstory://"))
						urls.add(oneurl.trim());
					else
					{
						okDocURL=false;
						break;
					}
				}
			}
			else
				okDocURL=false;
			
			//now process input
			if(okDocURL)
			{
				for(String url:urls)
				{
					TextElementLink link=new TextElementLink(url);
					insertElement(link);
				}
			}
			else
				textedit.paste();
			textedit.setFocus();
		}
	}

	
	
	
	
	
	public void actionFormatBold()
	{
		if(!cursorInFieldcode())
		{
			// Any weight other than bold becomes bold; bold becomes normal.
			int cw=textedit.fontWeight();
			if(cw==QFont.Weight.Bold.value())
				cw=QFont.Weight.Normal.value();
			else
				cw=QFont.Weight.Bold.value();
			textedit.setFontWeight(cw);
			textedit.setFocus();
		}
	}
	public void actionFormatItalic()
	{
		if(!cursorInFieldcode())
		{
			textedit.setFontItalic(!textedit.fontItalic());
			textedit.setFocus();
		}
	}
	public void actionFormatSubscript()
	{
		if(!cursorInFieldcode())
		{
			// Sub- and superscript share one alignment property, so setting one clears the other.
			QTextCharFormat fmt=textedit.currentCharFormat();
			if(fmt.verticalAlignment().equals(QTextCharFormat.VerticalAlignment.AlignSubScript))
				fmt.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignNormal);
			else
				fmt.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSubScript);
			textedit.setCurrentCharFormat(fmt);
			textedit.setFocus();
		}
	}
	
	public void actionFormatSuperscript()
	{
		if(!cursorInFieldcode())
		{
			QTextCharFormat fmt=textedit.currentCharFormat();
			if(fmt.verticalAlignment().equals(QTextCharFormat.VerticalAlignment.AlignSuperScript))
				fmt.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignNormal);
			else
				fmt.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSuperScript);
			textedit.setCurrentCharFormat(fmt);
			textedit.setFocus();
		}
	}

	
	public void actionInsertTime()
	{
		if(!cursorInFieldcode())
		{
			// runCalendar returns null when the dialog is cancelled, and then nothing is inserted.
			QDateTimeDialog w=QDateTimeDialog.runCalendar();
			if(w!=null)
			{
				long time=w.getTimestamp();
				insertElement(new TextElementTime(time));
				textedit.setFocus();
			}
		}
	}
	
	public void actionInsertDuration()
	{
		if(!cursorInFieldcode())
		{
			Long time=QDurationDialog.runDialog();
			if(time!=null)
			{
				insertElement(new TextElementDuration(time));
				textedit.setFocus();
			}
		}
	}
	
	public void actionInsertBarcode()
	{
		if(!cursorInFieldcode())
		{
			String val=QBarcodeReader.runDialog();
			if(val!=null)
			{
				// Barcode text goes in as plain text, not as a field code.
				textedit.insertPlainText(val);
				textedit.setFocus();
			}
		}
	}
	
	
	
	void insertElement(TextElement e)
	{
		// Plain strings go in as text; other elements become an anchor through TextHref. The URL
		// is escaped for the attribute, and the trailing space leaves a plain character after the
		// anchor, so the cursor ends outside the field.
		if(e instanceof TextElementString)
			textedit.insertPlainText(((TextElementString)e).str);
		else
		{
			TextHref ref=TextHref.elementToHref(e);
			String newhtml="<a href=\""+ref.url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")+"\">"+ref.text+"</a> ";
			System.err.println("html");
			textedit.insertHtml(newhtml);
		}
	}
	
	public void actionInsertMapcoord()
	{
		if(!cursorInFieldcode())
		{
			// Null starts the dialog without an existing coordinate.
			LimsAttributeValueMapcoord e=QMapCoordinateDialog.runDialog(null);
			if(e!=null)
			{
				TextElement f=new TextElementValue(e);
				insertElement(f);
				textedit.setFocus();
			}
		}
	}
	

	
	public void actionCursorMoved()
	{
		
		QTextEdit e=textedit;
		double ps=e.fontPointSize();
		
		// Sizes that map to no style leave the toolbar as it was.
		Integer thestyle=pointsize.getStyleForPointsize(ps);
		if(thestyle!=null)
			toolbar.setCurrentTextSize(thestyle);

	}
	
	
	
	
	public void actionComboStyle()
	{
		double ps=pointsize.getPointsizeForStyle(toolbar.getCurrentTextSize());
	
		// Each fragment keeps its own format apart from the size, so bold or anchors survive. A
		// temporary cursor does the work, so the user's cursor does not move. An empty block has
		// no fragments and is left unchanged.
		if(!textedit.textCursor().hasSelection())
		{
			//no selection: apply the size to every fragment of the current block
			QTextCursor cursor=textedit.textCursor();
			
			QTextBlock_iterator it=cursor.block().begin();
			while(!it.atEnd())
			{
				QTextCharFormat charFormat=it.fragment().charFormat();
				charFormat.setFontPointSize(ps);
				
				QTextCursor tempCursor=new QTextCursor(cursor);
				tempCursor.setPosition(it.fragment().position());
				tempCursor.setPosition(it.fragment().position()+it.fragment().length(), QTextCursor.MoveMode.KeepAnchor);
				tempCursor.setCharFormat(charFormat);
				it.next();
			}
		}
		else
		{
			// With a selection, only the selected text gets the new size.
			textedit.setFontPointSize(ps);
		}
		textedit.setFocus();
	}

	
	
	public void actionFormatUL()
	{
		if(!cursorInFieldcode())
		{
			QTextCursor cursor=textedit.textCursor();
			
			QTextListFormat.Style style=QTextListFormat.Style.ListDisc;
	
			QTextListFormat listFormat=new QTextListFormat();
			listFormat.setStyle(style);
			// createList turns the cursor's block into a new disc-bulleted list; actionFormatOL
			// does the same with decimal numbering.
			cursor.createList(listFormat);
			textedit.setFocus();
		}
	}
	
	public void actionFormatOL()
	{
		if(!cursorInFieldcode())
		{
			QTextCursor cursor=textedit.textCursor();
			
			QTextListFormat.Style style=QTextListFormat.Style.ListDecimal;
	
			QTextListFormat listFormat=new QTextListFormat();
			listFormat.setStyle(style);
			cursor.createList(listFormat);
			textedit.setFocus();
		}
	}

	@Override
	public void setSignedInternal(boolean b)
	{
		// A signed section cannot be edited.
		textedit.setReadOnly(b);
	}

	
	@Override
	public void ensureVisible()
	{
		// Only recomputes geometry; scrolling to the cursor happens in textEditChanged.
		textedit.updateGeometry();
	}


	@Override
	public void openSectionHelp() 
	{
		QtProgramInfo.openHelpURL("docsection-text");
	}


	public boolean isReadOnly() 
	{
		return textedit.isReadOnly();
	}
}
