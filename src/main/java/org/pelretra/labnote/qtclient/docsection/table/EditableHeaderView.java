package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;
import java.util.TreeSet;

// Header view whose sections can be edited, and where clicking a section selects whole rows or columns.
public class EditableHeaderView extends QHeaderView {
    // Last painted rectangle of each section, by logical index
    private HashMap<Integer,QRect> sections = new HashMap<Integer, QRect>();

    public EditableHeaderView(Qt.Orientation orientation, QWidget parent) {
        super(orientation,parent);
    }

    /**
     * Rectangle of the section on screen
     *
     * @param logicalIndex Section index
     * @return the rectangle the section was last painted in, or null if it has not been painted
     */
    public QRect sectionRect(int logicalIndex) {
        return sections.get(logicalIndex);
    }

    /**
     * Replaces the default press selection with whole-row or whole-column selection driven by the
     * modifier keys.
     */
    @QtBlockedSlot
    @Override
    protected void mousePressEvent(QMouseEvent event) {
        super.mousePressEvent(event);

        boolean holdShift = event.modifiers().isSet(Qt.KeyboardModifier.ShiftModifier);
        boolean holdControl = event.modifiers().isSet(Qt.KeyboardModifier.ControlModifier);

        // Only rows and columns that are wholly selected are counted here.
        TreeSet<Integer> selrows = new TreeSet<Integer>();
        TreeSet<Integer> selcols = new TreeSet<Integer>();
        for(QModelIndex i : selectionModel().selectedRows())
            selrows.add(i.row());
        for(QModelIndex i : selectionModel().selectedColumns())
            selcols.add(i.column());


        if( event.button() == Qt.MouseButton.LeftButton) {
            int idx = visualIndexAt( pick( event.pos() ) );
            if( orientation() == Qt.Orientation.Horizontal)
                mousePressSelect(idx, QItemSelectionModel.SelectionFlag.Columns, holdControl, holdShift, selcols, selrows,orientation());
            else if( orientation() == Qt.Orientation.Vertical)
                mousePressSelect(idx, QItemSelectionModel.SelectionFlag.Rows, holdControl, holdShift, selrows, selcols, orientation());
            else
                throw new RuntimeException("Bad orientation");
        }
    }



    /**
     * Ctrl toggles one whole line. Shift extends the existing selection out to idx. Any other
     * press clears and selects only idx. Ctrl and Shift apply only while nothing on the other axis
     * is wholly selected; otherwise the press behaves as a plain click.
     */
    private void mousePressSelect(int idx, QItemSelectionModel.SelectionFlag flagOrientation,
                                  boolean holdControl, boolean holdShift,

                                  //"head" is the set of selected indexes along 'ori' (horizontally for columns, vertically for rows);
                                  TreeSet<Integer> head,  //<-- selected indexes along same axis as 'ori'
                                  TreeSet<Integer> headOther,
                                  Qt.Orientation ori) {

        // Row or column idx is addressed through its first cell; the Rows or Columns flag widens
        // the selection to the whole line.
        QModelIndex persistent;
        if( ori == Qt.Orientation.Vertical)
            persistent = model().index(idx, 0);
        else
            persistent = model().index(0,idx);

        if( holdControl && headOther.isEmpty()) {
            //Multi selection: holding ctrl, selecting whole doesn't currently contain other selection
            QItemSelectionModel.SelectionFlags flags;
            if( head.contains(idx))
                flags = new QItemSelectionModel.SelectionFlags(flagOrientation, QItemSelectionModel.SelectionFlag.Deselect);
            else
                flags = new QItemSelectionModel.SelectionFlags(flagOrientation, QItemSelectionModel.SelectionFlag.Select);

            this.selectionModel().select(persistent, flags);

        } else if( holdShift && headOther.isEmpty() && !head.isEmpty() ) {
            //New selection: holding shift, selecting whole doesn't currently contain other selection, but something else is selected.
            QItemSelectionModel.SelectionFlags flags = new QItemSelectionModel.SelectionFlags(flagOrientation, QItemSelectionModel.SelectionFlag.Select);
            // Only the gap between idx and the nearest end of the selection is added. With columns
            // 3 and 4 selected, Shift on 1 adds 1 and 2, Shift on 6 adds 5 and 6, and Shift on 3
            // or 4 adds nothing.
            if( idx < head.first() ) {
                //Extending selection to left
                for(int i = idx; i < head.first(); i++) {
                    QModelIndex persistent2;
                    if( ori == Qt.Orientation.Vertical) {
                        persistent2 = model().index(i, 0);
                    }
                    else {
                        persistent2 = model().index(0,i);
                    }
                    selectionModel().select(persistent2, flags);
                }
            } else if( idx > head.last() ) {
                //Extending selection to right
                for(int i = head.last()+1; i <= idx; i++) {
                    QModelIndex persistent2;
                    if( ori == Qt.Orientation.Vertical)
                        persistent2 = model().index(i, 0);
                    else
                        persistent2 = model().index(0,i);
                    selectionModel().select(persistent2, flags);
                }
            }
        } else {
            //New selection
            QItemSelectionModel.SelectionFlags flags = new QItemSelectionModel.SelectionFlags(flagOrientation, QItemSelectionModel.SelectionFlag.ClearAndSelect);
            this.selectionModel().select(persistent, flags);
        }
    }


    @Override
    public void mouseDoubleClickEvent(QMouseEvent event) {
        super.mouseDoubleClickEvent(event);
        int idx = visualIndexAt( pick( event.pos() ) );
        QModelIndex persistent = model().index(idx, 0);
        if( event.button() == Qt.MouseButton.LeftButton)
            edit(persistent, QAbstractItemView.EditTrigger.DoubleClicked, event);


    }

    /**
     * Records the rectangle before painting so that sectionRect can report where each section was
     * last drawn; the rectangles are only as current as the last paint.
     */
    @Override
    public void paintSection(QPainter painter, QRect rect, int logicalIndex) {
        sections.put(logicalIndex, rect);
        super.paintSection(painter, rect, logicalIndex);
    }

    /**
     * Coordinate along the header's axis: x for a horizontal header, y for a vertical one.
     */
    private int pick(QPoint pos) {
        return orientation() == Qt.Orientation.Horizontal ? pos.x() : pos.y();
    }
}
