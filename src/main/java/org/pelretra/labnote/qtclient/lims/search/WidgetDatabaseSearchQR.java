/*
 * A text search editor for QR record references with the same Enter-or-click flow as the boolean
 * editor. Both triggers emit searched, and getQuery parses the field with LimsQueryParser,
 * reporting a parse error to the user and returning null. setQRsearch fills the field from a
 * reference and starts a search at once.
 */
package org.pelretra.labnote.qtclient.lims.search;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetDatabaseSearchQR extends QWidget {

	private final QLineEdit tfSearch = new QLineEdit();
	Signal0 searched = new Signal0(this);

	private final QPushButton bSearch = new QPushButton(new QIcon(
			QtLabstoryResource.search), tr("Search"));

	public WidgetDatabaseSearchQR() {
		tfSearch.returnPressed.connect(this, "actionSearch()");
		QHBoxLayout totalLayout = new QHBoxLayout();
		totalLayout.addWidget(tfSearch);
		totalLayout.addWidget(bSearch);
		totalLayout.setContentsMargins(0, 0, 0, 0);
		totalLayout.setSpacing(0);

		this.setLayout(totalLayout);

		bSearch.clicked.connect(this, "actionSearch()");
	}

	public LimsQuery getQuery() {
		try {
			// The general query parser reads this field, so typed query text is handled the same
			// way as in the boolean editor.
			return LimsQueryParser.parse(tfSearch.text());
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

	public void setQRsearch(RecordRefQR ref) {
		// The formatted reference becomes the field text, and the emit that follows makes
		// listeners call getQuery, which parses that text.
		String qs = ref.formatRecRef(true);
		tfSearch.setText(qs);
		actionSearch();
	}

}
