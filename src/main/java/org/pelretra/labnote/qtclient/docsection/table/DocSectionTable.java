/*
 * Hosts an editable table inside a document, with a name field, a table view and a toolbar of
 * import, export, insert and remove actions. setObject takes a table object and setUpTableModel
 * wraps it in a fresh TableModelDocObject that the view displays; edits made through the model
 * write straight into that object. Each structural action first returns early when checkIsSigned
 * reports the object as signed, then changes the model and refits the table height. init must run
 * before setObject or any action, because they use the table view it creates.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoCSV;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DocSectionTable extends DocSection {

    /**
     * The table being edited; setObject replaces it, and the model must then be rebuilt over the
     * new instance.
     */
    DocumentObjectTable o = new DocumentObjectTable();

    /**
     * Replaced by a new model each time setUpTableModel runs; its readonly flag is what
     * setSignedInternal sets and insertDropdownType checks.
     */
    private TableModelDocObject model = new TableModelDocObject(o);

    private DocSectionTableToolbar toolbar = new DocSectionTableToolbar(this);

    private QTableView table;

    /**
     * Pressing the mouse in the name field also shows the toolbar, just as clicking a cell does.
     */
    private QLineEdit tfTableName = new QLineEdit() {
        @Override
        protected void mousePressEvent(QMouseEvent event) {
            super.mousePressEvent(event);
            showToolbar();
        }
    };

    public void showToolbar() {
        // Passes this section together with its toolbar to setToolbarWidget.
        w.setToolbarWidget(this, toolbar);
    }

    public DocSectionTable() {
        setSectionTitle(tr("Table"));
    }


    @Override
    public void init(DocumentWindow w) {
        // Created here rather than as a field initializer, so setUpTableModel and the actions
        // depend on init having run first.
        table = new QTableView();

        QVBoxLayout layout = new QVBoxLayout();
        layout.addLayout(QTutil.withLabel(tr("Name") + ": ", tfTableName));
        layout.addWidget(table);
        layout.setSpacing(1);
        layout.setContentsMargins(1, 1, 1, 1);
        setLayoutSection(layout);
        setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);

        // Extended selection lets Ctrl and Shift pick several rows or columns for the remove
        // actions.
        table.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
        table.clicked.connect(this, "showToolbar()");

        {
            // Swaps both default headers for editable ones, so row and column names can be edited
            // in place.
            EditableHeaderView horizontalHeader = new EditableHeaderView(Qt.Orientation.Horizontal, table);
            EditableHeaderDelegate horizontalDelegate = new EditableHeaderDelegate(Qt.Orientation.Horizontal, horizontalHeader);
            horizontalHeader.setItemDelegate(horizontalDelegate);
            table.setHorizontalHeader(horizontalHeader);
        }
        {
            EditableHeaderView verticalHeader = new EditableHeaderView(Qt.Orientation.Vertical, table);
            EditableHeaderDelegate verticalDelegate = new EditableHeaderDelegate(Qt.Orientation.Vertical, verticalHeader);
            verticalHeader.setItemDelegate(verticalDelegate);
            table.setVerticalHeader(verticalHeader);
        }
    }

    /**
     * Slot for the model's dataChanged signal, so each cell edit marks the section as modified.
     */
    public void tableModified() {
        isModified = true;
    }

    public void actionImport() {
        if (QTutil.checkIsSigned(o, this))
            return;
        // The model is rebuilt only after a successful import, so the view picks up the new row
        // and column counts.
        if (DialogTableImportExport.importTable(this, o)) {
            isModified = true;
            setUpTableModel();
        }
    }

    public void actionExport() {
        // Cancelling either the file dialog or the settings dialog leaves the export undone; a
        // write failure is shown in a message box.
        File f = QTutil.saveFileDialog(this, tr("Select file to export to"),
                QTutil.buildFileDialogSupportedFormatsFilter(tr("Table files"), Arrays.asList("csv")));
        System.out.println(f);
        if (f != null) {
            TableIoSettingsCSV settings = DialogTableCsvExportSettings.run();
            if (settings != null) {
                try {
                    String s = TableIoCSV.exportCSV(o, settings);
                    LabnoteUtil.writeStringToFile(f, s);
                } catch (IOException e) {
                    QMessageBox.critical(this, QtProgramInfo.programName, tr("Unable to export file") + ": " + e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    }

    public void actionInsertColumn() {
        if (QTutil.checkIsSigned(o, this))
            return;

        // With a current cell in column 3, choosing after inserts at index 4 and choosing before
        // inserts at index 3.
        QModelIndex i = table.selectionModel().currentIndex();
        if (i != null) {
            DialogTableInsert.Value v = DialogTableInsert.run(tr("Insert columns"));
            if (v != null) {
                isModified = true;
                if (v.after)
                    model.insertColumns(i.column() + 1, v.count);
                else
                    model.insertColumns(i.column(), v.count);
            }
        } else {
            isModified = true;
            // With no current index, a single column is added at the left edge.
            model.insertColumn(0);
        }

        // Refits the view's height to the new row count; the insert and remove actions repeat this
        // step.
        QTutil.setProperHeightOfTable(table);
    }

    public void actionInsertRow() {
        if (QTutil.checkIsSigned(o, this))
            return;
        QModelIndex i = table.selectionModel().currentIndex();
        if (i != null) {
            DialogTableInsert.Value v = DialogTableInsert.run(tr("Insert rows"));
            if (v != null) {
                isModified = true;
                if (v.after)
                    model.insertRows(i.row() + 1, v.count);
                else
                    model.insertRows(i.row(), v.count);
            }
        } else {
            isModified = true;
            // With no current index, a single row is added at the top.
            model.insertRow(0);
        }
        QTutil.setProperHeightOfTable(table);
    }

    public void actionRemoveColumn() {
        if (QTutil.checkIsSigned(o, this))
            return;

        //traverse the columns in reverse order, to avoid invalidating the higher indexes.
        TreeSet<Integer> cols = new TreeSet<Integer>(Collections.reverseOrder());
        // Several selected cells in one column add only one entry to the set, so each column is
        // removed once.
        for (QModelIndex index : table.selectionModel().selectedIndexes())
            cols.add(index.column());

        for (int c : cols)
            model.removeColumn(c);

        isModified = true;
        QTutil.setProperHeightOfTable(table);
    }

    public void actionRemoveRow() {
        if (QTutil.checkIsSigned(o, this))
            return;

        // Descending order, as for columns, so removing row 5 does not shift row 2 before it is
        // removed.
        TreeSet<Integer> rows = new TreeSet<Integer>(Collections.reverseOrder());
        for (QModelIndex index : table.selectionModel().selectedIndexes())
            rows.add(index.row());

        for (int r : rows)
            model.removeRow(r);

        isModified = true;
        QTutil.setProperHeightOfTable(table);
    }


    @Override
    public void setObject(DocumentObject dob) {
        // A non-table object fails here with a ClassCastException.
        DocumentObjectTable dobf = (DocumentObjectTable) dob;
        o = dobf;
        tfTableName.setText(o.name);
        setUpTableModel();
        // Cleared after setUpTableModel, so loading the object does not leave the section marked
        // as modified.
        isModified = false; //loaded, unmodified
    }

    private void setUpTableModel() {
        model = new TableModelDocObject(o); //o is expected to be set up elsewhere, out of our responsibility.
        table.setModel(model);
        table.resizeColumnsToContents();
        table.resizeRowsToContents();
        QTutil.setProperHeightOfTable(table);
        // Each new model needs its own connection, because the previous model's connection stays
        // with that model.
        model.dataChanged.connect(this, "tableModified()");
    }


    @Override
    public DocumentObject getDocumentObject() {
        return o;
    }

    @Override
    public void saveToObject() {
        // Only the name is copied back here; cell and header edits already went into the object
        // through the model.
        o.name = tfTableName.text();
    }


    @Override
    public void setSignedInternal(boolean signed) {
        tfTableName.setReadOnly(signed);
        // A model built by setUpTableModel starts read-only, so this must run again after it
        // before cells become editable.
        model.readonly = signed;
    }

    @Override
    public void ensureVisible() {
    }


    @Override
    public void openSectionHelp() {
        QtProgramInfo.openHelpURL("docsection-table");
    }

    public void insertDropdownType(List<LimsAttributeValue> values) {
        if (model.readonly)
            return;
        QModelIndex in = table.currentIndex();
        if (in == null)
            return; //nothing selected

        int row = in.row();
        int column = in.column();

        if (row == -1)
            return; //nothing selected

        // Values fill consecutive cells to the right of the current one; starting in column 2 of a
        // 5-column table with 4 values writes columns 2, 3 and 4 and drops the last value.
        for (int i = 0; i < values.size(); i++) {
            if (column + i >= table.model().columnCount())
                break; //no more cols
            // Writes go to the object directly, bypassing the model's dataChanged, which is why
            // isModified is set here by hand.
            o.setData(row, column + i, values.get(i));
            isModified = true;
        }
        // Requests a repaint of the starting cell only.
        table.update(in);
    }

}
