/*
 * A boolean-query tab in which the user types a query string. Buttons and a type combo insert
 * operators, field prefixes and has: terms at the cursor. Search parses the text and, on success,
 * keeps the result and pushes it to the listener. A parse error only shows a message and leaves
 * the earlier query in place. Get current query loads the listener's active query back as
 * pretty-printed text so it can be edited.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryParseException;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetTabAdvancedSearch extends QFrame
{
	private final SearchParametersListener listener;
	private QLineEdit text;
	private QPushButton bSearch = new QPushButton(new QIcon(QtLabstoryResource.search), tr("Search"));
	private QPushButton bClear = new QPushButton(tr("Clear"));
	private QPushButton bCurrent = new QPushButton(tr("Get current query"));
	/**
	 * Holds the last query that parsed successfully and is what getQuery returns, so the tab
	 * reports what was last searched, not what the text box holds now. It is null until the first
	 * successful search.
	 */
	private DocumentQuery lastQuery = null;

	/**
	 * A button that inserts getText() at the line edit's cursor and gives focus back to the edit;
	 * subclasses supply the text.
	 */
	private abstract class InsertTextBase extends QPushButton
	{
		public InsertTextBase(String title)
		{
			super(title);
			// Connects to the no-argument event() defined below.
			clicked.connect(this, "event()");
			setObjectName("boolbutton");
		}

		public void event()
		{
			text.insert(getText());
			text.setFocus();
		}

		public abstract String getText();
	}

	private class InsertText extends InsertTextBase
	{
		private String txt;

		public InsertText(String title, String txt)
		{
			super(title);
			this.txt = txt;
		}

		@Override
		public String getText()
		{
			return txt;
		}
	}

	private QComboBox cbHas = new QComboBox();
	private InsertText bAnd = new InsertText(tr("And"), " AND ");
	private InsertText bOr = new InsertText(tr("Or"), " OR ");
	private InsertText bNot = new InsertText(tr("Not"), " NOT ");
	private InsertText bAuthor = new InsertText(tr("Author"), "Author:");
	private InsertText bTitle = new InsertText(tr("Title"), "Title:");
	private InsertText bTag = new InsertText(tr("Tag"), "Tag:");
	private InsertText bGroup = new InsertText(tr("Group"), "Group:");
	private InsertText bProject = new InsertText(tr("Project"), "Project:");
	private InsertText bText = new InsertText(tr("Text content"), "Content:");
	private InsertText bIsTemplate = new InsertText(tr("Is template"), "istemplate");
	/**
	 * The text is built on each click, and both ends of the range are the click day formatted as
	 * MM/dd/yy.
	 */
	private InsertTextBase bDate = new InsertTextBase(tr("Date"))
	{
		@Override
		public String getText()
		{
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
			String today = df.format(new Date());
			return "Date:[" + today + " TO " + today + "]";
		}
	};

	public WidgetTabAdvancedSearch(Client client, SearchParametersListener listener)
	{
		this.listener = listener;

		text = new QLineEdit();
		text.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);
		text.setMinimumWidth(500);

		// Lists
		{
			// The empty first entry is the resting choice, which actionHas ignores and resets to.
			cbHas.addItem("");
			for (String s : DocumentObject.getTypeNames())
				cbHas.addItem(s);

		}

		// Top menu
		QHBoxLayout toplayout = new QHBoxLayout();
		{
			toplayout.addWidget(bAnd);
			toplayout.addWidget(bOr);
			toplayout.addWidget(bNot);
			toplayout.addSpacing(30);
			toplayout.addWidget(new QLabel("Has:"));
			toplayout.addWidget(cbHas);
			toplayout.setMargin(0);
			toplayout.addStretch();
		}

		// Options
		QHBoxLayout toplayout2 = new QHBoxLayout();
		toplayout2.addWidget(bIsTemplate);
		toplayout2.addWidget(bAuthor);
		toplayout2.addWidget(bGroup);
		toplayout2.addWidget(bProject);
		toplayout2.addWidget(bTag);
		toplayout2.addWidget(bTitle);
		toplayout2.addWidget(bText);
		toplayout2.addWidget(bDate);
		toplayout2.addStretch();
		toplayout2.setMargin(0);

		// Buttons
		{
			QHBoxLayout blayout = new QHBoxLayout();
			blayout.addWidget(bCurrent);
			blayout.addStretch();
			blayout.addWidget(bClear);
			blayout.addWidget(bSearch);
			QVBoxLayout layout = new QVBoxLayout();
			layout.addStretch();
			layout.addLayout(toplayout);
			layout.addLayout(toplayout2);
			layout.addWidget(text);
			layout.addLayout(blayout);
			layout.setMargin(2);
			setLayout(layout);
		}

		cbHas.currentIndexChanged.connect(this, "actionHas()");
		bCurrent.clicked.connect(this, "actionGetCurrent()");
		bSearch.clicked.connect(this, "actionSearch()");
		bClear.clicked.connect(this, "actionClear()");
	}

	/**
	 * Acts as a one-shot inserter: choosing a type inserts has:<type> followed by a space.
	 * Resetting to index 0 fires currentIndexChanged again, and that second call finds empty text
	 * and does nothing.
	 */
	public void actionHas()
	{
		String s = cbHas.currentText();
		if (!s.equals(""))
		{
			cbHas.setCurrentIndex(0);
			text.insert("has:" + s + " ");
			text.setFocus();
		}
	}

	public void actionGetCurrent()
	{
		DocumentQuery q = listener.getCurrentQuery();
		// With no current query the box is cleared instead of keeping its old text.
		String s = "";
		if (q != null)
			s = q.prettyPrint();
		text.setText(s);
	}

	public DocumentQuery getQuery()
	{
		return lastQuery;
	}

	public void actionSearch()
	{
		try
		{
			// If parsing throws, lastQuery and the listener are left untouched.
			lastQuery = DocumentQueryParser.parse(text.text());
			listener.searchParametersChanged(lastQuery);
		}
		catch (DocumentQueryParseException e)
		{
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Parse error in text: ") + e.getMessage());
		}
	}

	public void actionClear()
	{
		// Only the text is cleared; lastQuery and the active search stay as they were.
		text.setText("");
	}
}
