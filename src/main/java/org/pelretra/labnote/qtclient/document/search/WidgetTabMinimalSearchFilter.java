/*
 * Provides a compact document filter: one text field matched against content or title, optional
 * from and to dates each gated by a checkbox, and "only mine" and "only templates" checkboxes.
 * Every control change calls actionSearch, which syncs the date edits' enabled state with their
 * checkboxes, rebuilds the query and passes it to the listener. It registers with the client for
 * events, ignores them, and unregisters on close and on disposal.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDateEdit;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Calendar;
import java.util.Date;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryAuthor;
import org.pelretra.labnote.client.document.query.DocumentQueryDate;
import org.pelretra.labnote.client.document.query.DocumentQueryIsTemplate;
import org.pelretra.labnote.client.document.query.DocumentQueryTextcontent;
import org.pelretra.labnote.client.document.query.DocumentQueryTitle;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class WidgetTabMinimalSearchFilter extends QFrame implements ClientEventListener {

	private final Client client;
	private final SearchParametersListener listener;
	
	private QLineEdit tfContent = new QLineEdit();
	private QDateEdit dateFrom = new QDateEdit();
	private QCheckBox dateFromEnable = new QCheckBox(tr("From: "));
	private QDateEdit dateTo = new QDateEdit();
	private QCheckBox dateToEnable = new QCheckBox(tr("To: "));
	private QCheckBox cbOnlyMine = new QCheckBox(tr("Only my own documents"));
	private QCheckBox cbOnlyTemplates = new QCheckBox(tr("Only templates"));
	private QPushButton bClear = new QPushButton(tr("Clear"));
	
	
	public WidgetTabMinimalSearchFilter(Client client, SearchParametersListener listener) {
		this.client = client;  
		this.listener = listener;
		
		// Layout
		QHBoxLayout layoutEtc = new QHBoxLayout(); 
		layoutEtc.addWidget(cbOnlyMine);
		layoutEtc.addWidget(cbOnlyTemplates);
		layoutEtc.addStretch();
		layoutEtc.setSpacing(2);
		
		QHBoxLayout layoutTime = new QHBoxLayout(); 
		layoutTime.addWidget(dateFromEnable);
		layoutTime.addWidget(dateFrom);
		layoutTime.addWidget(dateToEnable);
		layoutTime.addWidget(dateTo);
		layoutTime.addStretch();
		layoutTime.setSpacing(2);
		 
		QHBoxLayout layoutTF = new QHBoxLayout();
		layoutTF.addWidget(tfContent);
		layoutTF.addWidget(bClear);
		layoutTF.setSpacing(2);
		
		QVBoxLayout layoutSearch = new QVBoxLayout();
		layoutSearch.addLayout(layoutTF);
		layoutSearch.addLayout(layoutTime);
		layoutSearch.addLayout(layoutEtc);
		layoutSearch.setSpacing(2);
		layoutSearch.setMargin(0);
		setLayout(layoutSearch);
		
		
		// Default values
		Calendar calendar = Calendar.getInstance();
		// Both dates start at today. They count only after their checkbox is ticked, and both
		// checkboxes start unticked.
		QDate qdate = QTutil.convertToQDate(calendar);
		dateFrom.setDate(qdate);
		dateTo.setDate(qdate);
		// Set before any signal is connected, so setting the defaults starts no search.
		cbOnlyMine.setChecked(true);
		
		// Signal handler
		tfContent.returnPressed.connect(this,"actionSearch()");
		// clicked is emitted on user action, not on setChecked. dateChanged is emitted on any date
		// change, including setDate.
		dateFromEnable.clicked.connect(this,"actionSearch()");
		dateToEnable.clicked.connect(this,"actionSearch()");
		dateFrom.dateChanged.connect(this,"actionSearch()");
		dateTo.dateChanged.connect(this,"actionSearch()");
		cbOnlyMine.clicked.connect(this,"actionSearch()");
		cbOnlyTemplates.clicked.connect(this,"actionSearch()");
		bClear.clicked.connect(this,"actionClear()");
		// Runs once at construction so that both date edits start disabled, matching their
		// unticked checkboxes.
		handleEnabled();
		
		client.registerDocumentListListener(this);
	}

	private void handleEnabled() {
		dateFrom.setEnabled(dateFromEnable.isChecked());
		dateTo.setEnabled(dateToEnable.isChecked());
	}
	
	/**
	 * Each bound is null unless its checkbox is ticked, and if both are null there is no date
	 * criterion at all. Example: only From ticked gives DocumentQueryDate(fromDate, null), a range
	 * with no upper bound.
	 */
	private DocumentQuery getTimeQuery() {
		Date from = null;
		Date to = null;
		if (dateFromEnable.isChecked()) from = QTutil.convertToJavaDate(dateFrom.date(), null); 
		if (dateToEnable.isChecked()) to = QTutil.convertToJavaDate(dateTo.date(), null);
		if (from == null && to == null) return null;
		return new DocumentQueryDate(from, to);
	}
	
	public DocumentQuery getQuery() {
		DocumentQuery totalQuery = null;
		
		if (cbOnlyMine.isChecked()) {
			AuthorID id = new AuthorID("noname","noemail@nohost.com");
			// Without a profile, the placeholder AuthorID is used as the author filter.
			if (client.getCurrentUserProfile() != null) id = client.getCurrentUserProfile().authorID;
			totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryAuthor(id.toString()));
		}
		if (cbOnlyTemplates.isChecked()) {
			totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryIsTemplate());
		}
		
		DocumentQuery qd = getTimeQuery();
		if (qd != null) totalQuery = DocumentQuery.andQuery(totalQuery, qd);
		
		String content = tfContent.text();
		// The same text is matched as content OR title, and that pair is ANDed with the rest.
		// Example: "pcr" matches a document whose title contains it even if its body does not.
		if (!content.equals("")) {
			DocumentQueryTextcontent q = new DocumentQueryTextcontent(content);
			DocumentQueryTitle q2 = new DocumentQueryTitle(content);
			totalQuery = DocumentQuery.andQuery(totalQuery,DocumentQuery.orQuery(q,q2));
		}
		
		return totalQuery;
	}
	
	/**
	 * Holds the query most recently sent to the listener.
	 */
	private DocumentQuery lastQuery = null;
	@SuppressWarnings("unused")
	public void actionSearch() {
		// Runs first so that the date edits' enabled state follows their checkboxes before the
		// query is read.
		handleEnabled();
		lastQuery = getQuery();
		listener.searchParametersChanged(lastQuery);
	}
	
	@SuppressWarnings("unused")
	public void actionClear() {
		dateFromEnable.setChecked(false);
		dateToEnable.setChecked(false);
		cbOnlyMine.setChecked(true);
		cbOnlyTemplates.setChecked(false);
		tfContent.setText("");
		actionSearch();
	}
	
	@Override
	protected void closeEvent(QCloseEvent event) {
		super.closeEvent(event);
		client.unregisterDocumentListListener(this);
	}

	@Override
	protected void disposed() {
		// Also stops client events when the widget is deleted together with its parent.
		client.unregisterDocumentListListener(this);
		super.disposed();
	}
	
	@Override
	public void clientEvent(ClientEvent event) { }
	

}
