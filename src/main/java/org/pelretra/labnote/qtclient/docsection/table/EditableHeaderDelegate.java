/*
 * Serves as the item delegate of an editable header. It creates a plain line edit, fills it with
 * the section's current display name from the header's model, and writes the edited text back as
 * header data in the edit role. It also places the editor over the section's rectangle. The
 * orientation given at construction picks which header data is read and written, and the header is
 * also the delegate's Qt parent.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QStyledItemDelegate;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QWidget;

/**
 * Edits the name of a header section in a line edit placed over the section. EditableHeaderView
 * passes the section number as the row of the index, for both orientations.
 */
public class EditableHeaderDelegate extends QStyledItemDelegate {
    private final Qt.Orientation orientation;
    private final EditableHeaderView header;

    public EditableHeaderDelegate(Qt.Orientation orientation, EditableHeaderView header) {
        super(header);
        this.orientation = orientation;
        this.header = header;
    }

    @Override
    public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
        return new QLineEdit(parent);
    }

    @Override
    public void setEditorData(QWidget editor, QModelIndex index) {
        // A section with a null name starts with an empty editor rather than the text "null".
        Object name = header.model().headerData(index.row(), orientation, Qt.ItemDataRole.DisplayRole);
        ((QLineEdit) editor).setText(name == null ? "" : name.toString());
    }

    @Override
    public void setModelData(QWidget editor, QAbstractItemModel model, QModelIndex index) {
        header.model().setHeaderData(index.row(), orientation, ((QLineEdit) editor).text(), Qt.ItemDataRole.EditRole);
    }

    @Override
    public void updateEditorGeometry(QWidget editor, QStyleOptionViewItem option, QModelIndex index) {
        QRect r = header.sectionRect(index.row());
        // When sectionRect gives null, the editor keeps the geometry it already has.
        if (r != null)
            editor.setGeometry(r);
    }
}
