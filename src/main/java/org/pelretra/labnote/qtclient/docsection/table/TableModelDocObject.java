/*
 * Exposes a DocumentObjectTable to Qt views as a flat table model with no hierarchy. Cell, row and
 * column counts and names are read from the object on each request, and edits are written back to
 * it at once. Structural changes are wrapped in the begin and end calls Qt requires, so attached
 * views update their row and column bookkeeping. The readonly flag only changes the item flags and
 * starts as true.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.QVariant;
import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractTableModel;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;

public class TableModelDocObject extends QAbstractTableModel {

    private DocumentObjectTable o;

    /**
     * Set by DocSectionTable when signing changes; while true, flags omits ItemIsEditable and
     * views do not open cell editors.
     */
    boolean readonly = true;

    public TableModelDocObject(DocumentObjectTable o) {
        this.o = o;
    }

    @QtBlockedSlot
    @Override
    public int columnCount(QModelIndex parent) {
        return o.getNumColumns();
    }

    @QtBlockedSlot
    @Override
    public int rowCount(QModelIndex parent) {
        return o.getNumRows();
    }


    @QtBlockedSlot
    @Override
    public Object data(QModelIndex index, int role) {
        // Any role other than display and edit, such as alignment or colour, returns null so the
        // view falls back to its defaults.
        if (role != Qt.ItemDataRole.DisplayRole
                && role != Qt.ItemDataRole.EditRole)
            return null;
        return QLimsValueFormatter.formatValue(o.getData(index.row(), index.column()));
    }

    @QtBlockedSlot
    @Override
    public boolean setData(QModelIndex index, Object value, int role) {
        // Every edit is stored as a text value whatever the role, and dataChanged tells
        // DocSectionTable to mark the section as modified.
        o.setData(index.row(), index.column(), new LimsAttributeValueText(value.toString()));
        dataChanged.emit(index, index);
        return true;
    }

    @QtBlockedSlot
    @Override
    public Qt.ItemFlags flags(QModelIndex index) {
        if (readonly)
            return new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
        else
            return new Qt.ItemFlags(Qt.ItemFlag.ItemIsEditable, Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
    }

    @QtBlockedSlot
    @Override
    public Object headerData(int section, Qt.Orientation orientation, int role) {
        if (role != Qt.ItemDataRole.DisplayRole
                && role != Qt.ItemDataRole.EditRole)
            return null;

        if (orientation.equals(Qt.Orientation.Horizontal)) {
            // Sections past the object's current size get no name.
            if (section < o.getNumColumns())
                return o.getColName(section);
            else
                return null;
        } else if (orientation.equals(Qt.Orientation.Vertical)) {
            if (section < o.getNumRows())
                return o.getRowName(section);
            else
                return null;
        } else {
            System.err.println("Bad orientation");
            return new QVariant();
        }
    }

    @QtBlockedSlot
    @Override
    public boolean insertColumns(int column, int count, QModelIndex parent) {
        // Qt takes an inclusive range, so inserting 3 columns at index 2 announces columns 2 to 4.
        beginInsertColumns(parent, column, column + count - 1);
        o.insertColumns(column, count);
        endInsertColumns();
        return true;
    }

    @QtBlockedSlot
    @Override
    public boolean insertRows(int row, int count, QModelIndex parent) {
        beginInsertRows(parent, row, row + count - 1);
        o.insertRows(row, count);
        endInsertRows();
        return true;
    }

    @QtBlockedSlot
    @Override
    public boolean removeColumns(int column, int count, QModelIndex parent) {
        beginRemoveColumns(parent, column, column + count - 1);
        // DocSectionTable removes one column at a time, so count is then 1 and the announced range
        // is the single column.
        o.removeColumn(column, count);
        endRemoveColumns();
        return true;
    }

    @QtBlockedSlot
    @Override
    public boolean removeRows(int row, int count, QModelIndex parent) {
        beginRemoveRows(parent, row, row + count - 1);
        o.removeRow(row, count);
        endRemoveRows();
        return true;
    }

    @QtBlockedSlot
    @Override
    public boolean setHeaderData(int section, Qt.Orientation orientation,
                                 Object value, int role) {
        System.out.println("seth " + section);
        // Header edits become column or row names, and headerDataChanged makes the header repaint
        // that one section.
        if (orientation == Qt.Orientation.Horizontal) {
            o.setColumnName(section, value.toString());
            headerDataChanged.emit(orientation, section, section);
            return true;
        } else if (orientation == Qt.Orientation.Vertical) {
            o.setRowName(section, value.toString());
            headerDataChanged.emit(orientation, section, section);
            return true;
        } else {
            System.err.println("bad header");
            return false;
        }
    }

    @Override
    public QModelIndex index(int row, int column, QModelIndex parent) {
        // The table is flat, so the parent is ignored and the index carries only row and column.
        return createIndex(row, column);
    }
}
