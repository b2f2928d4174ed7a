/*
 * A one-line boolean query editor: pressing Enter in the text field or clicking Search emits
 * searched, and getQuery then parses the field text with LimsQueryParser. On a parse error the
 * message is shown to the user against this widget and getQuery returns null, so callers must
 * handle a null query.
 */
package org.pelretra.labnote.qtclient.lims.search;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetDatabaseSearchBoolean extends QWidget {

	private final QLineEdit tfSearchBoolean = new QLineEdit();
	/**
	 * Package-private so the enclosing tab widget can connect to it.
	 */
	Signal0 searched = new Signal0(this);

	private final QPushButton bSearch = new QPushButton(new QIcon(
			QtLabstoryResource.search), tr("Search"));

	public WidgetDatabaseSearchBoolean() {
		tfSearchBoolean.returnPressed.connect(this, "actionSearch()");
		QHBoxLayout totalLayout = new QHBoxLayout();
		totalLayout.addWidget(tfSearchBoolean);
		totalLayout.addWidget(bSearch);
		// Zero margins and spacing keep the field and button flush.
		totalLayout.setContentsMargins(0, 0, 0, 0);
		totalLayout.setSpacing(0);

		this.setLayout(totalLayout);

		bSearch.clicked.connect(this, "actionSearch()");
	}

	public LimsQuery getQuery() {
		try {
			return LimsQueryParser.parse(tfSearchBoolean.text());
		} catch (LimsQueryParser.QueryParseError e) {
			printError(tr("Error in search string: ") + e.getMessage());
			return null;
		}
	}

	public void printError(String text) {
		QTutil.printError(this, text);
	}

	public void actionSearch() {
		searched.emit();

	}

}
