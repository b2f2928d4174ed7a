/*
 * Lets the user optionally limit a search by a start date, an end date or both, each switched on
 * by its own checkbox. Both editors start at today's date, and every checkbox click or date change
 * goes through actionClick, which syncs the editors with their checkboxes and emits fieldChanged.
 * getQuery reads only the checked ends.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDateEdit;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.Calendar;
import java.util.Date;

import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryDate;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class OptionalDateRangeWidget extends QWidget
{
	QDateEdit dateFrom = new QDateEdit();
	QCheckBox dateFromEnable = new QCheckBox(tr("From: "));
	QDateEdit dateTo = new QDateEdit();
	QCheckBox dateToEnable = new QCheckBox(tr("To: "));
	Signal0 fieldChanged = new Signal0();

	public OptionalDateRangeWidget()
	{
		QFormLayout hlayout = new QFormLayout();
		hlayout.addRow(dateFromEnable, dateFrom);
		hlayout.addRow(dateToEnable, dateTo);
		hlayout.setMargin(0);
		setLayout(hlayout);
		// Both checkboxes start unchecked here, so both date editors begin disabled.
		handleEnabled();

		Calendar calendar = Calendar.getInstance();
		QDate qdate = QTutil.convertToQDate(calendar);
		dateFrom.setDate(qdate);
		dateTo.setDate(qdate);
		QTime time = new QTime(0, 0);
		dateFrom.setTime(time);
		dateTo.setTime(time);
		dateFromEnable.clicked.connect(this, "actionClick()");
		dateToEnable.clicked.connect(this, "actionClick()");
		dateFrom.dateChanged.connect(this, "actionClick()");
		dateTo.dateChanged.connect(this, "actionClick()");
	}

	private void handleEnabled()
	{
		dateFrom.setEnabled(dateFromEnable.isChecked());
		dateTo.setEnabled(dateToEnable.isChecked());
	}

	/**
	 * This is the one slot for all four connections. The enabled states are refreshed before
	 * fieldChanged is emitted.
	 */
	public void actionClick()
	{
		handleEnabled();
		fieldChanged.emit();
	}

	public DocumentQuery getQuery()
	{
		Date from = null;
		Date to = null;
		if (dateFromEnable.isChecked())
			from = QTutil.convertToJavaDate(dateFrom.date(), null);
		if (dateToEnable.isChecked())
			to = QTutil.convertToJavaDate(dateTo.date(), null);

		// With neither end checked there is no date limit, so the result is null rather than an
		// empty range. If only one end is checked, the range has its other end null.
		if (from == null && to == null)
			return null;
		else
			return new DocumentQueryDate(from, to);
	}
}
